// Stand-in for the Polyv video SDK (com.easefun.polyvsdk), which no registry serves: a plain video-player stand-in that keeps settings only.
package com.easefun.polyvsdk;

/** Video bit rates; ziDong (automatic) is 0. */
public enum PolyvBitRate {
    ziDong(0),
    liuChang(1),
    gaoQing(2),
    chaoQing(3);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}

// Stand-in for the lzyzsd JsBridge library (JitPack only, no registry serves it): the answer a native handler sends back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}

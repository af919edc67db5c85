/*
 * Converts density-independent pixels to device pixels.
 */
package com.neusoft.si.j2clib.base.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class Utility {

    /**
     * dp转为像素
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}

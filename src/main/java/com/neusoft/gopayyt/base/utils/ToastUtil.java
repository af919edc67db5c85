/*
 * Shows a message as a short toast on the given context; it can be called from any screen.
 */
package com.neusoft.gopayyt.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

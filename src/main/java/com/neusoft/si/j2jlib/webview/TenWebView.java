/*
 * A bridge web view subclass that only passes on the three standard view constructors, so it can
 * be created in code or inflated from XML layouts.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.gopayyt.jtjWeb.jtcWeb.webview.J2CBridgeWebView;

/**
 * J2J单页容器使用的webview：X5上的JsBridge webview（设置、WebChromeClient和下载由使用者设置）
 */
public class TenWebView extends J2CBridgeWebView {

    public TenWebView(Context context) {
        super(context);
    }

    public TenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TenWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

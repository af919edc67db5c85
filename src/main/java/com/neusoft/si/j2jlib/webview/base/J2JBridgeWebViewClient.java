/*
 * The WebViewClient for the J2J container. It only passes both constructors on to its J2C parent
 * and adds no behavior of its own.
 */
package com.neusoft.si.j2jlib.webview.base;

import android.content.Context;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.webview.J2CBridgeWebViewClient;

/**
 * J2J容器的WebViewClient（与J2CBridgeWebViewClient相同：tel链接交给系统拨号）
 */
public class J2JBridgeWebViewClient extends J2CBridgeWebViewClient {

    public J2JBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
    }

    public J2JBridgeWebViewClient(Context context, BridgeWebView webView) {
        super(context, webView);
    }
}

/*
 * A WebViewClient base for the bridge web view that keeps the view and a context for subclasses.
 * The one-argument constructor takes the context from the view, and the two-argument one uses the
 * caller's context.
 */
package com.neusoft.si.j2clib.webview.base;

import android.content.Context;

import com.hyy.jsbridge.HyyBridgeWebView;
import com.hyy.jsbridge.HyyBridgeWebViewClient;

/**
 * J2C容器的WebViewClient，子类可通过onCustomShouldOverrideUrlLoading处理特殊的url
 */
public class J2CBridgeWebViewClient extends HyyBridgeWebViewClient {
    protected Context context;
    protected HyyBridgeWebView webView;

    public J2CBridgeWebViewClient(HyyBridgeWebView webView) {
        super(webView);
        this.webView = webView;
        this.context = webView.getContext();
    }

    public J2CBridgeWebViewClient(Context context, HyyBridgeWebView webView) {
        super(webView);
        this.context = context;
        this.webView = webView;
    }

    @Override
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        return false;
    }
}

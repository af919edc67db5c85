// Stand-in for the lzyzsd JsBridge library (JitPack only, no registry serves it): the X5 WebViewClient of a BridgeWebView.
// It puts the bridge's script into each page when the page has loaded, and lets subclasses take over links.
package com.github.lzyzsd.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (onCustomShouldOverrideUrlLoading(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView != null) {
            webView.injectBridgeScript();
        }
    }

    /** Subclasses answer true when they handled the link themselves. */
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        return false;
    }
}

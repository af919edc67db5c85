package com.neusoft.gopayyt.jtjWeb.jtcWeb.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class AppWebViewClient extends J2CBridgeWebViewClient {

    public AppWebViewClient(BridgeWebView webView) {
        super(webView);
    }

    public AppWebViewClient(Context context, BridgeWebView webView) {
        super(context, webView);
    }

    @Override
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        // The check is case-sensitive and needs the double slash, so "tel:123" is not caught.
        if (url.startsWith("tel://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            //用intent直接跳转到电话框
            context.startActivity(intent);
            // True stops the WebView from loading the URL itself.
            return true;
        } else {
            return false;
        }
    }
}

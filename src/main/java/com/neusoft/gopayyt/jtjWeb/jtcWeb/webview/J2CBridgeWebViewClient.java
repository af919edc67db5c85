package com.neusoft.gopayyt.jtjWeb.jtcWeb.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class J2CBridgeWebViewClient extends BridgeWebViewClient {
    /**
     * Set only by the two-argument constructor; subclasses also use it to open assets.
     */
    protected Context context;
    protected BridgeWebView webView;

    /**
     * Creates a new instance.
     *
     * @param webView the webView
     */
    public J2CBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
        this.webView = webView;
    }

    public J2CBridgeWebViewClient(Context context, BridgeWebView webView) {
        super(webView);
        this.context = context;
        this.webView = webView;
    }

    @Override
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        // A true result tells the base client that this URL has been consumed.
        if (url.startsWith("tel://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            //用intent直接跳转到电话框
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }
}

package com.neusoft.gopayyt.jtcweb.subs.webviewclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hyy.jsbridge.HyyBridgeWebView;
import com.neusoft.si.j2clib.webview.base.J2CBridgeWebViewClient;

public class AppWebViewClient extends J2CBridgeWebViewClient {
    public AppWebViewClient(HyyBridgeWebView webView) {
        super(webView);
    }

    public AppWebViewClient(Context mContext, HyyBridgeWebView webView) {
        super(mContext, webView);
    }

    protected boolean onCustomShouldOverrideUrlLoading(String url
    ) {
        // 单独在这里处理tel协议。
        if (url.startsWith("tel://")) {
            // ACTION_VIEW with the parsed URI lets the system choose an app for the tel link,
            // started from the inherited context.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}

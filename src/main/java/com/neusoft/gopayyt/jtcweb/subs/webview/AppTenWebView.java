/*
 * Extends TenWebView only to supply its own bridge client; each of the three constructors passes
 * its arguments straight to the parent.
 */
package com.neusoft.gopayyt.jtcweb.subs.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.gopayyt.jtcweb.subs.webviewclient.AppWebViewClient;
import com.neusoft.si.j2clib.webview.base.J2CBridgeWebViewClient;
import com.neusoft.si.j2clib.webview.views.TenWebView;

public class AppTenWebView extends TenWebView {
    public AppTenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTenWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppTenWebView(Context context) {
        super(context);
    }

    /**
     * Builds the client from this view's context and the view itself, so URL loading in this view
     * goes through AppWebViewClient's tel handling.
     */
    protected J2CBridgeWebViewClient genCustomWebviewClient() {
        return new AppWebViewClient(getContext(), this);
    }

}

/*
 * A Tencent smtt WebView set up with the J2C bridge client, the chrome client and fixed settings.
 * Every constructor calls init. init installs the WebViewClient from genCustomWebviewClient or a
 * default one, sends downloads to other apps and applies the settings once. setUserAgent can be
 * called afterwards to extend the user agent.
 */
package com.neusoft.si.j2clib.webview.views;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.hyy.jsbridge.HyyBridgeWebView;
import com.neusoft.si.j2clib.webview.base.J2CBridgeWebViewClient;
import com.neusoft.si.j2clib.webview.base.J2CWebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;

/**
 * J2C容器使用的webview：设置、文件选择、下载，以及可由子类定制的WebViewClient
 */
public class TenWebView extends HyyBridgeWebView {

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessages;
    private Context context;

    public TenWebView(Context context) {
        super(context);
        init(context);
    }

    public TenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TenWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context mContext) {
        this.context = mContext;
        // This is called from the constructor, before a subclass's own field initializers have
        // run, so an override cannot rely on its fields. Returning null keeps the default client.
        J2CBridgeWebViewClient webViewClient = genCustomWebviewClient();
        if (webViewClient == null) {
            webViewClient = new J2CBridgeWebViewClient(mContext, this);
        }
        setWebViewClient(webViewClient);
        setWebChromeClient(new J2CWebChromeClient(mContext, this));
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the page; the URL is handed to whichever app
                // accepts ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        });
        initSettings();
    }

    private void initSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The app cache and the database share the files/cache directory.
        String appCacheDir = context.getFilesDir().getAbsolutePath() + "/cache";
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setDatabasePath(appCacheDir);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is checked only once, at construction. With a network, pages load normally.
        // Without one, cached copies are used when present and the network otherwise.
        if (manager != null && manager.getActiveNetworkInfo() != null) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, HTTPS pages may still load some HTTP content.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 设置自定义的UserAgent，追加在默认UserAgent之后；为空时保持默认
     */
    public void setUserAgent(String userAgent) {
        if (userAgent == null || userAgent.length() == 0) {
            return;
        }
        WebSettings webSettings = getSettings();
        // Appends to the current string, so each call adds another suffix; calling twice with the
        // same value repeats it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + userAgent);
    }

    /**
     * 子类可返回自己的WebViewClient，返回null时使用默认的J2CBridgeWebViewClient
     */
    protected J2CBridgeWebViewClient genCustomWebviewClient() {
        return null;
    }
}

/*
 * Sets up a bridge-capable web view with JavaScript, DOM storage, database and app caching,
 * multiple windows, mixed-content compatibility, and debugging in debuggable builds. A thin
 * horizontal progress bar at the top follows page load progress. When a page asks for a file, its
 * upload callback is parked in mUploadMessage or mUploadMessages and a photo picker is launched;
 * TenView later completes the callback from the activity result. Downloads and links opened in new
 * windows are handed to an external ACTION_VIEW activity.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.webview.J2CBridgeWebView;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.webview.J2CBridgeWebViewClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import me.iwf.photopicker.PhotoPicker;

public class TenWebView extends J2CBridgeWebView{

    /**
     * The single-Uri callback comes from the older openFileChooser path and the array from
     * onShowFileChooser; both are protected so TenView in the same package can deliver to them and
     * clear them.
     */
    protected ValueCallback<Uri> mUploadMessage;
    protected ValueCallback<Uri[]> mUploadMessages;
    private Context context;
    private ProgressBar progressbar;

    public TenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TenWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The progress bar is added first so it sits among the web view's children. The client is
     * replaced only when a subclass supplies one, and DefaultHandler answers bridge messages that
     * no registered handler takes.
     */
    private void init(Context mcontext) {
        context = mcontext;
        initProgress(mcontext);
        J2CBridgeWebViewClient webviewClient = genCustomWebviewClient();
        if(null != webviewClient){
            setWebViewClient(webviewClient);
        }
        setDefaultHandler(new DefaultHandler()); //如果定制的webview 没有处理的话，则这个兜底进行处理
        setWebChromeClient(new TenWebChromeClient());
        setDownloadListener(new TenWebViewDownLoadListener());
        initWebView(this);
    }


    class TenWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Any download is handed to whichever app handles ACTION_VIEW for the URL; nothing is
            // downloaded in-app.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    class TenWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any other value shows it again and sets the value, e.g. 40
            // shows a bar at 40 of the default maximum of 100.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.i("test", "openFileChooser 3");
            // Only the latest request is kept; an earlier pending callback is overwritten.
            mUploadMessage = valueCallback;
            choosePicture();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uriValueCallback, FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + uriValueCallback.toString());
            mUploadMessages = uriValueCallback;
            choosePicture();
            // Returning true means the app will answer through uriValueCallback, which TenView
            // does once the picker returns.
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
            // Creates a throwaway view for window.open targets. The first URL it is asked to load
            // is opened in an external app, and returning true stops the view from loading it.
            // Passing the view through the transport message is what makes the page's new window
            // bind to it.
            WebView newView = new WebView(context);
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            newView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //使用默认浏览器打开
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return true;
                }
            });
            transport.setWebView(newView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    private void initWebView(TenWebView webview) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptEnabled(true);
        //启动应用缓存
        webSettings.setAppCacheEnabled(true);
        //设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //判断有无网络 根据是否有网络选择缓存模式
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means offline, so cached content is preferred even when stale.
            if (manager.getActiveNetworkInfo() != null) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

        webSettings.setGeolocationEnabled(true);

        // One directory under the app's private files serves both the database path and the app
        // cache path.
        String appCacheDir = context.getFilesDir().getAbsolutePath() + "/cache";
        Log.e("cacheDirPath==", appCacheDir);
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setSupportMultipleWindows(true);//可支持多窗口
        //设置JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否关闭webview里的缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //只允许图片等被动内容http与https混合，不允许http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets passive mixed content such as images load over http while
            // blocking http scripts.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //可调试版本开启调式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            webview.setWebContentsDebuggingEnabled(true);
        }
    }

    private void initProgress(Context context) {
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The web view positions children absolutely, so the bar is placed at x 0, y 0, full width
        // and 23 pixels tall.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 23, 0, 0));
        addView(progressbar);
    }

    private void choosePicture() {
        // A single photo is allowed because the file-chooser callbacks deliver only the first path
        // to the single-Uri callback.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start((Activity) context);
    }

    /**
     * 可处理通用，对于与每一个url匹配的特殊处理，提供给子类进行特殊实现
     */
    protected J2CBridgeWebViewClient genCustomWebviewClient() {
        // Subclasses override this for per-URL handling; returning null keeps whatever client the
        // base class installed.
        return null;
    }
}

/*
 * Hosts one page in the com.tencent.smtt WebView and exposes native functions that page JavaScript
 * calls by name through the JsBridge library. The launching Intent supplies the URL and title.
 * Before the first load, the activity writes a token cookie for that URL's domain and for any
 * extra URLs, then registers the bridge handlers. Native results reach the page either through the
 * bridge callback or by loading javascript:J2J.* URLs. The back button follows a strategy the page
 * can swap, and the file chooser, QR scan and photo picks all round-trip through
 * startActivityForResult and onActivityResult.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.zxing.client.android.CaptureActivity;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.base.core.utils.StrUtil;
import com.neusoft.si.base.ui.activity.SiActivity;
import com.neusoft.si.j2jlib.R;
import com.neusoft.si.j2jlib.base.actionbar.SiActionBar;
import com.neusoft.si.j2jlib.webview.bean.ACache;
import com.neusoft.si.j2jlib.webview.bean.ParamOfActionBarResult;
import com.neusoft.si.j2jlib.webview.bean.ParamResult;
import com.neusoft.si.j2jlib.webview.bean.ParamResultOfStorage;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;
import com.neusoft.si.liveness.manager.LivenessAgent;
import com.neusoft.si.liveness.manager.LivenessManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

/**
 * Subclasses can override requestRefreshCookie, getSysInnerToken or registerNativeMethod4J2J to
 * supply their own refresh, token source or extra handlers. The layout must contain a TenWebView
 * with id webview.
 */
public class BaseSiWebViewActivity extends SiActivity {

    /**
     * These are the Intent extra keys read in onCreate. URL and title must both be non-empty or
     * the activity finishes at once. The extra-URL list is optional and must be a Serializable
     * List<String>.
     */
    public static final String INTENT_PARAM_URL = "INTENT_PARAM_URL";
    public static final String INTENT_PARAM_MORE_URLS = "INTENT_PARAM_MORE_URLS";
    public static final String INTENT_PARAM_TITLE = "INTENT_PARAM_TITLE";

    private final String TAG = "BaseSiWebViewActivity";

    /**
     * Also used as the cookie target in initWebView, so it must be assigned before initWebView
     * runs.
     */
    protected String URL; //访问的URL

    protected String title; //标题
    /**
     * The initial empty list is replaced in onCreate by the Intent extra, which may be null;
     * syncCookie checks for null before iterating.
     */
    private List<String> moreUrls = new ArrayList<String>();//同步Cookie的url集合

    protected TenWebView myWebView;
    private ProgressBar progressbar;//进度条


    /**
     * The current back strategy, shared by the action-bar back button and the hardware back key.
     * While it is null, the action-bar back button finishes the activity and the back key keeps
     * its default handling.
     */
    protected OnGoBackDoInterface goBackDoFunction; //goBack按钮接口

    /**
     * Leaves through onBackPressed and ignores the page's own history.
     */
    protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_NATIVE = new OnGoBackDoInterface(){ //goBack实现--点击ActionBar指向Native回退
        public void invoke() {
            onBackPressed();
        }
    };

    /**
     * Walks the page's history first and only leaves the activity once there is nothing left to go
     * back to.
     */
    protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_WEB = new OnGoBackDoInterface(){ //goBack实现--点击ActionBar指向Web回退
        public void invoke() {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
            }else{
                onBackPressed();
            }
        }
    };

    /**
     * Leaves navigation entirely to the page: native only tells J2J that back was pressed, so the
     * page must act on it or nothing happens.
     */
    protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_CUSTOM = new OnGoBackDoInterface(){ //goBack实现--点击ActionBar自定义回退
        public void invoke() {
            myWebView.loadUrl("javascript:J2J.onCustomGoBackSuccessed()");
        }
    };

    /**
     * Pending file-chooser callbacks from the page. The single-Uri form comes from openFileChooser
     * and the array form from onShowFileChooser. Each is answered once and then cleared, in
     * onActivityResult or in onResume.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Request code that marks the QR scanner's result in onActivityResult, keeping it apart from
     * PhotoPicker.REQUEST_CODE.
     */
    private int SCAN_CODE = 888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_si_web_view);
        URL = getIntent().getStringExtra(INTENT_PARAM_URL);
        title = getIntent().getStringExtra(INTENT_PARAM_TITLE);
        moreUrls = (List<String>) getIntent().getSerializableExtra(INTENT_PARAM_MORE_URLS);
        // Finishing inside onCreate skips onResume and onPause, so myWebView is never assigned on
        // this path and only onDestroy, which checks for null, runs.
        if(StrUtil.isEmpty(URL) || StrUtil.isEmpty(title)){
            Toast.makeText(this,"param missing",Toast.LENGTH_SHORT).show();
            this.finish();
        }else{
            // The listener before the title runs the current back strategy, the one after it
            // finishes the activity, and the last reloads the page.
            SiActionBar.getWebViewActionBar(getActionBar(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(goBackDoFunction != null){
                        goBackDoFunction.invoke();
                    }else{
                        BaseSiWebViewActivity.this.finish();
                    }
                }
            }, title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSiWebViewActivity.this.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.reload();
                }
            });
            myWebView = (TenWebView) findViewById(R.id.webview);
            // Receives bridge messages the page sends without a handler name.
            myWebView.setDefaultHandler(new DefaultHandler());
            // A horizontal bar 23 pixels tall at the WebView's top-left corner, driven by
            // TenWebChromeClient.onProgressChanged.
            progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.MATCH_PARENT, 23, 0, 0));
            // Added as a child of the WebView so it overlays the top of the page.
            myWebView.addView(progressbar);

            TenWebChromeClient webChromeClient =  new TenWebChromeClient();

            myWebView.setWebChromeClient(webChromeClient);


            //tencent X5的webview的设置
            initWebView(myWebView);

            myWebView.setDownloadListener(new MyWebViewDownLoadListener());
            // initWebView has already run, so the token cookie is in the cookie store before the
            // first request for URL goes out.
            myWebView.loadUrl(URL);
            // Handlers are looked up by name, so the strings passed to registerHandler are the
            // contract with the page's J2J script.
            registerNativeMethod4J2J();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     FIXME：此处定义所有的提供给Web调用的功能
     */
    protected void registerNativeMethod4J2J(){
        /** Native.showToast
         - 吐出一个Toast
         - @param String*/
        myWebView.registerHandler("Native.showToast", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Every handler has the same shape: decode the JSON payload into a bean, act,
                    // then reply with onCallBack(null). Any exception, including malformed JSON,
                    // is only logged, so in that case the page's callback never fires.
                    ParamResult paramResult = JsonUtil.decode(data,ParamResult.class);
                    Toast.makeText(BaseSiWebViewActivity.this,paramResult.getParam(),Toast.LENGTH_SHORT).show();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });

        /** Native.killSelf
         - 关闭Acitvity*/
        myWebView.registerHandler("Native.killSelf", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // finish only schedules the teardown, so the callback below still reaches the
                    // page.
                    BaseSiWebViewActivity.this.finish();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.setNativeTitle
         - 设置ActionBar的Title
         - @param String*/
        myWebView.registerHandler("Native.setNativeTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ParamResult paramResult = JsonUtil.decode(data,ParamResult.class);
                    BaseSiWebViewActivity.this.setActionBarTitle(paramResult.getParam());
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.setActionBarBackFuctionNative
         - 设置点击ActionBar的返回键 所指向而为Native界面*/
        myWebView.registerHandler("Native.setActionBarBackFuctionNative", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    BaseSiWebViewActivity.this.setActionBarBackFuctionNative();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.setActionBarBackFuctionWeb
         - 设置点击ActionBar的返回键 所指向而为Web当前界面的上一个界面*/
        myWebView.registerHandler("Native.setActionBarBackFuctionWeb", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    BaseSiWebViewActivity.this.setActionBarBackFunctionWeb();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.requestGetToken
         - 请求Native把Token传给Web*/
        myWebView.registerHandler("Native.requestGetToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    BaseSiWebViewActivity.this.setNativeAccessToken();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.requestRefreshCookie
         - 请求Native刷新Cookie*/
        myWebView.registerHandler("Native.requestRefreshCookie", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    BaseSiWebViewActivity.this.requestRefreshCookie();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.setActionBarBackFuctionCustom
         - 设置点击ActionBar的返回键 为Web自定义回退*/
        myWebView.registerHandler("Native.setActionBarBackFuctionCustom", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    BaseSiWebViewActivity.this.setActionBarBackFunctionCustom();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.errorReload
         - 加载Web网页出现错误*/
        myWebView.registerHandler("Native.errorReload", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Only acknowledges the call; no reload or other native action is taken.
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }

        });
        /**Native.requestScanQrcode
         - 请求Native打开二维码扫描*/
        myWebView.registerHandler("Native.requestScanQrcode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    BaseSiWebViewActivity.this.beginScanQRCode();
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }
        });

        /**Native.setShowActionBar
         - 请求Native显示隐藏ActionBar*/
        myWebView.registerHandler("Native.setShowActionBar", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ParamOfActionBarResult paramResult = JsonUtil.decode(data,ParamOfActionBarResult.class);
                    BaseSiWebViewActivity.this.setIsShowActionBarBtn(paramResult);
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }
        });
        /**Native.saveNativeStorage
         - 请求Native保存key-value数据*/
        myWebView.registerHandler("Native.saveNativeStorage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ParamResultOfStorage paramResult = JsonUtil.decode(data,ParamResultOfStorage.class);
                    BaseSiWebViewActivity.this.saveNativeStorage(paramResult);
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }
        });

        /**Native.getNativeStorage
         - 请求Native获取key-value数据*/
        myWebView.registerHandler("Native.getNativeStorage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ParamResult paramResult = JsonUtil.decode(data,ParamResult.class);
                    // The value read from ACache is the bridge reply, making this the only handler
                    // that answers with data rather than null.
                    String nativeStorage = BaseSiWebViewActivity.this.getNativeStorage(paramResult.getParam());
                    function.onCallBack(nativeStorage);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }
        });

        /**Native.requestScanFace
         - 请求Native打开人脸扫描*/
        myWebView.registerHandler("Native.requestScanFace", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ParamResult p = JsonUtil.decode(data, ParamResult.class);
                    // The bridge reply below is sent straight away, before the scan ends; captured
                    // images arrive later through onSuccess.
                    LivenessManager.run(BaseSiWebViewActivity.this, new LivenessAgent(){

                        public void onSuccess(Map<String, byte[]> imgsMap) {
                            // The map of named byte arrays becomes one JSONObject, which is passed
                            // to J2J.onFaceScanSuccessed as a single-quoted string argument.
                            JSONObject json = new JSONObject(imgsMap);
                            myWebView.loadUrl("javascript:J2J.onFaceScanSuccessed('"+json+"')");
                        }
                    },p.getParam());
                    function.onCallBack(null);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage());
                }
            }
        });
    }


    /**
     * Writes every key-value pair from the payload into ACache. An exception stops the loop, so
     * entries already written stay stored and later ones are dropped, while the handler still
     * replies as if it succeeded.
     */
    private void saveNativeStorage(ParamResultOfStorage paramResult) {
        ACache mCache = ACache.get(this);
        try {
            for (Map.Entry<String, String> entry : paramResult.getParam().entrySet()) {
                mCache.put(entry.getKey(), entry.getValue());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private String getNativeStorage(String key){
        ACache mCache = ACache.get(this);
        return mCache.getAsString(key);
    }


    /**
     * Each flag sets its button's visibility outright, so every call touches all three buttons,
     * not just the ones the page wants changed.
     */
    private void setIsShowActionBarBtn(ParamOfActionBarResult paramResult){
        if(paramResult.getParam().isIsShowBackBtn()){
            SiActionBar.setActionBarBackBtnShow(getActionBar(),true);
        }else{
            SiActionBar.setActionBarBackBtnShow(getActionBar(),false);
        }

        if(paramResult.getParam().isIsShowCloseBtn()){
            SiActionBar.setActionBarCloseBtnShow(getActionBar(),true);
        }else{
            SiActionBar.setActionBarCloseBtnShow(getActionBar(),false);
        }

        if(paramResult.getParam().isIsShowRefreshBtn()){
            SiActionBar.setActionBarRefreshBtnShow(getActionBar(),true);
        }else{
            SiActionBar.setActionBarRefreshBtnShow(getActionBar(),false);
        }
    }


    /**
     * 初始化WebView的相关设置
     * @param webView
     */
    private void initWebView(TenWebView webView) {
        // Turns on file access, JavaScript, DOM storage, databases and app cache, with storage
        // placed under a cache folder in the app's private files directory.
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        //设置开启缓存
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // With no active network, cached copies are used even if stale and the network is tried
        // only when nothing is cached. With a connection, normal cache rules apply.
        if (activeNetworkInfo!=null){
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSetting.setGeolocationEnabled(true);

        String cacheDirPath = this.getFilesDir().getAbsolutePath()
                + "/cache";
        Log.e("cacheDirPath==", cacheDirPath);
        webSetting.setDatabasePath(cacheDirPath);
        webSetting.setAppCachePath(cacheDirPath);
        // Lets page scripts open new windows without a user gesture.
        webSetting.setSupportMultipleWindows(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with the next line, this lays the page out at its viewport width and zooms out
        // to fit the screen.
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        //设置cookie
        TokenParam token = getSysInnerToken();
        // getSysInnerToken builds a new value on each call, so the token written here is the one
        // made at creation time.
        syncCookie(this,URL,token);

        //适配Android5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21; compatibility mode lets an HTTPS page
            // load some HTTP resources.
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }



    //弹出框选择
    class TenWebChromeClient extends WebChromeClient {
        /**
         * The three openFileChooser overloads serve older WebView builds and onShowFileChooser
         * serves newer ones. All of them store the callback and open the same picker, and
         * onActivityResult or onResume must later answer it.
         */
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> valueCallback, String acceptType) {
            Log.i("test", "openFileChooser 1");
            mUploadMessage = valueCallback;
            choosePicture();
        }

        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> valueCallback) {
            Log.i("test", "openFileChooser 2");
            mUploadMessage = valueCallback;
            choosePicture();
        }

        @Override
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.i("test", "openFileChooser 3");
            mUploadMessage = valueCallback;
            choosePicture();
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView,
                                         com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:"+filePathCallback.toString());
            mUploadMessages  = filePathCallback;
            choosePicture();
            // Returning true tells the WebView the app has taken the callback and will invoke it
            // itself.
            return true;
        }

        /**
         * 观察网页加载也是在WebChromeClient处理的
         * 当前加载的进度，newProgress为当前进度
         */
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if it was hidden, so a new
            // navigation brings it back, and then sets its level.
            if (newProgress == 100) {
                progressbar.setVisibility(ProgressBar.GONE);
            } else {
                if (progressbar.getVisibility() == ProgressBar.GONE)
                    progressbar.setVisibility(ProgressBar.VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Relies on the custom view installed by SiActionBar.getWebViewActionBar containing
     * actionBar_webView_title.
     */
    public void setActionBarTitle(String title){
        ((TextView)(getActionBar().getCustomView().findViewById(R.id.actionBar_webView_title))).setText(
                title);
    }
    /**
     * These three setters only swap the strategy object; the new behaviour applies from the next
     * back press, from either the action bar or the key.
     */
    public void setActionBarBackFuctionNative(){
        this.goBackDoFunction = GO_BACK_DO_FUNCTION_NATIVE;
    }

    public void setActionBarBackFunctionWeb(){
        this.goBackDoFunction = GO_BACK_DO_FUNCTION_WEB;
    }

    public void setActionBarBackFunctionCustom(){
        this.goBackDoFunction = GO_BACK_DO_FUNCTION_CUSTOM;
    }


    public void setNativeAccessToken(){
        TokenParam token = getSysInnerToken();
        String tokenValue = token.getTokenValue();
        // The token reaches the page as a single-quoted string argument to
        // J2J.saveNativeAccessToken.
        this.myWebView.loadUrl("javascript:J2J.saveNativeAccessToken('"+tokenValue+"')");
    }

    public void callRefreshCookieSuccessed(){
        this.myWebView.loadUrl("javascript:J2J.onRefreshCookieSuccessed()");
    }

    /**
     * The bridge replies as soon as this returns, so a subclass doing the refresh asynchronously
     * can report completion through callRefreshCookieSuccessed.
     */
    public void requestRefreshCookie(){
        //方法重写
        LogUtil.d("BaseSiWebViewActivity","BaseSiWebView requestRefreshCookie");
    }

    //同步Cookie
    protected void syncCookie(Context context, String url, TokenParam tokenParam) {
        // Any exception, such as a URL that getDomainName cannot parse, is logged and skips every
        // cookie not yet written.
        try {
            // 通过com.tencent.smtt.sdk.CookieSyncManager.createInstance(Context) 创建CookieSyncManager 实例。
            LogUtil.d("Nat: webView.syncCookie.url", url);
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
            com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
            // 初始化本地的cookie
            cookieManager.setAcceptCookie(true);
            // Session and persistent cookies are both wiped first, so the store ends up holding
            // only the token cookies written below.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                // 不在日志中输出cookie内容
                LogUtil.d("Nat: webView.syncCookieOutter.oldCookie", "length=" + oldCookie.length());
            }

            // 添加token的cookie到本地
            String cookieValue = String.format(tokenParam.getTokenKey()+"=%s", tokenParam.getTokenValue())
                    + String.format(";domain=%s", getDomainName(url))
                    + String.format(";path=%s", "/");
            cookieManager.setCookie(url, cookieValue);

            // Each extra URL gets the same key and value but its own domain, so one token covers
            // several back ends.
            if(moreUrls != null && moreUrls.size() > 0){
                for (int i = 0; i < moreUrls.size(); i++) {
                    String moreCookieValue = String.format(tokenParam.getTokenKey()+"=%s", tokenParam.getTokenValue())
                            + String.format(";domain=%s", getDomainName(moreUrls.get(i)))
                            + String.format(";path=%s", "/");
                    cookieManager.setCookie(moreUrls.get(i), moreCookieValue);
                }
            }

            // 同步本地cookie
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
            // Reading the cookie back after the sync shows what the store now holds for URL; only
            // its length is logged.
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                LogUtil.d("Nat: webView.syncCookie.newCookie", "length=" + newCookie.length());
            }
        } catch (Exception e) {
            LogUtil.e("Nat: webView.syncCookie failed", e.toString());
        }
    }

    public static String getDomainName(String url) throws URISyntaxException {
        String domain;
        URI uri = new URI(url);
        String host = uri.getHost();
        if (host.startsWith("www.")) {
            domain = host.substring(4);
        } else {
            domain = host;
        }
        return domain;
    }

    /**
     * Builds a new TokenParam on each call, with key token and a value of a fixed prefix plus the
     * current epoch milliseconds. Calls made at different moments therefore differ, such as the
     * cookie set at startup and a later Native.requestGetToken reply.
     */
    public TokenParam getSysInnerToken(){
        TokenParam tokenParam = new TokenParam();
        //获取Cookie的Key
        tokenParam.setTokenKey("token");
        //获取Cookie的Value -- FIXME:这里请将token的获取方式替换为你们应用中的token获取方式
        tokenParam.setTokenValue("BaseSiWebViewToken"+ new Date().getTime());
        return tokenParam;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when a strategy is set; otherwise the default handling,
        // normally leaving the activity, applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.goBackDoFunction != null){
                this.goBackDoFunction.invoke();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a successful pick has already cleared these
        // fields. Anything still pending here is a cancelled or unanswered chooser, and answering
        // null frees the page's file input so it can open again.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadMessages != null) {
            mUploadMessages.onReceiveValue(null);
            mUploadMessages = null;
        }
        // onPause's pauseTimers stops timers for every WebView in the process, so they are resumed
        // here along with this view.
        myWebView.resumeTimers();
        myWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        myWebView.onPause();
        myWebView.pauseTimers();    // 暂停当前的webview和全局的定时器
    }


    /**
     * Hands each download link to whatever app handles ACTION_VIEW for that URL instead of
     * downloading inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            Log.i("tag", "url=" + url);
            Log.i("tag","userAgent=" + userAgent);
            Log.i("tag","contentDisposition=" + contentDisposition);
            Log.i("tag","mimetype=" + mimetype);
            Log.i("tag","contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }
    }

    private void choosePicture() {
        // Allows up to 9 images, with a camera tile and GIFs and no preview, and returns them
        // under PhotoPicker.REQUEST_CODE. The same multi-select picker opens whether the page
        // asked for one file or many.
        PhotoPicker.builder()
                .setPhotoCount(9)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(BaseSiWebViewActivity.this,PhotoPicker.REQUEST_CODE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner's text is read from the extra named value. A missing result or the literal
        // 无法识别 is dropped without telling the page. Otherwise processAfterScan quotes it with
        // JSONObject.quote, so ab"c is sent to J2J.onQrcodeScanSuccessed as "ab\"c".
        if (RESULT_OK == resultCode && requestCode == SCAN_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("value");
                if (result != null && !"无法识别".equals(result)) {
                    processAfterScan(result);
                }

            }
        } else if (RESULT_OK == resultCode && requestCode == PhotoPicker.REQUEST_CODE) {

            // The single-Uri callback takes only one file, so just the first selected photo is
            // sent even if several were chosen.
            if (mUploadMessage != null) {

                if (RESULT_OK == resultCode && requestCode == PhotoPicker.REQUEST_CODE) {
                    ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    Uri selectedResult = getImageContentUri(BaseSiWebViewActivity.this,new File(photos.get(0)));
                    // Clearing right after delivery keeps onResume from answering the same
                    // callback a second time; the array branch below does the same.
                    mUploadMessage.onReceiveValue(selectedResult);
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(null);
                }

            }

            if (mUploadMessages != null){

                if (RESULT_OK == resultCode && requestCode == PhotoPicker.REQUEST_CODE) {
                    List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // Each selected path is mapped to a content Uri in pick order, so choosing 3
                    // photos yields an array of 3.
                    Uri[] selectedResults = new Uri[photos.size()];

                    for (int i = 0; i < photos.size();i++ ){
                        selectedResults[i] = getImageContentUri(BaseSiWebViewActivity.this,new File(photos.get(i)));
                        Log.e("photos"+i,photos.get(i));
                        Log.e("selectedResults"+i,selectedResults[i].toString());

                    }

                    mUploadMessages.onReceiveValue(selectedResults);
                    mUploadMessages = null;
                }else {
                    mUploadMessages.onReceiveValue(null);
                }

            }


        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early because URL or title was missing.
        if (myWebView != null) {
            myWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The scanner's result comes back to onActivityResult under SCAN_CODE.
     */
    private void beginScanQRCode() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    //根据扫描结果，展示数据
    private void processAfterScan(String result) {
        // 扫描结果转义为JS字符串字面量
        myWebView.loadUrl("javascript:J2J.onQrcodeScanSuccessed("+JSONObject.quote(result)+")");
    }

    //将图片转换成Uri用于上传
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up an existing MediaStore row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // With no row yet, an existing file is inserted into MediaStore and the new row's Uri
            // is returned; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }



}

/*
 * Hosts a title bar above a bridge-enabled web view in one vertical layout, loads the given url on
 * construction, and registers native handlers that page script calls by name. Each handler either
 * acts through the hosting TenBaseSiWebViewActivity or replies to the page by loading a
 * javascript: URL that calls a J2J callback. The back button goes to the activity unless a custom
 * back handler has been installed, while close and refresh always go to the activity. The host
 * activity must forward lifecycle calls, back presses and onActivityResult to the ten* methods so
 * that picked photos reach the page's pending file-upload callbacks.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb.views;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.TenBaseSiWebViewActivity;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.util.OnJ2cGoBackDoInterface;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.util.Utility;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.j2jlib.webview.bean.ACache;
import com.neusoft.si.j2jlib.webview.bean.ParamResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

public class TenView extends LinearLayout {

    private static final String TAG = "Tenview";
    /**
     * Read by initView during construction; only the six-argument constructor assigns it before
     * init runs, so the other constructors leave it null at that point.
     */
    public String url;
    public String id;
    /**
     * Spliced verbatim into the J2J.onFetchParamSuccessed call, so it must already be JavaScript
     * expression text, such as a JSON object.
     */
    public String param;
    private final long DEFAULT_TIMEOUT = 60;
    public int opentype;
    public static final int TYPE_LOAD_URL_NORMAL = 0;
    /**
     * Read once by genAndInitTitleView while the view is being built; later title changes go
     * through setActionBarTitle.
     */
    public String titleName;
    Context mContext;
    private LinearLayout lwv;
    private TenWebView tenWebView;
    private View titleView;
    private LayoutInflater inflater;
    /**
     * When non-null, this replaces the activity's back handling for both the title-bar back button
     * and tellBackPressed; Native.setActionBarBackFuctionCustom sets it, and since it is public
     * the host can set it too.
     */
    public OnJ2cGoBackDoInterface goBackDoInterface;

    public TenView(Context context) {
        super(context);
        mContext = context;
        init(null,0);
    }

    public TenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs,0);
    }

    public TenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs, defStyleAttr);
    }

    /**
     * View construction must come first because the empty data and event steps would rely on
     * tenWebView and titleView existing; attrs and defStyleAttr are not read.
     */
    private void init(AttributeSet attrs, int defStyleAttr) {
        initView();
        initData();
        initEvent();
    }

    /**
     * Entry point for the host's system back press; it takes the same route as the title-bar back
     * button.
     */
    public void tellBackPressed() {
        interceptBackPress();
    }

    public TenWebView getTenWebView() {
        return tenWebView;
    }
    public void tenOnPause(){
        tenWebView.onPause();
    }
    public void tenOnResume(){
        tenWebView.onResume();
    }
    public void tenPauseTimers(){
        tenWebView.pauseTimers();
    }
    public void tenResumeTimers(){
        tenWebView.resumeTimers();
    }
    public void tenReload(){
        tenWebView.reload();
    }
    public void loadTenURL(String s){
        tenWebView.loadUrl(s);
    }

    public void postTenURL(){

    }
    public void loadTenWithHtml(){

    }

    public void tenDestroy(){
        tenWebView.destroy();
    }

    public boolean tenCanGoBack(){
        return tenWebView.canGoBack();
    }

    public void tenGoBack(){
        tenWebView.goBack();
    }

    /**
     * Fields are assigned before init because initView immediately reads titleName for the title
     * bar and url for the first load.
     */
    public TenView(Context context, String url, String id, String param, int opentype, String titleName) {
        super(context);
        mContext = context;
        this.opentype = opentype;
        this.url = url;
        this.id = id;
        this.param = param;
        this.titleName = titleName;
        init(null,0);

    }

    private void initEvent() {
    }

    private void initData() {
    }

    /**
     * Only results carrying PhotoPicker.REQUEST_CODE are handled. On RESULT_OK, the single-Uri
     * callback receives the first selected photo and the array callback receives all of them, each
     * callback being cleared after delivery so the next chooser request installs a fresh one. On
     * RESULT_CANCELED, each pending callback receives null.
     */
    public void tenOnActivityResult(int requestCode, int resultCode, Intent data) {
//        mUploadMessage\mUploadMessages两个哪个不为空 选哪个
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (tenWebView.mUploadMessage != null) {
                if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
                    ArrayList<String> photos =
                            data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // The single-Uri callback accepts one file, so only the first path is
                    // converted; data must carry the picker's selected-photo extra.
                    Uri selectedResults = getImageContentUri(mContext, new File(photos.get(0)));
                    tenWebView.mUploadMessage.onReceiveValue(selectedResults);
                    tenWebView.mUploadMessage = null;
                } else {
                    tenWebView.mUploadMessage.onReceiveValue(null);
                }
            }
            if (tenWebView.mUploadMessages != null) {
                if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
                    ArrayList<String> photos =
                            data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // The array keeps the picker's order, e.g. three paths become three content
                    // Uris at indexes 0 to 2.
                    Uri[] selectedResults = new Uri[photos.size()];
                    for (int i = 0; i < photos.size(); i++) {
                        selectedResults[i] = getImageContentUri(mContext, new File(photos.get(i)));
                        Log.e("photos" + i, photos.get(i));
                        Log.e("selectedResults" + i, selectedResults[i].toString());
                    }
                    tenWebView.mUploadMessages.onReceiveValue(selectedResults);
                    tenWebView.mUploadMessages = null;
                } else {
                    tenWebView.mUploadMessages.onReceiveValue(null);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == PhotoPicker.REQUEST_CODE) {
            if (tenWebView.mUploadMessage != null) {
                tenWebView.mUploadMessage.onReceiveValue(null);
            }
            if (tenWebView.mUploadMessages != null) {
                tenWebView.mUploadMessages.onReceiveValue(null);
            }
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Builds the inner layout with a 50dp title bar and a web view filling the rest. Handlers are
     * registered before loadUrl so the page can call them as soon as its script runs.
     */
    private void initView() {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lwv = (LinearLayout)inflater.inflate(R.layout.ten_view, null);
        titleView = genAndInitTitleView(inflater);
        tenWebView = genAndInitWebview(inflater);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility.dp2px(getmContext(), 50.f)));
        tenWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lwv.addView(titleView);
        lwv.addView(tenWebView);
        //region 必要调用步骤：注册原生方法供J端调用
        registerNativeMethod4J2C();
        //endregion
        lwv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The inflated layout was created with a null parent, so it only becomes visible once
        // added to this view.
        addView(lwv);
        tenWebView.loadUrl(url);
    }

    /**
     * Looks the title TextView up again on each call instead of caching it.
     */
    public void setActionBarTitle(String title) {
        TextView actionbar_webView_title=(TextView) (titleView.findViewById(R.id.actionBar_webView_title));
        actionbar_webView_title.setText(title);
    }

    /**
     * gen and get a view with a title bar(page name), a go back button, a close button and a refresh button
     */
    protected View genAndInitTitleView(LayoutInflater inflater) {
        // Back, close and refresh each have their own listener; only back respects
        // goBackDoInterface.
        View titleView = inflater.inflate(R.layout.a1_title_and_back, null);
        TextView actionbar_webView_title=(TextView) (titleView.findViewById(R.id.actionBar_webView_title));
        actionbar_webView_title.setText(titleName);
        LinearLayout ll_layout_actionbar = (LinearLayout) titleView.findViewById(R.id.ll_layout_actionbar);
        ll_layout_actionbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                interceptBackPress();
            }
        });
        // Close skips goBackDoInterface and asks the activity directly, so a custom page back
        // handler cannot block it.
        LinearLayout actionBar_webView_close=(LinearLayout) titleView.findViewById(R.id.actionBar_webView_close);
        actionBar_webView_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity)getmContext()).handleDirectBackPressedProcess();
            }
        });
        LinearLayout actionBar_webView_refresh=(LinearLayout) titleView.findViewById(R.id.actionBar_webView_refresh);
        actionBar_webView_refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity)getmContext()).handleReload();
            }
        });
        return titleView;
    }
    /**
     * intercpet the click-event on goback button
     */
    public void interceptBackPress() {
        if(goBackDoInterface!=null){
            goBackDoInterface.invoke();
        }else{
            ((TenBaseSiWebViewActivity) getmContext()).handleBackProcess();
        }
    }

    /**
     * gen and get the webview
     */
    protected TenWebView genAndInitWebview(LayoutInflater inflater) {
        // The cast requires the root of view_ten_webview to be a TenWebView.
        TenWebView webview = (TenWebView) inflater.inflate(R.layout.view_ten_webview, null);
        return webview;
    }

    /**
     * Each handler acknowledges with function.onCallBack(null) only after its work succeeds. On an
     * exception it logs and skips the acknowledgement, so the page gets no reply. Data meant for
     * the page is not sent through the callback but through javascript: URLs.
     */
    protected void registerNativeMethod4J2C() {
        //region native methods
        /**
         * 通用方法，显示toast，传递toast字符串param
         */
        tenWebView.registerHandler("Native.showToast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The payload is JSON that decodes to ParamResult, whose param text becomes
                    // the toast message.
                    ParamResult jsonBean = JsonUtil.decode(data, ParamResult.class);
                    Toast.makeText(mContext, jsonBean.getParam(), Toast.LENGTH_SHORT).show();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        /**
         * 将回退按钮切换为自定义回退处理
         */
        tenWebView.registerHandler("Native.setActionBarBackFuctionCustom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The custom handler stays installed for the life of this view; no handler
                    // here restores the default.
                    goBackDoInterface = GO_BACK_DO_FUNCTION_CUSTOM;
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                }
            }
        });
        /**
         * 通用方法，可用于删除当前Activity
         */
        tenWebView.registerHandler("Native.killSelf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    //直接关闭当前Activity
                    ((TenBaseSiWebViewActivity)getmContext()).finish();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                }
            }
        });
        /**
         * 通用方法，可用于打开新页面，需要pageId和url参数
         */
        tenWebView.registerHandler("Native.createNewWebPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonBean = JSON.parseObject(data);
                    // Both pageId and url are required; without them the user sees a toast, and
                    // the page is still acknowledged.
                    if (jsonBean.containsKey("pageId") && jsonBean.containsKey("url")) {
                        ((TenBaseSiWebViewActivity) mContext).receivedOpenSignal(jsonBean);
                    } else {
                        Toast.makeText(mContext, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
                    }
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        /**
         * 通用方法，可用于获取本界面的参数
         * 前端需要去实现一个回调方法
         */
        tenWebView.registerHandler("Native.fetchParam", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    //直接调用js方法，执行回调
                    callJsFetchParamResult();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        /**
         * 通用方法，可用于向其他界面发送结果
         */
        tenWebView.registerHandler("Native.sendResultToOtherPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The whole parsed object is passed to the activity without any check on its
                    // keys.
                    JSONObject jsonBean = JSON.parseObject(data);
                    ((TenBaseSiWebViewActivity) mContext).receivedSendSignal(jsonBean);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        tenWebView.registerHandler("Native.saveNativeStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject;
                    // Every top-level key of the payload becomes its own cache entry; see
                    // saveNativeStorage.
                    jsonObject = JSONObject.parseObject(data);
                    saveNativeStorage(jsonObject);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        tenWebView.registerHandler("Native.getNativeStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The payload is the raw key string, not JSON.
                    getNativeStorage(data);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        tenWebView.registerHandler("Native.pickPhotos", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The payload is a decimal photo limit, e.g. "3" lets the user pick up to
                    // three photos; non-numeric text throws, gets logged, and opens no picker.
                    int type = Integer.parseInt(data);
                    pickPhotos(type);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        //endregion


    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Stores each top-level entry as a string in ACache. String values are kept as they are, while
     * other values fail the cast and are serialized to JSON instead, e.g. {"a":"x","b":{"c":1}}
     * stores a as x and b as {"c":1}.
     */
    private void saveNativeStorage(JSONObject object) {
        ACache aCache = ACache.get(getmContext());
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            String key = entry.getKey();
            String value = "";
            try {
                value = (String) entry.getValue();
            } catch (Exception e) {
                value = JSON.toJSONString(entry.getValue());
            }
            aCache.put(key, value);
        }
    }

    /**
     * Replies through J2J.onGetNativeStorageSuccessed. A cached JSON object is passed as an object
     * literal. Anything else, including plain text or a missing key, fails the object parse and is
     * sent as a JSON string, e.g. abc arrives as "abc" and a missing key arrives as "null".
     */
    private void getNativeStorage(String data) {
        ACache aCache = ACache.get(getmContext());
        String value = aCache.getAsString(data);
        try {
            value = "javascript:J2J.onGetNativeStorageSuccessed(" + toScriptLiteral(JSON.parseObject(value).toJSONString()) + ")";
        } catch (Exception e) {
            value = "javascript:J2J.onGetNativeStorageSuccessed(" + toScriptLiteral(JSON.toJSONString(String.valueOf(value))) + ")";
        }
        tenWebView.loadUrl(value);
    }

    private static String toScriptLiteral(String json) {
        return json.replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * The picker is started on the host activity with PhotoPicker.REQUEST_CODE, so its result
     * comes back through the activity's onActivityResult.
     */
    private void pickPhotos(int type) {
        PhotoPicker.builder()
                .setPhotoCount(type)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start((Activity) mContext, PhotoPicker.REQUEST_CODE);
    }

    /**
     * Once installed, back presses go to the page's J2J.onCustomGoBackSuccessed, and the page
     * decides whether to navigate or close.
     */
    protected OnJ2cGoBackDoInterface GO_BACK_DO_FUNCTION_CUSTOM = new OnJ2cGoBackDoInterface() {
        /**
         * Installed by Native.setActionBarBackFuctionCustom
         */
        @Override
        public void invoke() {
                //调用J端方法，J端方法将由前端实现
                tenWebView.loadUrl("javascript:J2J.onCustomGoBackSuccessed()");
        };
    };
    /**
     * Execute Native.fetchParam;
     */
    public void callJsFetchParamResult() {
        // A null param produces the call J2J.onFetchParamSuccessed(null).
        tenWebView.loadUrl("javascript:J2J.onFetchParamSuccessed(" + param + ")");
    }
    /**
     * Execute Native.sendResultToOtherPage;
     */
    public void callJsReceiverResult(final JSONObject object) {
        // Delivers an object to the page's J2J.onReceiverResult, using its JSON text as the call's
        // argument.
        tenWebView.loadUrl("javascript:J2J.onReceiverResult(" + object.toJSONString() + ")");
    }
}

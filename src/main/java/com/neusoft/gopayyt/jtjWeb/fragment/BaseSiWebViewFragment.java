/*
 * Shows a web page in a TenWebView inside a fragment and links that page to native code through a
 * JavaScript bridge. onCreateView inflates the layout once, reads the URL and title from the
 * arguments, applies settings and a cookie through initWebView and syncCookie, loads the page, and
 * then registers the "Native.*" bridge handlers that call back into this class. The back action is
 * held in goBackDoFunction, and the page picks the native, web-history or custom variant over the
 * bridge. File inputs open PhotoPicker, and the chosen paths come back through onActivityResult to
 * the pending ValueCallback fields. CustomWebviewClient can answer .js and .css requests from
 * local assets listed in resMap.
 */
package com.neusoft.gopayyt.jtjWeb.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.jtcweb.data.PersonInfo;
import com.neusoft.gopayyt.jtcweb.data.PersonInfoBase;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.base.core.utils.StrUtil;
import com.neusoft.si.base.ui.activity.SiFragment;
import com.neusoft.si.j2jlib.webview.OnGoBackDoInterface;
import com.neusoft.si.j2jlib.webview.TenWebView;
import com.neusoft.si.j2jlib.webview.base.J2JBridgeWebViewClient;
import com.neusoft.si.j2jlib.webview.bean.ParamResult;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * The class is abstract but declares no abstract methods. Subclasses change behaviour by
 * overriding registerNativeMethod4J2J, requestRefreshCookie, syncCookie or getSysInnerToken.
 */
public abstract class BaseSiWebViewFragment extends SiFragment {
    /**
     * Set from the INTENT_PARAM_URL argument in onCreateView. initWebView also reads it to build
     * the cookie domain, so it must be set before initWebView runs.
     */
    protected String URL;
    protected String title;

    /**
     * Assigned only when both URL and title are present. The bridge handlers, the back strategies
     * and the JavaScript helpers all dereference it without a null check.
     */
    protected TenWebView myWebView;

    /**
     * Kept across onCreateView calls, so the layout is inflated and initView/initEvent run only
     * for the first view.
     */
    View mRootView;
    /**
     * Holds the application context, not the activity. It is used for toasts, the progress bar and
     * LoginModel.
     */
    Context mContext;
    private final String TAG = "LocalBaseSiWebView";
    private final String REQUEST_POST = "POST";
    private final String REQUEST_GET = "GET";
    private final String REQUEST_PUT = "PUT";

    /**
     * A 2-pixel horizontal bar added as a child of the web view. TenWebChromeClient shows, updates
     * and hides it.
     */
    private ProgressBar progressbar;

    /**
     * Maps a lowercase extension, including its leading dot, to a type tag. The request
     * interceptor compares tags by row index, with row 0 for JavaScript and row 1 for CSS, so
     * reordering rows changes which content type is served.
     */
    private static final String[][] MIME_MapTable = {
            {".js", "type1"},
            {".css", "type2"},
    };

    /**
     * 获取要加载的本地文件的后缀所对应的类型
     */
    public String getFileType(String url) {
        String type = "";
        // Takes everything from the last dot to the end. For example, "/js/App.JS" gives ".js",
        // which matches the first row's tag. A path with no dot returns "". A dot in a directory
        // name, as in "/v1.2/app", gives ".2/app", which matches no row and also returns "".
        int start = url.lastIndexOf(".");
        if (start < 0) {
            return "";
        }
        int end = url.length();
        String temp = url.substring(start, end).toLowerCase();
        if (temp == "") {
            return "";
        }
        // Scans every row without breaking. Because the extensions are distinct, at most one row
        // can match.
        for (int i = 0; i < MIME_MapTable.length; i++) {
            if (temp.equals(MIME_MapTable[i][0])) {
                type = MIME_MapTable[i][1];
            }
        }
        return type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context outlives this fragment, so the anonymous handlers that use it do
        // not hold the activity through mContext.
        mContext = getActivity().getApplicationContext();
        // When the fragment comes back from the back stack, it reuses the same view tree, so
        // initView and initEvent run only once.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_base_si_web_view_fr, null);
            initView();
            initEvent();
        }
        // A view can have only one parent. Detaching it from its previous container stops the
        // fragment manager's addView from throwing IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Arguments overwrite URL and title. Without arguments, the fields keep whatever values
        // they already had.
        if (getArguments() != null) {
            URL = getArguments().getString("INTENT_PARAM_URL");
            title = getArguments().getString("INTENT_PARAM_TITLE");
        }
        // If either value is missing, a toast is shown and the host activity is finished. The web
        // view is never set up, but the loading dialog is still created and the root view is still
        // returned.
        if (StrUtil.isEmpty(URL) || StrUtil.isEmpty(title)) {
            Toast.makeText(getActivity(), "param missing", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            setActionBarTitle(title);
            mRootView.findViewById(R.id.actionBar_webView_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myWebView.reload();
                }
            });
            // The action bar back area uses the strategy the page selected. With none selected, it
            // pops the fragment back stack instead.
            mRootView.findViewById(R.id.ll_layout_actionbar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goBackDoFunction != null) {
                        goBackDoFunction.invoke();
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            });
            myWebView = (TenWebView) mRootView.findViewById(R.id.webview);

            //设置默认handler
            myWebView.setDefaultHandler(new DefaultHandler());

            progressbar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            // AbsoluteLayout parameters give full width, a height of 2 and position (0,0), so the
            // bar overlays the top edge of the page.
            progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2, 0, 0));

            myWebView.addView(progressbar);
            myWebView.setWebChromeClient(new TenWebChromeClient());
            // initWebView runs before loadUrl so that the settings, the cookie and the custom
            // client apply to the first request.
            initWebView(myWebView);
            myWebView.setDownloadListener(new MyWebViewDownLoadListener());//下载链接交给系统打开
            // Handlers are registered after loadUrl starts. They are in place before the page's
            // bridge messages are processed on this thread.
            myWebView.loadUrl(URL);

            //设置注册本地交互JS方法列表
            registerNativeMethod4J2J();
        }
        // A new dialog is created on every onCreateView call, including the path that finishes the
        // activity.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(getActivity());
        return mRootView;
    }

    DrugLoadingDialog loadingDialog;

    /**
     * 注册本地交互方法列表（J2JNative规范），子类可覆盖
     */
    protected void registerNativeMethod4J2J() {
        // Every handler follows one pattern: it acts, then calls function.onCallBack(null) so that
        // the page's callback fires with no data. If anything throws, the error is only logged and
        // the callback is never sent.
        myWebView.registerHandler("Native.showToast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The bridge data is JSON decoded into ParamResult, and its param field
                    // becomes the toast text. Malformed JSON goes to the catch block.
                    ParamResult param = JsonUtil.decode(data, ParamResult.class);
                    Toast.makeText(mContext, param.getParam(), Toast.LENGTH_SHORT).show();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

        });
        myWebView.registerHandler("Native.killSelf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The activity is finished before the callback is sent. The page may receive
                    // the callback while it is being torn down.
                    getActivity().finish();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

        });
        myWebView.registerHandler("Native.setNativeTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ParamResult param = JsonUtil.decode(data, ParamResult.class);
                    // The page sets the action bar text with the same JSON shape that showToast
                    // uses.
                    setActionBarTitle(param.getParam());
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        //设置本地默认goBackNative
        myWebView.registerHandler("Native.setActionBarBackFuctionNative", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // After this, both the action bar back area and forwarded back keys call the
                    // activity's onBackPressed.
                    setActionBarBackFuctionNative();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        //设置web页面goBackDo
        myWebView.registerHandler("Native.setActionBarBackFuctionWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // After this, back navigates the web view's history first and leaves the
                    // activity only when no history remains.
                    setActionBarBackFunctionWeb();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        //返回accessToken的值
        myWebView.registerHandler("Native.requestGetToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The token reaches the page through a separate J2J.saveNativeAccessToken
                    // script call, not through this callback, which carries null.
                    setNativeAccessToken();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        myWebView.registerHandler("Native.requestRefreshCookie", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // In this class requestRefreshCookie only logs. callRefreshCookieSuccessed is
                    // the separate method that tells the page a refresh finished.
                    requestRefreshCookie();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        myWebView.registerHandler("Native.setActionBarBackFuctionCustom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // After this, back only notifies the page through J2J.onCustomGoBackSuccessed,
                    // and the page decides what to do.
                    setActionBarBackFunctionCustom();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        myWebView.registerHandler("Native.errorReload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The handler only acknowledges the request. No reload is performed here.
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });


    }


    // 将内置用户信息返回给H5页面
    public String getToken() throws Exception {
        // Builds the JSON the page expects: the login token plus person data. If the logged-in
        // user cannot be converted, personInfo stays null and only the token is set.
        PersonInfo personInfo = LoginModel.Instance(mContext).transferUserToPersonInfo();
        if (personInfo != null) {
            personInfo.setToken_type("bearer");
            List<PersonInfo.AssociatedPerson> listAssociatedPerson = new ArrayList<PersonInfo.AssociatedPerson>();
            PersonInfo.AssociatedPerson associatedPerson = null;
            // Only the first associated person is kept. The list is replaced with one that has at
            // most one entry.
            if (personInfo.getAssociatedPersons() != null && personInfo.getAssociatedPersons().size() > 0) {
                associatedPerson = (PersonInfo.AssociatedPerson) personInfo.getAssociatedPersons().get(0);
                listAssociatedPerson.add(associatedPerson);
            }
            personInfo.setAssociatedPersons(listAssociatedPerson);

            List<PersonInfo.FamilyExpand> listExpand = new ArrayList<PersonInfo.FamilyExpand>();
            // Exactly one FamilyExpand entry is always added. The aid is the associated person's
            // id turned into a string by concatenation, or "" when there is none. The ID card
            // number comes from the login account, and the auth level from the stored user level.
            PersonInfo.FamilyExpand familyExpand = new PersonInfo.FamilyExpand();

            familyExpand.setAid(associatedPerson != null ? "" + associatedPerson.getId() : "");
            familyExpand.setIdCardNo(LoginModel.getLoginAccount());
            familyExpand.setPersonNo(associatedPerson != null ? associatedPerson.getPersonNumber() : "");
            familyExpand.setAuthLevel(LoginModel.readGFUserLevel().toString());
            listExpand.add(familyExpand);
            personInfo.setFamilyexpand(listExpand);
        }
        // The token is read whether or not personInfo was built.
        String token = LoginModel.readLoginAuthDTO().getToken();
        PersonInfoBase personInfoBase = new PersonInfoBase();
        personInfoBase.setToken(token);
        personInfoBase.setPersonInfo(personInfo);
        return JsonUtil.encode(personInfoBase).toString();
    }


    private void initWebView(TenWebView webView) {
        WebSettings mWebSettings = webView.getSettings();
        /**
         * 设置与JS交互的权限
         */
        mWebSettings.setJavaScriptEnabled(true);
        // File access, DOM storage and the database are enabled so that pages can use local
        // storage and file-based resources.
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        //不使用缓存
        mWebSettings.setCacheMode(2);
        // One directory under the app's private files directory serves both the database path and
        // the application cache path.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/cache";
        Log.e("cacheDirPath==", cacheDirPath);

        //设置数据库缓存路径
        mWebSettings.setDatabasePath(cacheDirPath);
        //设置Application Caches 缓存目录
        mWebSettings.setAppCachePath(cacheDirPath);

        //支持多窗口
        mWebSettings.setSupportMultipleWindows(true);
        //设置允许JS弹窗
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // This uses URL to derive the cookie domain, so a URL without a host makes the cookie step
        // fail inside syncCookie's catch block.
        syncCookie(getActivity(), URL, getSysInnerToken());
        // The client is built around this web view so that bridge messages are still handled by
        // the J2J base client.
        webView.setWebViewClient(new CustomWebviewClient(webView));
    }


    /**
     * Requires mRootView to be inflated. Bridge handlers call it on the page's request.
     */
    public void setActionBarTitle(String title) {
        ((TextView) mRootView.findViewById(R.id.actionBar_webView_title)).setText(title);
    }

    /**
     * The pending single-file callback from the older openFileChooser overloads. Each pending
     * callback must be answered exactly once: onActivityResult delivers the result and clears the
     * field, and onResume answers null for any callback still pending.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * The pending multi-file callback from onShowFileChooser. It is cleared in the same way as
     * mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadMessages;

    /**
     * Defers to the activity's own back handling.
     */
    protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_NATIVE = new OnGoBackDoInterface() {
        @Override
        public void invoke() {
            getActivity().onBackPressed();

        }
    };
    /**
     * Walks the web view's history first. For example, with two pages visited, the first back goes
     * to the earlier page and the second leaves the activity.
     */
    protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_WEB = new OnGoBackDoInterface() {
        @Override
        public void invoke() {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
            } else {
                getActivity().onBackPressed();
            }

        }
    };
    /**
     * Native code does nothing else here. The page's J2J.onCustomGoBackSuccessed decides what back
     * means.
     */
    protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_CUSTOM = new OnGoBackDoInterface() {
        @Override
        public void invoke() {
            myWebView.loadUrl("javascript:J2J.onCustomGoBackSuccessed()");
        }
    };

    /**
     * Null until the page selects a strategy through the bridge.
     */
    protected OnGoBackDoInterface goBackDoFunction;

    public void setActionBarBackFuctionNative() {
        goBackDoFunction = GO_BACK_DO_FUNCTION_NATIVE;
    }

    public void setActionBarBackFunctionWeb() {
        goBackDoFunction = GO_BACK_DO_FUNCTION_WEB;
    }

    public void setActionBarBackFunctionCustom() {
        goBackDoFunction = GO_BACK_DO_FUNCTION_CUSTOM;
    }

    /**
     * 返回给Web前端的access token
     */
    public void setNativeAccessToken() {
        // getSysInnerToken builds a new time-based value on every call, so the value sent here
        // generally differs from the cookie value set in initWebView.
        String jsonStr = getSysInnerToken().getTokenValue();
        myWebView.loadUrl("javascript:J2J.saveNativeAccessToken('" + jsonStr + "')");
    }

    public void callRefreshCookieSuccessed() {
        myWebView.loadUrl("javascript:J2J.onRefreshCookieSuccessed()");
    }

    public void requestRefreshCookie() {
        LogUtil.d(TAG, "BaseSiWebView requestRefreshCookie");
    }

    protected void syncCookie(Context context, String url, TokenParam token) {
        try {
            LogUtil.d("Nat: webView.syncCookie.url", url);

            // createInstance must be called before CookieSyncManager.getInstance() is used for
            // sync below.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            // Only logged. After removeAllCookie it is normally null.
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                LogUtil.d("Nat: webView.syncCookieOutter.oldCookie", oldCookie);
            }

            //add new cookie
            StringBuilder sbCookie = new StringBuilder();
            String tokenTemp = token.getTokenKey() + "=%s";
            sbCookie.append(String.format(tokenTemp, token.getTokenValue()));
            String domainTemp = ";domain=%s";
            // getDomainName throws for a malformed URL, and throws NullPointerException when the
            // URL has no host. Both land in the catch block, and then no cookie is set.
            sbCookie.append(String.format(domainTemp, getDomainName(url)));
            String pathTemp = ";path=%s";

            sbCookie.append(String.format(pathTemp, "/"));
            String cookieValue = sbCookie.toString();
            cookieManager.setCookie(url, cookieValue);

            // Flushes the new cookie to storage so that the first page request can send it.
            CookieSyncManager.getInstance().sync();
            //test for cookie
            String outterCookie = cookieManager.getCookie(url);
            if (outterCookie != null) {
                LogUtil.d("Nat: webView.syncCookie.newCookie", outterCookie);
            }
        } catch (Exception e) {
            LogUtil.e("Nat: webView.syncCookie failed", e.toString());
        }
    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    public TokenParam getSysInnerToken() {
        //dummy token
        TokenParam token = new TokenParam();
        token.setTokenKey("token");
        token.setTokenValue("BaseSiWebViewToken" + new Date().getTime());

        return token;
    }


    /**
     * Fragment has no onKeyDown callback, so this runs only if the host activity forwards key
     * events. Back is always consumed, even when no strategy is set, in which case nothing
     * happens.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (goBackDoFunction != null) {
                goBackDoFunction.invoke();
            }
            //消费event
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        // onActivityResult is delivered before onResume. After a successful pick the callbacks are
        // already cleared, but after a cancel they are answered with null here, which the web view
        // needs before it can open another chooser.
        super.onResume();

        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadMessages != null) {
            mUploadMessages.onReceiveValue(null);
            mUploadMessages = null;
        }
    }

    private void choosePicture() {
        // Allows one photo, with the camera and GIFs and no preview. The picker is started against
        // the activity, so the result arrives here only if the host activity passes it on.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(getActivity(), PhotoPicker.REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other request code returns early and leaves the pending callbacks for
        // onResume to answer with null.
        if (resultCode != Activity.RESULT_OK || requestCode != PhotoPicker.REQUEST_CODE) {
            return;
        }

        if (mUploadMessage != null) {
            Uri result;
            if (resultCode != Activity.RESULT_OK || requestCode != PhotoPicker.REQUEST_CODE) {
                result = null;
            } else {
                ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // Only the first selected path is converted to a content URI.
                File imgFile = new File(photos.get(0));
                result = getImageContentUri(getActivity(), imgFile);
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        if (mUploadMessages != null) {

            Uri[] result;
            if (resultCode != Activity.RESULT_OK || requestCode != PhotoPicker.REQUEST_CODE) {
                result = null;
            } else {
                ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                //支持多文件上传
                result = new Uri[photos.size()];
                for (int i = 0; i < photos.size(); i++) {
                    File imgFile = new File(photos.get(i));
                    Uri uri = getImageContentUri(getActivity(), imgFile);
                    result[i] = uri;
                    Log.e("photos" + i, photos.get(i));
                    Log.e("selectedResults" + i, uri.toString());
                }
            }
            mUploadMessages.onReceiveValue(result);
            mUploadMessages = null;

        }
    }

    /**
     * Reports load progress and routes every file-input request to choosePicture.
     */
    class TenWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // 页面加载完成
            if (newProgress == 100) {
                // At 100 the bar is hidden. Any lower value, as when a new page starts loading,
                // makes it visible again.
                progressbar.setVisibility(View.GONE);
            } else {
                // 隐藏状态 变为显示状态
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        /**
         * Older engines call different openFileChooser signatures. All three store the single-file
         * callback and ignore the accept type and capture hints.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
            Log.i("test", "openFileChooser 1");
            mUploadMessage = uploadMessage;
            choosePicture();
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            Log.i("test", "openFileChooser 2");
            mUploadMessage = uploadFile;
            choosePicture();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            Log.i("test", "openFileChooser 3");
            mUploadMessage = uploadMsg;
            choosePicture();
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
            // Returning true tells the engine that this class will answer the callback. It is
            // answered later in onActivityResult or onResume.
            mUploadMessages = filePathCallback;
            choosePicture();
            return true;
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
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    /**
     * Downloads are not handled in the web view. The URL is handed to any activity that can view
     * it. With no such activity, startActivity throws ActivityNotFoundException.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }
    }


    @Override
    public void onDestroy() {
        // myWebView is null when the activity was finished for missing parameters.
        if (myWebView != null) {
            myWebView.destroy();
        }
        super.onDestroy();

    }

    private void processAfterScan(String data) {
        // Passes the scanned text to the page's J2J.onQrcodeScanSuccessed.
        myWebView.loadUrl("javascript:J2J.onQrcodeScanSuccessed('" + data + "')");
    }

    /**
     * Extends the bridge client so that bridge traffic is still handled by the superclass, and
     * adds asset substitution for requests.
     */
    private class CustomWebviewClient extends J2JBridgeWebViewClient {

        public CustomWebviewClient(BridgeWebView webView) {
            super(webView);
        }

        public CustomWebviewClient(Context context, BridgeWebView webView) {
            super(context, webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Delegating is required: the superclass recognises the bridge's own URL scheme here.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Older callback. For each resMap value found anywhere in the full URL, it serves
            // assets/local/<value> as JavaScript, whatever the extension. A later match replaces
            // an earlier one, and a failed asset open keeps the previous response.
            WebResourceResponse webResourceResponse = null;
            if (Build.VERSION.SDK_INT >= 11) {
                webResourceResponse = super.shouldInterceptRequest(webView, url);
                for (String key : resMap.keySet()) {

                    // Prints every map entry on every request.
                    System.out.println("key= " + key + " and value= " + resMap.get(key));
                    if (url.contains(resMap.get(key))) {
                        try {
                            webResourceResponse = new WebResourceResponse("application/x-javascript", "UTF-8",
                                    getActivity().getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return webResourceResponse;
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Newer callback. It matches against the URL path only, without the query, and uses
            // getFileType to choose between JavaScript and CSS. A path with any other type keeps
            // the superclass response, and an empty resMap leaves it unchanged.
            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, request);
            String url = request.getUrl().getPath();
            String type = getFileType(url);
            Log.i("xyf", "------" + request.getUrl().getPath() + "-type-----" + type);
            String urlString = request.getUrl().getPath();
            for (String key : resMap.keySet()) {
                if (type.equals(MIME_MapTable[0][1])) {
                    if (urlString.contains(resMap.get(key))) {
                        try {
                            webResourceResponse = new WebResourceResponse("application/x-javascript", "UTF-8",
                                    getActivity().getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type.equals(MIME_MapTable[1][1])) {
                    if (urlString.contains(resMap.get(key))) {
                        try {
                            webResourceResponse = new WebResourceResponse("text/css", "UTF-8",
                                    getActivity().getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return webResourceResponse;
        }
    }

    /**
     * Static, so it is shared by every instance. Keys are only iterated. Each value is both a
     * substring searched for in request URLs and a file name under the assets' local/ folder.
     */
    static HashMap<String, String> resMap = new HashMap<String, String>();


}

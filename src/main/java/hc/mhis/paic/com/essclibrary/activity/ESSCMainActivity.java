/*
 * Hosts a WebView that loads the page URL handed to start and bridges it to native features.
 * Native-to-page calls go out through evaluateJavascript or "javascript:" URLs that call Hybrid
 * functions for back handling, scan results and face results. Page-to-native calls arrive through
 * the @JavascriptInterface methods registered under the name "Native". The host's ESSCCallBack
 * sits in a static field set by start, and it receives results, scene types and a close action.
 * The page is loaded once in onStart, after baseInit has built the views.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;
import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.utils.ScreenUtil;

import java.util.Map;

public class ESSCMainActivity extends ESSCBaseActivity implements PayCallBack, PingAnFaceLitener {


    private RelativeLayout title;
    private ImageView mIvBack;
    private TextView mtvTitle;
    private TextView mtvScan;
    private ProgressBar progressBar;
    private WebView webView;
    private String url;
    /**
     * Static, so start can set it before the activity exists. It is shared by every instance and
     * outlives the activity.
     */
    private static ESSCCallBack esscCallBackL;
    /**
     * Ensures the page loads only on the first onStart. Coming back from the scan or face screens
     * runs onStart again and must not reload the page.
     */
    private boolean isFirst = true;
    /**
     * Created during construction on the main thread, so runnables posted from JS bridge threads
     * run on the UI thread.
     */
    Handler handler = new Handler();

    // 先交给js处理返回，js未处理时再由webview回退或关闭SDK
    private void canGoBack() {
        // evaluateJavascript exists only from KITKAT. Older devices skip the page check and close
        // the SDK directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("Hybrid.nativTojsbackWithClose()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The callback receives the JSON-encoded return value. Only the exact string
                    // "true" means the page handled back; anything else, such as "null" when
                    // nothing is returned, falls through to canBack.
                    if (!s.equals("true")) {
                        canBack();
                    }
                }

            });
        } else {
            closeSDKBack();
        }
    }

    /**
     * webview 可以回退就回退，不可以回退就销毁
     */
    private void canBack() {
        if (webView.canGoBack()) {
            webView.goBack();//返回上个页面
        } else {
            // The root page is destroyed here before the close action, so this path ends the
            // session.
            webView.destroy();
            closeSDKBack();
        }
    }


    private void closeSDKBack() {
        if (esscCallBackL != null) {
            // The same fixed JSON goes to the host from the back key, the back icon and
            // h5closeSDK.
            esscCallBackL.onResult("{\"actionType\":\"111\"}");

        }
        EsscSDK.getInstance().closeSDK();

    }


    private void initView() {

        webView = (WebView) findViewById(R.id.essc_web_content);
        title = (RelativeLayout) findViewById(R.id.rl_toolbar);
        mtvScan = (TextView) findViewById(R.id.tv_scan);
        mtvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The colour fields come from ESSCBaseActivity. An empty value keeps the layout's default
        // styling.
        if (!TextUtils.isEmpty(mTitleColor)) {
            setTitleandStateColor(title);
        }
        if (!TextUtils.isEmpty(mTextColor)) {
            setTextsColor(mtvScan, mtvTitle);
        }
        if (!TextUtils.isEmpty(mBackIconColor)) {
            setBackIconColor(mIvBack, R.mipmap.essc_iv_close);//默认是关闭界面
        }

        WebSettings settings = webView.getSettings();
        // Remote inspection of the page is turned on only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            settings.setDomStorageEnabled(true);
        }
        //自定义 settings
        //自适应屏幕大小
        settings.setUseWideViewPort(true);
        //设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持js
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        }


        // 只允许图片等被动内容http https混合，不允许http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The marker is appended with no separator to the default user agent, so the page can tell
        // it runs inside this client.
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + "JinbaoxinClient");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Exposes every @JavascriptInterface method of this activity to the page as window.Native.
        // Those methods run on a WebView bridge thread, not the UI thread.
        webView.addJavascriptInterface(this, "Native"); //为js注册native方法
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.e("url", url);
                // After each load the page's own title replaces the toolbar text. An empty title
                // leaves the previous text.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mtvTitle.setText(title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                progressBar.setProgress(i);
                // The bar is hidden once progress passes 90. Nothing sets it visible again, so
                // later loads show no bar.
                if (i > 90) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, i);
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canGoBack();

            }
        });

        mtvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result comes back through onActivityResult under request code 1.
                EsscSDK.getInstance().startScanCode(ESSCMainActivity.this);
            }
        });

        //设置相关的监听
        EsscSDK.getInstance().setmPayCallBack(ESSCMainActivity.this);


    }

    /**
     * Stores the callback before launching, so it is already set when the activity's bridge
     * methods run.
     */
    public static void start(Context context, String url, ESSCCallBack messcCallBackL) {
        esscCallBackL = messcCallBackL;
        Intent intent = new Intent(context, ESSCMainActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_main;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // Registers this activity with EsscSDK under the tag "ess".
        EsscSDK.addDestoryActivity(this, "ess");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to canGoBack, and super is not called, so the default back action never
        // finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            canGoBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                //获得返回的扫码结果 调用js的方法
                String scanresult = data.getStringExtra("scanresult");
                LogUtils.e("scan", scanresult);
                // The extra is spliced in unquoted, so it must already be a JavaScript or JSON
                // literal. A null extra becomes the JS literal null.
                webView.loadUrl("javascript:Hybrid.nativTojsScanWithJson(" + scanresult + ")");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Timers are paused in onPause and resumed here. Both calls act on all WebViews in the
            // process, not just this one.
            webView.resumeTimers();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            webView.loadUrl(url);
        }
    }

    /**
     * Timers are resumed first so the process-wide pause from onPause does not outlive this
     * WebView. The view is detached from its parent before it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.resumeTimers();
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        // Drops runnables that bridge methods posted, so they cannot touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Clears the pay callback that initView registered with EsscSDK.
        EsscSDK.getInstance().setmPayCallBack(null);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //获取intent中的url
        url = intent.getStringExtra("url");
        // A new URL replaces the current page only when it is non-empty and EsscSDK reports the
        // main thread. Otherwise the page is unchanged, though the field still takes the new
        // value.
        if (!TextUtils.isEmpty(url) && EsscSDK.getInstance().isMainThread()) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }


    /**
     * Serialises the face result with fastjson and passes it as a literal argument to
     * Hybrid.nativTojsParamWithJson.
     */
    @Override
    public void onResult(CheckPhotoReultBean resultBean) {
        //把人脸识别结果以json传给js
        webView.loadUrl("javascript:Hybrid.nativTojsParamWithJson(" + JSONObject.toJSONString(resultBean) + ")");
    }

    /**
     * js触发时传入人脸识别参数的json
     */

    @JavascriptInterface
    public void callPingAnFaceSDK(String json) {
        // Empty input shows a toast and starts nothing.
        if (TextUtils.isEmpty(json)) {
            Toast.makeText(ESSCMainActivity.this, "人脸识别唤起失败", Toast.LENGTH_LONG).show();
            return;
        }

        // The same JSON is parsed twice, once as a Map to read the "X-TOKEN" key by its literal
        // name and once into the bean. For example, {"faceType":4,"X-TOKEN":"t"} yields a bean
        // with busiType "04" and token "t".
        Map jsonMap = JSONObject.parseObject(json, Map.class);//用map把token解出来
        CheckPhotoBean bean = JSONObject.parseObject(json, CheckPhotoBean.class);
        // A faceType of 4 forces busiType to "04", overriding any busiType in the JSON.
        if (bean.getFaceType() == 4) {
            LogUtils.e("face", "养老认证");
            bean.setBusiType("04");
        }
        // A missing key sets the token to null. A non-string value makes the cast throw.
        bean.setToken((String) jsonMap.get("X-TOKEN"));
        // This activity is both the context and the listener, so the result comes back through
        // onResult.
        EsscSDK.getInstance().startPaFace(ESSCMainActivity.this, bean, ESSCMainActivity.this);

    }

    @JavascriptInterface
    public void callPingAnFaceSDKLiveAuth(String json) {

        // Uses the same parsing, faceType rule and token handling as callPingAnFaceSDK, and
        // differs only in its log tag.
        if (TextUtils.isEmpty(json)) {
            Toast.makeText(ESSCMainActivity.this, "人脸识别唤起失败", Toast.LENGTH_LONG).show();
            return;
        }
        Map jsonMap = JSONObject.parseObject(json, Map.class);
        CheckPhotoBean bean = JSONObject.parseObject(json, CheckPhotoBean.class);
        if (bean.getFaceType() == 4) {
            LogUtils.e("live", "养老认证");
            bean.setBusiType("04");
        }
        bean.setToken((String) jsonMap.get("X-TOKEN"));

        EsscSDK.getInstance().startPaFace(ESSCMainActivity.this, bean, ESSCMainActivity.this);

    }

    @JavascriptInterface
    public void callScanCodeSDK() {
        // Called from the bridge thread. The result still comes back through onActivityResult.
        EsscSDK.getInstance().startScanCode(ESSCMainActivity.this);
    }

    @JavascriptInterface
    public void callSceneTypeToNativeJsonStr(String sceneType) {
        if (esscCallBackL != null) {
            // The page's scene type reaches the host unchanged. With no callback it is dropped.
            esscCallBackL.onSceneResult(sceneType);
        }
    }


    /**
     * 接受js返回的结果
     *
     * @param resultstr 透传给回调的结果字符串
     */
    @JavascriptInterface
    public void jsCallToNativeWithDict(String resultstr) {
        if (esscCallBackL != null) {
            // The page's result string is forwarded to the host as is. With no callback it is
            // dropped.
            esscCallBackL.onResult(resultstr);
        }
    }

    @JavascriptInterface
    public void h5closeSDK() {
        // Closes from the page without the back-history check and without destroying the WebView,
        // unlike canBack.
        closeSDKBack();
    }

    @JavascriptInterface
    public void setNativeScan(final boolean isTrue) {
        // Views may only change on the UI thread, so the bridge call is posted to the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isTrue) {
                    mtvScan.setVisibility(View.VISIBLE);
                } else {
                    mtvScan.setVisibility(View.GONE);
                }

            }
        });

    }

    @JavascriptInterface
    public void setNativeTitle(final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title)) {
                    mtvTitle.setText(title);
                }
            }
        });
    }

    @JavascriptInterface
    public void setScreenBrightandDark(final String param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The raw string goes to ScreenUtil unparsed.
                ScreenUtil.setActivityBrightness(param, ESSCMainActivity.this);
            }
        });
    }

    @JavascriptInterface
    public void setBackIconWithCloseImage(final boolean isClose) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // isClose chooses the close icon or the back arrow. Each icon is tinted when
                // mBackIconColor is set and shown untinted otherwise.
                if (isClose) {
                    if (!TextUtils.isEmpty(mBackIconColor)) {
                        setBackIconColor(mIvBack, R.mipmap.essc_iv_close);
                    } else {
                        mIvBack.setImageResource(R.mipmap.essc_iv_close);
                    }
                } else {
                    if (!TextUtils.isEmpty(mBackIconColor)) {
                        setBackIconColor(mIvBack, R.mipmap.essc_iv_back);
                    } else {
                        mIvBack.setImageResource(R.mipmap.essc_iv_back);
                    }
                }
            }
        });

    }


}

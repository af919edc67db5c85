/*
 * Shows one of two agreement pages in a WebView, chosen by the intent's type extra. onCreate runs
 * initView, initData and initEvent in that order: initData reads the type and sets the action-bar
 * title, and initEvent loads the matching page from the base URL. When a load fails, the page body
 * is replaced with an error text through a javascript: URL.
 */
package com.neusoft.gopayyt.ecard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * desc:电子居民健康卡协议&授权使用协议
 */
public class EcardAgreementsActivity extends SiActivity{

    private WebView webView;
    /**
     * 1 selects the first title and the .htm page, and 2 selects the second title and the .html
     * page; any other value gives an empty title and loads nothing.
     */
    private int type=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreements);

        // The order matters because initEvent needs webView from initView and type from initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView= (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        getIntentData();
        String title="";
        if(type==1){
            title=getResources().getString(R.string.ecard_agree_title1);
        } else if(type==2){
            title=getResources().getString(R.string.ecard_agree_title2);
        }
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        }, title);
    }

    @Override
    protected void initEvent() {
        if(type==1){
            loadingWeb(webView, HttpHelper.loadBaseHttpUrl(this)+ "/license/ecardlicense.htm");
        } else if(type==2){
            loadingWeb(webView, HttpHelper.loadBaseHttpUrl(this)+"/license/ecardlicense.html");
        }
    }

    /**
     * desc:获取传递信息
     */
    private void getIntentData() {
        Intent intent=getIntent();
        if(intent==null){
            finish();
        }
        // A missing extra falls back to 1.
        type=intent.getIntExtra("type",1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(WebView view, String url) {
        WebSettings webSettings = view.getSettings();
        // JavaScript has to stay enabled because the error handler injects its message through a
        // javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setDefaultTextEncodingName("UTF-8");
        view.setWebViewClient(new WebViewClientLoader());
        view.loadUrl(url);
    }

    class WebViewClientLoader extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The message sits inside double quotes in a javascript: URL that assigns
            // document.body.innerHTML, so it must not contain an unescaped double quote.
            String errorHtml = "javascript:document.body.innerHTML=\"";
            errorHtml = errorHtml + "数据读取错误!";
            errorHtml = errorHtml + "\"";

            view.loadUrl(errorHtml);
        }

        public void onPageFinished(WebView view, String url) {
        }
    }
}

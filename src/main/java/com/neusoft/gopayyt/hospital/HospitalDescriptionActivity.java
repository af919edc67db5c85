/*
 * Shows a hospital's introduction page: the hospital id from the launching intent is put into a
 * URL path, prefixed with HttpHelper's base URL, and loaded in a WebView. Load errors replace the
 * page body with an error message.
 */
package com.neusoft.gopayyt.hospital;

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
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 医院简介
 */
public class HospitalDescriptionActivity extends SiActivity {

    private WebView webViewDetail;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_child);

        // Order matters: initView finds the WebView that initEvent loads into, and initData reads
        // the id that initEvent checks.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webViewDetail = (WebView)findViewById(R.id.webViewDetail);
    }

    @Override
    protected void initData() {
        getIntentData();

        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_hospital_shortcut4));
    }

    @Override
    protected void initEvent() {
        // finish() in getIntentData does not stop onCreate, so this check keeps an empty id out of
        // the URL; id is also null when there was no intent.
        if(StrUtil.isEmpty(id)){
            return;
        }
        getContent(id);
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if(intent == null) return;

        id = intent.getStringExtra("HospitalId");
        if(StrUtil.isEmpty(id)){
            finish();
        }
    }

    private void getContent(String id){
        String urlFormat = "/hospital/v1.0/get/introduction/{hosid}.action";
        // For id "1001" the path becomes "/hospital/v1.0/get/introduction/1001.action".
        String urlPath = urlFormat.replace("{hosid}", id);
        String url = HttpHelper.loadBaseHttpUrl(this) + urlPath;
        loadingWeb(webViewDetail, url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(WebView webView, String url) {
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode zooms the page out to fit the screen width on load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        //设置WebView是否支持变焦
        webSettings.setSupportZoom(true);
        // JavaScript is also what lets the javascript: URL in onReceivedError rewrite the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webView.setWebViewClient(new customWebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Only load errors get handling; the start and finish callbacks do nothing.
     */
    class customWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Runs script in the current page to swap its whole body for the error text.
            String errorHtml = "javascript:document.body.innerHTML=\""
                    + "数据读取错误!" + "\"";
            view.loadUrl(errorHtml);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}

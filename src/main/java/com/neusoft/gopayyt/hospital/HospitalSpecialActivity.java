/*
 * Shows a hospital's special-departments page in a WebView. initData reads the hospital id from
 * the "HospitalId" intent extra and sets the title bar. initEvent then substitutes the id into a
 * fixed path, appends it to the base HTTP URL and loads the result. If the page fails to load, its
 * body is replaced with an error message.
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
 * 医院特色科室
 */
public class HospitalSpecialActivity extends SiActivity {
    /**
     * Hospital id from the intent, used as the {hosid} path segment.
     */
    private String id;
    private WebView webViewDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_child);

        // initView must run first so webViewDetail exists, and initData must run before initEvent
        // so id is set when getContent runs.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webViewDetail = findViewById(R.id.webViewDetail);
    }
    @Override
    protected void initData() {
        getIntentData();

        View.OnClickListener onClickBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), onClickBackListener, getResources().getString(R.string.activity_hospital_shortcut3));

    }

    @Override
    protected void initEvent() {
        getContent(id);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        id = intent.getStringExtra("HospitalId");
        // A null or empty id closes the screen.
        if (StrUtil.isEmpty(id)) {
            finish();
        }
    }

    private void getContent(String id) {
        // For id "123" the loaded URL is the base URL followed by
        // "/hospital/v1.0/get/specialdept/123.action".
        String desUrl = "/hospital/v1.0/get/specialdept/{hosid}.action";
        String baseUrl = HttpHelper.loadBaseHttpUrl(HospitalSpecialActivity.this);
        loadingWeb(webViewDetail, baseUrl + desUrl.replace("{hosid}", id));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(WebView webView, String url) {
        // 页面缩放设置
        WebSettings setting = webView.getSettings();
        // Wide viewport plus overview mode fits the page to the screen width, and the next two
        // lines let the user pinch to zoom.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);

        // JavaScript is also needed for the error fallback, which runs a javascript: URL.
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");

        // Setting a client keeps links that are followed inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new customWebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Only load errors are handled; the page start and finish hooks do nothing.
     */
    class customWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the page body with a fixed error message by running a javascript: URL in
            // the same view.
            view.loadUrl("javascript:document.body.innerHTML=\"" + "数据读取错误!" + "\"");
        }
    }
}

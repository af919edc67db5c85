/*
 * Shows a promotion page in a WebView. onCreate sets the layout, then initView finds the WebView
 * and initData installs a title-and-back action bar. initData then loads the URL from the
 * "AdContentUrl" extra; initEvent does nothing. initView must run before initData, which hands
 * that WebView to loadingWeb.
 */
package com.neusoft.gopayyt.store.promotion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

public class AdContentActivity extends SiActivity {
    private WebView webViewAdDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_content);

        initView();
        initData();
        initEvent();

    }
    @Override
    protected void initView() {
        webViewAdDetail = (WebView) findViewById(R.id.webViewAdDetail);
    }

    @Override
    protected void initData() {
        // The action bar's back button simply finishes the activity.
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.promotion_ad_title));
        Intent intent = getIntent();
        String adContentUrl = intent.getStringExtra("AdContentUrl");
        // Only null is rejected: a missing extra closes the screen at once, while an empty string
        // still goes to loadingWeb.
        if (adContentUrl != null) {
            loadingWeb(webViewAdDetail, adContentUrl);
        } else {
            finish();
        }
    }

    @Override
    protected void initEvent() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(WebView webview, String urlstr) {
        WebSettings webSettings = webview.getSettings();
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // out to fit the screen. Built-in zoom allows pinch scaling, and UTF-8 is used when the
        // page declares no encoding.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);// 允许手势缩放
        webSettings.setSupportZoom(true);// 设置支持缩放
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webview.loadUrl(urlstr);
    }
}

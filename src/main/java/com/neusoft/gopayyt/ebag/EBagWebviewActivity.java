package com.neusoft.gopayyt.ebag;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 电子钱包网页：开通电子钱包（0）、油区开餐（1）、钱包信息/二维码（2）
 * HOME_PAGE_HTML 为开通接口返回的页面内容，或开餐服务的网址
 */
public class EBagWebviewActivity extends SiActivity {

    /**
     * Intent extra key for the page, which is either an http(s) address or HTML markup.
     */
    public static final String HOME_PAGE = "HOME_PAGE_HTML";

    /**
     * Intent extra key for an int that picks the title. Values 1 and 2 have their own titles; any
     * other value, or a missing extra, gives the opening title.
     */
    public static final String HOME_PAGE_TITLE = "HOME_PAGE_TITLE";

    private WebView webView;

    private ProgressBar progressBar;

    // 页面内容或网址
    private String homeHtml;

    // 标题类型
    private int titleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebag_webview);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webViewEBag);
        progressBar = (ProgressBar) findViewById(R.id.progressBarEBag);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            homeHtml = intent.getStringExtra(HOME_PAGE);
            titleType = intent.getIntExtra(HOME_PAGE_TITLE, 0);
        }

        String title;
        switch (titleType) {
            case 1:
                title = getString(R.string.scr1_ebag_web_title_dining);
                break;
            case 2:
                title = getString(R.string.scr1_ebag_web_title_info);
                break;
            default:
                title = getString(R.string.scr1_ebag_web_title_open);
                break;
        }
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, title);

        // Without a page there is nothing to show, so the screen reports a network error and
        // closes before loading anything.
        if (StrUtil.isEmpty(homeHtml)) {
            Toast.makeText(this, getString(R.string.error_network_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        loadingWeb(homeHtml);
    }

    @Override
    protected void initEvent() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(String page) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面内跳转仍在本页面打开
                view.loadUrl(url);
                // Loading the address in this view and returning true keeps every link inside the
                // screen rather than an outside browser.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar follows load progress from 0 to 100 and is hidden again in
                // onPageFinished.
                progressBar.setProgress(newProgress);
            }
        });

        String lower = page.trim().toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // 开餐服务传入的是网址
            webView.loadUrl(page.trim());
        } else {
            // 开通钱包接口返回的是页面内容（含自动提交的表单）
            webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web history; only when none is left does it leave the
        // screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stops any load and destroys the WebView with the screen.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}

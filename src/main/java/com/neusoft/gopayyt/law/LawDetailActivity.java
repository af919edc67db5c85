/*
 * Shows one legal policy passed in the intent as a SiPoliciesDto: its title and publish date go
 * into text views, and its body is loaded into a WebView from a server URL built from the policy
 * id. The base URL comes from HttpHelper and the id is substituted into a fixed path. If loading
 * fails, the page body is overwritten through JavaScript with an error message.
 */
package com.neusoft.gopayyt.law;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.law.data.SiPoliciesDto;

/**
 * 法律政策详情
 */
public class LawDetailActivity extends SiActivity {

    // 文章标题栏
    private RelativeLayout layoutTitle;
    // 文章标题
    private TextView textViewName;
    // 文章日期
    private TextView textViewDate;
    // 文章详明
    private WebView webViewDetail;

    private SiPoliciesDto siPoliciesDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_detail);

        // Views must be found before initData writes into them, and initEvent runs last because it
        // needs the DTO read in initData.
        initView();
        initData();
        initEvent();

    }

    @Override
    protected void initView() {
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        webViewDetail = (WebView) findViewById(R.id.webViewDetail);
    }

    @Override
    protected void initData() {
        // 取出数据
        getIntentData();
        // 初始化动作条
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.law_detail_title));

        // 没有数据时页面已关闭
        if (siPoliciesDto == null) {
            return;
        }

        textViewName.setText(siPoliciesDto.getTitle());
        // Formats the publish date as year, month and day joined by Chinese unit characters.
        textViewDate.setText(DateUtil.getStringByFormat(siPoliciesDto.getPublishDate(), "yyyy年MM月dd日"));
        layoutTitle.setVisibility(View.GONE);

    }

    @Override
    protected void initEvent() {
        if (siPoliciesDto == null) {
            return;
        }
        // 加载政策详情页面
        getContent(String.valueOf(siPoliciesDto.getId()));
    }

    /**
     * 取出数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // A missing intent leaves the DTO null without finishing; a missing extra calls finish,
        // but onCreate keeps running, hence the null checks in initData and initEvent.
        if (intent == null) {
            return;
        }
        siPoliciesDto = (SiPoliciesDto) intent.getSerializableExtra("SiPoliciesDto");
        if (siPoliciesDto == null) {
            finish();
        }
    }

    /**
     * 加载详明web页面
     */
    private void getContent(String siPoliciesId) {
        // 接口路径
        String httpHead = "/policies/v1.0/getcotent/{id}.action";
        // 得到地址
        String httpUrl = HttpHelper.loadBaseHttpUrl(LawDetailActivity.this);
        // For id 42 the appended path is "/policies/v1.0/getcotent/42.action".
        httpUrl += httpHead.replace("{id}", siPoliciesId);
        // WebView加载页面地址
        loadingWeb(webViewDetail, httpUrl);
    }

    /**
     * WebView加载页面地址
     *
     * @param webView     加载的WebView
     * @param stringUtl   页面地址
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(WebView webView, String stringUtl) {
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode lays the page out at full width and zooms out to fit
        // the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient keeps link navigation inside this WebView and supplies the error
        // handler below.
        webView.setWebViewClient(new customWebViewClient());
        webView.loadUrl(stringUtl);

    }

    /**
     * 绑定WebView设置
     */
    class customWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 页面开始加载
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Relies on JavaScript being enabled in loadingWeb; the javascript: URL replaces the
            // whole body with the message.
            view.loadUrl("javascript:document.body.innerHTML=\"" + "数据读取错误!" + "\"");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 页面加载完成
        }
    }

    /**
     * Scales dp by screen density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    private static float dp2px(Context context, float dip){
        float v = context.getResources().getDisplayMetrics().density;
        return dip * v;
    }
}

/*
 * Shows an advertisement's web page in a WebView, taking the page address and an optional title
 * from the starting intent. onCreate runs initView, initData and initEvent in that order, and the
 * order matters because initData loads the page into the WebView that initView looks up. When no
 * title is given, a string resource is used instead. When no address is given, the activity closes
 * at once.
 */
package com.neusoft.gopayyt.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 广告内容显示网页视图<br>
 */

public class AdContentActivity extends SiActivity {
    private String title;
    private String url;
    private WebView webViewAdDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_content);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化子控件
     */
    @Override
    protected void initView() {
        webViewAdDetail = (WebView) findViewById(R.id.webViewAdDetail);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Fills title and url from the intent. If the intent is null, both stay null and the
        // fallbacks below apply.
        getIntentData();
        if (StrUtil.isEmpty(title)) {
            title = getString(R.string.ad_detail_title);
        }
        // The back button in the action bar simply finishes this activity.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdContentActivity.this.finish();
                    }
                }, title);
        url = getIntent().getStringExtra("AdContentUrl");
        // An empty or missing address closes the screen rather than showing a blank page.
        if (!StrUtil.isEmpty(url)) {
            loadingWeb(webViewAdDetail, url);
        }else{
            finish();
        }
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        title = intent.getStringExtra("title");
        url = getIntent().getStringExtra("AdContentUrl");
    }

    /**
     * 配置WebView并加载页面
     */
    @SuppressLint("SetJavaScriptEnabled") private void loadingWeb(WebView webView, String url) {
        // 设置属性
        WebSettings webSetting = webView.getSettings();
        // A wide viewport with overview mode lays the page out at its own width, then scales it
        // down so the whole width fits the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // Built-in zoom controls only work when zoom support is also turned on in the next line.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setJavaScriptEnabled(true);
        // The default encoding applies only to pages that do not declare their own charset.
        webSetting.setDefaultTextEncodingName("UTF-8");
        // 加载页面
        webView.loadUrl(url);
    }

    /**
     * 事件监听
     */
    @Override
    protected void initEvent() {
    }
}

/*
 * Shows a fixed agreement web page in a WebView, under an action bar with a title and a back
 * button. onCreate inflates the layout, initView finds the WebView, initData sets up the action
 * bar, and initEvent builds the page URL and loads it. Closing the screen always hands RESULT_OK
 * back to a caller that started it for a result.
 */
package com.neusoft.gopayyt.ebag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

public class EBagAgreementActivity  extends SiActivity{

    private WebView webViewAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_agreement);

        // The order matters: initView must find the WebView before initEvent loads the page into
        // it.
        initView();
        initData();
        initEvent();

    }

    @Override
    protected void initView() {
        webViewAgreement = (WebView) findViewById(R.id.webViewAgreement);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EBagAgreementActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.ebag_main_rule_title));
    }

    @Override
    protected void initEvent() {
        getAgreement();
    }
    @Override
    public void finish() {
        // This is set before super.finish() so the result reaches the caller; the back button's
        // onBackPressed also ends up here.
        setResult(RESULT_OK);
        super.finish();
    }

    private void getAgreement(){
        // The page is served from the same base HTTP URL that HttpHelper supplies for the rest of
        // the app, plus a fixed path.
        String url = HttpHelper.loadBaseHttpUrl(EBagAgreementActivity.this) + "/license/icbc/ICBCAgreement0107.html";
        loadingWeb(webViewAgreement, url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void loadingWeb(WebView webView, String url) {
        WebSettings webSettings = webView.getSettings();
        // Scripts in the loaded page can run; the matching lint warning is suppressed on this
        // method.
        webSettings.setJavaScriptEnabled(true);
        // setTextSize is deprecated, which is why deprecation warnings are suppressed on this
        // method.
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.loadUrl(url);
    }
}

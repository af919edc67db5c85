/*
 * Shows an agreement web page inside an activity. onCreate sets the layout, then initView finds
 * the WebView, and initData builds a title-and-back action bar whose back button calls
 * onBackPressed. initEvent then builds the page URL from a string resource and loads it into the
 * WebView. Closing the page always reports RESULT_OK to the caller.
 */
package com.neusoft.gopayyt.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 用户协议页面
 */
public class UserAgreementActivity extends SiActivity {
	// 定义成员变量
	private WebView webViewAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initView, because findViewById finds nothing until the layout is
		// set.
		setContentView(R.layout.activity_user_agreement);
		// 绑定视图
		this.initView();
		// 初始化数据
		this.initData();
		// 初始化事件
		this.initEvent();
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		webViewAgreement = (WebView) this.findViewById(R.id.webViewAgreement);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 退出页面
						onBackPressed();
					}
				}, this.getResources().getString(R.string.activity_agreement_title));
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {
		// 读取协议
		getAgreement();
	}

	/**
	 * 退出页面
	 */
	@Override
	public void finish() {
		// 回传ok信息
		setResult(Activity.RESULT_OK);
		// The result is set first so the caller gets OK whichever way the page is closed.
		super.finish();
	}

	private void getAgreement() {
		// 协议页面地址
		String httpUrl = getString(R.string.core_http_url_web) + "/person/view/fuwu/view/yt_privacy.html";

		this.loadingWeb(webViewAgreement, httpUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadingWeb(WebView web, String url) {
		WebSettings webSettings = web.getSettings();
		// The SuppressLint annotation above silences the lint warning this line triggers.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		// UTF-8 is used for pages that don't declare their own encoding.
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 加载url
		web.loadUrl(url);
	}

}

/*
 * Shows a drug's basic facts from intent extras and loads its specification page into a WebView.
 * getIntentData needs a "DrugItemID" extra before it reads anything else. The serializable "data"
 * ProductSimpleEntity supplies the name, spec, category and product id, and the brand and image
 * come from separate extras. getSpec builds the page address from the store base URL and the
 * product id, and loadingWeb sets up the WebView and loads it. If the page fails to load, its body
 * is replaced with an error message.
 */
package com.neusoft.gopayyt.store.drugdetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.drugdetail.data.ProductSimpleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 药品说明
 */
public class DrugInstructionsActivity extends SiActivity {

	private ImageView imageViewDrugInstructions;
	private TextView textViewDrugName;
	private TextView textViewDrugCompany;
	private TextView textViewDrugType;
	private TextView textViewDrugSpec;

	private WebView webViewDrugInstructions;

	private String DrugItemID;
	private String drugDetailName;
	private ProductSimpleEntity drugDetatilData;
	/**
	 * A placeholder is shown while the image loads, the error image is used for an empty URL or a
	 * failure, images are cached on disk only, and EXIF orientation is applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.drug_image_default).showImageForEmptyUri(R.drawable.drug_image_error)
			.showImageOnFail(R.drawable.drug_image_error).cacheInMemory(false).cacheOnDisk(true)
			.considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_druginstructions);
		// initView must run before initData, because getIntentData writes straight into the views
		// found there.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		imageViewDrugInstructions = (ImageView) findViewById(R.id.imageViewDrugInstructions);
		textViewDrugName = (TextView) findViewById(R.id.textViewDrugName);
		textViewDrugCompany = (TextView) findViewById(R.id.textViewDrugCompany);
		textViewDrugType = (TextView) findViewById(R.id.textViewDrugType);
		textViewDrugSpec = (TextView) findViewById(R.id.textViewDrugSpec);
	
		webViewDrugInstructions = (WebView) findViewById(R.id.webViewDrugInstructions);
	}

	@Override
	protected void initData() {
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back just closes the screen; no result is set.
				finish();
			}
		}, getResources().getString(R.string.activity_drugdetail_instructions));
	}

	@Override
	protected void initEvent() {

	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		// With no intent, or no "DrugItemID", the method returns early, so the views stay blank
		// and no page is loaded.
		if (intent == null) {
			return;
		}
		DrugItemID = intent.getStringExtra("DrugItemID");
		if (DrugItemID == null) {
			return;
		}
		// Whenever "DrugItemID" is present, the "data" extra is read as well.
		drugDetatilData = (ProductSimpleEntity) intent.getSerializableExtra("data");
		drugDetailName = drugDetatilData.getName();
		textViewDrugName.setText(drugDetatilData.getFullname());

		// Joins the specification value and the packing with a space, for example "10mg" and "24
		// tablets" give "10mg 24 tablets"; with only the packing the result starts with a space.
		String spec = "";
		if (StrUtil.isNotEmpty(drugDetatilData.getSpecification_value()))
			spec += drugDetatilData.getSpecification_value();
		if (StrUtil.isNotEmpty(drugDetatilData.getPacking()))
			spec += " " + drugDetatilData.getPacking();
		textViewDrugSpec.setText(spec);

		textViewDrugType.setText(StrUtil.isNotEmpty(drugDetatilData.getCategory_name())?drugDetatilData.getCategory_name():"");
		textViewDrugCompany.setText(intent.getStringExtra("DrugBrandName"));
		
		String srcImageUrl= intent.getStringExtra("DrugDetailImage");
		// The "DrugDetailImage" extra is turned into a full image URL before loading.
		String strImageUrl = HttpHelper.loadImageHttpUrlString(this, srcImageUrl);
		ImageLoader.getInstance().displayImage(strImageUrl, imageViewDrugInstructions, options);

		getSpec();
	}

	// 获取药品规格
	private void getSpec() {
		// For product id 123 this loads the store base URL followed by
		// "/merchandise/product/123/specification.ch".
		loadingWeb(webViewDrugInstructions, HttpHelper.loadStoreHttpUrl(this)
				+ "/merchandise/product/{productid}/specification.ch".replace("{productid}",
						String.valueOf(drugDetatilData.getProductid())));
	}

	/**
	 * 设置webview属性
	 * 
	 * @param webview
	 * @param url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadingWeb(WebView webview, String url) {
		WebSettings webSetting = webview.getSettings();
		// 这个属性和下面的setLoadWithOverviewMode方法配合使用会使得页面自适应手机屏幕
		webSetting.setUseWideViewPort(true);
		// 这个方法和上面的属性配合，可以使得网页加载进来的时候是满屏的，
		webSetting.setLoadWithOverviewMode(true);
		// Lets the user pinch-zoom the specification page.
		webSetting.setBuiltInZoomControls(true);
		webSetting.setSupportZoom(true);
		// JavaScript is also needed for the javascript: URL that onReceivedError loads.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultTextEncodingName("UTF-8");
		// The custom client is what routes load errors to onReceivedError; its start and finish
		// callbacks do nothing.
		webview.setWebViewClient(new drugWebViewClient());
		webview.loadUrl(url);
	}

	class drugWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		/**
		 * Wraps the message in double quotes so it becomes a JavaScript string literal assigned to
		 * the page body.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// 提醒用户数据读取错误
			view.loadUrl("javascript:document.body.innerHTML=" + "\"" + "数据读取错误!" + "\"");
		}

	}

	/**
	 * 获取药品规格retrofit接口
	 */
	interface FetchMoreDetail {
		/**
		 * 获取药品规格
		 * 
		 * @param productid
		 * @param callback
		 */
		@POST("/merchandise/product/{productid}/specification.ch")
		void getSpec(@Path("productid") String productid, NCallback<String> callback);
	}

}

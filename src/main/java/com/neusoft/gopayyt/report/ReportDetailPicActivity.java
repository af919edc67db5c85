/*
 * Shows one report image in a PhotoView. The image arrives as the ReportDetailExt string extra.
 * StrImageUtil.generateImage turns it into a local path named from "report_pic_" plus the
 * CurrentAid extra. That path is wrapped as a file URI and displayed by Universal Image Loader.
 * onCreate must call initView, initData and initEvent in that order, so the view, display options
 * and extras all exist before the display call.
 */
package com.neusoft.gopayyt.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bm.library.PhotoView;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.StrImageUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 
 * 图片显示
 *
 * 
 */
public class ReportDetailPicActivity extends SiActivity {

	private PhotoView photoView;

	private DisplayImageOptions options;

	private DrugLoadingDialog loadingDialog;

	private String currentAid = null;

	private String ext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail_pic);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		photoView = (PhotoView) findViewById(R.id.photoView);
		photoView.enable();
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getResources().getString(R.string.report_detail));

		// The same pic_empty drawable is used while loading, for an empty URI and on failure.
		// Memory and disk caching are off, so each display reads the file again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_empty)
				.showImageForEmptyUri(R.drawable.pic_empty)
				.showImageOnFail(R.drawable.pic_empty).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true).build();
	}

	@Override
	protected void initEvent() {
		// The dialog opens before the path is generated and is hidden right after displayImage is
		// called. displayImage only starts the load, so the image may still be loading when the
		// dialog disappears.
		if (loadingDialog != null) {
			if (!loadingDialog.isShow()) {
				loadingDialog.showLoading(null);
			}
		}

		// A missing or empty ext skips both generating the file and displaying it.
		if (StrUtil.isNotEmpty(ext)) {
			String path = StrImageUtil.generateImage(this, ext, "report_pic_"
					+ currentAid);
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(path), photoView,
					options);
		}

		if (loadingDialog != null) {
			if (loadingDialog.isShow()) {
				loadingDialog.hideLoading();
			}
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (null == intent) {
			finish();
		}
		currentAid = intent.getStringExtra("CurrentAid");
		ext = intent.getStringExtra("ReportDetailExt");
	}

}

/*
 * A full-screen pager of a drug's product images that opens at a chosen image. initData reads
 * "picList" and "startPos" and finishes if either is missing. initEvent builds one ImageView per
 * image from its large URL, where a tap closes the screen, and hands them to AdPagerAdapter before
 * jumping to startPos. Page changes come back through OnDrugPageChangeListener and update the
 * "current/total" counter.
 */
package com.neusoft.gopayyt.store.drugdetail;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.SiBaseActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.ui.view.autoscrollview.AutoScrollViewPager;
import com.neusoft.gopayyt.function.ads.AdPagerAdapter;
import com.neusoft.gopayyt.function.ads.OnDrugPageChangeListener;
import com.neusoft.gopayyt.function.drugdetail.data.ProductImageEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器界面
 */
public class PicScanActivity extends SiBaseActivity implements OnDrugPageChangeListener.PageChangeListener{
	// 图片翻页控件
	private AutoScrollViewPager viewPager;
	/**
	 * One view per image, in the same order as productImages; its size is the counter's total.
	 */
	private List<View> adViewList;
	
	private TextView textViewPager;

	private List<ProductImageEntity> productImages;

	/**
	 * -1 means the intent gave no start index, and initData treats that as invalid.
	 */
	private int startPos = -1;
	
	// 图片设置
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.drug_image_default)
			.showImageForEmptyUri(R.drawable.drug_image_error)
			.showImageOnFail(R.drawable.drug_image_error)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	
	private AdPagerAdapter adPagerAdapter;
	private OnDrugPageChangeListener pageChangeListener;

	@Override
	protected void initView() {
		super.initView();
		viewPager = (AutoScrollViewPager) this.findViewById(R.id.viewPager);
		textViewPager = (TextView) this.findViewById(R.id.textViewPager);
	}

	@Override
	protected void initData() {
		super.initData();

		startPos = getIntent().getIntExtra("startPos", -1);
		productImages = (List<ProductImageEntity>) getIntent().getSerializableExtra("picList");
		if (productImages == null || productImages.isEmpty() || startPos == -1) {
			finish();
			return;
		}

	}

	@Override
	protected void initEvent() {
		super.initEvent();
		initAds();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initAds() {
		adViewList = new ArrayList<View>();
		for (ProductImageEntity productImageEntity : productImages) {
			ImageView imageView = new ImageView(this);
			// Uses the large version of each image, turned into a full URL.
			String strImageUrl = HttpHelper.loadImageHttpUrlString(this, productImageEntity.getLarge());
			ImageLoader.getInstance().displayImage(strImageUrl,
					imageView, options);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			adViewList.add(imageView);
		}

		if (productImages != null && productImages.size() >0) {
			// With 3 images this first shows "1/3".
			textViewPager.setText("1/" + adViewList.size());
		} else {
			textViewPager.setVisibility(View.GONE);
		}
		adPagerAdapter = new AdPagerAdapter(adViewList);
		pageChangeListener = new OnDrugPageChangeListener();
		pageChangeListener.setPageChangeListener(this);
		viewPager.setAdapter(adPagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setSlideBorderMode(0);
		// false jumps straight to the start page without a slide animation.
		viewPager.setCurrentItem(startPos, false);
	}

	@Override
	protected int initLayout() {
		// Supplies the layout for the base activity to inflate.
		return R.layout.activity_pic_scan;
	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based, so the second of 3 pages shows "2/3".
		textViewPager.setText((position+1) + "/" + adViewList.size());
	}

}

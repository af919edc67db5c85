/*
 * A self-contained row view for one drug in an order: it inflates its own layout, shows the drug's
 * image, name and brand, and forwards taps to an optional listener. All values come in through the
 * constructor, which then runs init, and the class has no setters to change them afterwards.
 */
package com.neusoft.gopayyt.function.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderListDrugItem extends RelativeLayout {

	private Context context;
	private String name;
	private String brand;
	private String uri;
	private OnClickListener onClickListener;

	/** 变量 */
	private ImageView imageViewDrugItem;
	private TextView textViewDrugItemName;
	private TextView textViewDrugItemBrand;

	private View mView;
	private LayoutInflater inflater;
	/**
	 * Shows a default drawable while an image loads and an error drawable for an empty URI or a
	 * failed load; images are cached on disk only, not in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.drug_image_default)
			.showImageForEmptyUri(R.drawable.drug_image_error)
			.showImageOnFail(R.drawable.drug_image_error).cacheInMemory(false)
			.cacheOnDisk(true).considerExifParams(true).build();

	public OrderListDrugItem(Context context, String drugName,
			String brandName, String url, OnClickListener onClickListener) {
		super(context);
		this.context = context;
		this.name = drugName;
		this.brand = brandName;
		this.uri = url;
		this.onClickListener = onClickListener;
		// init must run after the fields are assigned because its steps read name, brand, uri and
		// onClickListener.
		init();
	}

	/**
	 * 初始化数据
	 * 
	 * */
	private void init() {
		// Order matters: initData and initEvent use the views that initView looks up and adds.
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化视图
	 * 
	 * */
	@SuppressLint("InflateParams")
	private void initView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_orderlist_item_drug, null);
		if (mView != null) {
			imageViewDrugItem = (ImageView) mView
					.findViewById(R.id.imageViewDrugItem);
			textViewDrugItemName = (TextView) mView
					.findViewById(R.id.textViewDrugItemName);
			textViewDrugItemBrand = (TextView) mView
					.findViewById(R.id.textViewDrugItemBrand);
			addView(mView);
		}
	}

	/** 初始化视图数据 */
	private void initData() {
		// The stored uri is turned into a full image URL by HttpHelper, and the image loader then
		// fetches it into the image view.
		ImageLoader
				.getInstance()
				.displayImage(
						HttpHelper.loadImageHttpUrlString(context, uri),
						imageViewDrugItem, options);
		textViewDrugItemName.setText(name);
		textViewDrugItemBrand.setText(brand);
	}

	/**
	 * 初始化事件
	 * 
	 * */
	private void initEvent() {
		if (onClickListener != null) {
			// The listener goes on the inflated child view, so taps are handled there rather than
			// by this layout itself.
			mView.setOnClickListener(onClickListener);
		}
	}
}

/*
 * Builds one row of a cart notice: a line of text with an optional leading icon. Each constructor
 * stores either a plain String or a styled SpannableStringBuilder and sets useTextType to pick
 * one. It then calls init, which inflates the row layout and fills in the text and icon.
 */
package com.neusoft.gopayyt.function.drugcart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * 
 * 区域自定义View 主要用于购物车中的信息提示
 * 
 * 
 */
public class DrugCartPromotionItem extends RelativeLayout {

	private LayoutInflater inflater;
	private Context context;
	private View mView;
	// 需要显示的一条文本
	private String text;
	// 一条复杂的文本
	private SpannableStringBuilder textBuilder;
	// 1 表示是复杂文本格式 0表示 普通文本格式
	private int useTextType = 0;
	/**
	 * -1 means no icon; any other value is used as a drawable resource id.
	 */
	private int imageId = -1;
	private TextView textView;
	private ImageView imageView;

	/**
	 * 创建一个显示的自定义item
	 * 
	 * @param context
	 *            上下文
	 * @param textbuilder
	 *            显示的带有复杂格式的文本
	 * @param imageId
	 *            前面图标
	 */
	public DrugCartPromotionItem(Context context,
			SpannableStringBuilder textbuilder, int imageId) {
		super(context);
		this.context = context;
		this.textBuilder = textbuilder;
		// Selects the styled text for initData; the plain text field stays null.
		this.useTextType = 1;
		this.imageId = imageId;
		init();
	}

	/**
	 * 创建一个显示的自定义item
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            只提供String显示使用
	 */
	public DrugCartPromotionItem(Context context, String text, int imageId) {
		super(context);
		this.context = context;
		this.text = text;
		// Selects the plain string for initData; textBuilder stays null.
		this.useTextType = 0;
		this.imageId = imageId;
		init();
	}

	/**
	 * initView must run before initData, because initData writes into textView and imageView,
	 * which are found during inflation.
	 */
	private void init() {
		initView();
		initData();
		initEvent();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_drugcart_promotion_item, null);
		if (mView != null) {
			textView = (TextView) mView.findViewById(R.id.textViewItemName);
			imageView = (ImageView) mView.findViewById(R.id.imageViewItemImage);
			addView(mView);
		}
	}

	private void initData() {
		if (useTextType == 0) {
			textView.setText(text);
		} else {
			textView.setText(textBuilder);
		}

		// For example, imageId -1 sets the icon to GONE and loads no image; a real resource id
		// makes it visible and loads that drawable.
		if (imageId != -1) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(imageId);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private void initEvent() {

	}

}

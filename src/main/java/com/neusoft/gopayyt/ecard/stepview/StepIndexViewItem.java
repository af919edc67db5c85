/*
 * One step of the progress bar: the view inflates view_step_index_item into itself and keeps
 * references to its label, its icon and its left and right connector lines, which StepIndexView
 * then drives through the setters. Each setter dereferences these fields, so it relies on initItem
 * having inflated a layout that contains all four ids.
 */
package com.neusoft.gopayyt.ecard.stepview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

public class StepIndexViewItem extends RelativeLayout {

	private ImageView imageViewLineLeft;
	private ImageView imageViewLineRight;
	private TextView textView;
	private ImageView imageViewPic; 

	private Context context;


	public StepIndexViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initItem();
	}


	public StepIndexViewItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		initItem();
	}

	public StepIndexViewItem(Context context) {
		super(context, null, 0);
		this.context = context;
		initItem();
	}

	@SuppressLint("InflateParams")
	private void initItem() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added as a child, so the item layout's root layout_
		// attributes are dropped.
		View view = inflater.inflate(R.layout.view_step_index_item, null);
		if (view != null) {
			textView = (TextView) view.findViewById(R.id.textView);
			imageViewPic = (ImageView) view.findViewById(R.id.imageViewPic);
			imageViewLineLeft = (ImageView) view.findViewById(R.id.imageViewLineLeft);
			imageViewLineRight = (ImageView) view.findViewById(R.id.imageViewLineRight);
			this.addView(view);
		}
	}

	/**
	 * 	设置文字
	 */
	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * 设置文字颜色
	 * @param textColor 颜色资源id
	 */
	public void setTextColor(int textColor) {
		// Takes a color resource id, not an ARGB value, and resolves it through the context's
		// resources.
		textView.setTextColor(context.getResources().getColor(textColor));
	}

	/**
	 * 设置图片
	 */
	public void setImageDrawable(Drawable drawable) {
		imageViewPic.setImageDrawable(drawable);
	}

	/**
	 * 设置图片
	 * @param res 图片资源id
	 */
	public void setImageResource(int res) {
		imageViewPic.setImageResource(res);
	}

	/**
	 * 设置线显隐
	 */
	public void setLineVisibility(int left,int right) {
		// Values are View visibility constants; StepIndexView hides the left line on the first
		// item and the right line on the last.
		imageViewLineLeft.setVisibility(left);
		imageViewLineRight.setVisibility(right);
	}

	/**
	 * 	设置线的颜色，为0时使用白色
	 */
	public void setLineColor(int left, int right) {
		// Resource id 0 is never valid, so 0 selects white; SRC_IN tinting repaints the line's
		// opaque pixels in the chosen color and keeps its shape.
		if (left != 0) {
			imageViewLineLeft.setColorFilter(context.getResources().getColor(left), PorterDuff.Mode.SRC_IN);
		} else {
			imageViewLineLeft.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		}
		if (right != 0) {
			imageViewLineRight.setColorFilter(context.getResources().getColor(right), PorterDuff.Mode.SRC_IN);
		} else {
			imageViewLineRight.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		}
	}

}

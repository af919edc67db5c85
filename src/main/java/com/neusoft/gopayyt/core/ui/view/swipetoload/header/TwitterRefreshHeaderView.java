/*
 * Drives a pull-down refresh header through the swipe layout's callbacks. initViews builds one row
 * holding a 24 dp icon slot (arrow, success mark and spinner stacked) and a status text. The
 * callbacks switch which icon is visible and which text is shown. onMove compares the pull depth
 * with the header height, and the rotated flag makes the arrow flip only when that threshold is
 * crossed. An optional Toolbar is hidden in onPrepare and shown again in onReset.
 */
package com.neusoft.gopayyt.core.ui.view.swipetoload.header;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.neusoft.gopayyt.R;

/**
 * 下拉刷新头（箭头随拉动翻转）：拉过头部高度后提示“释放立即刷新”，刷新时显示进度，完成后显示“刷新完成”。
 * setTitleView 给出的标题栏在下拉期间隐藏，回到原位后再显示。
 */
public class TwitterRefreshHeaderView extends SwipeRefreshHeaderLayout {

	private ImageView ivArrow;
	private ImageView ivSuccess;
	private TextView tvRefresh;
	private ProgressBar progressBar;

	/**
	 * Threshold in pixels: a pull deeper than this shows the release text and flips the arrow.
	 */
	private int mHeaderHeight;

	private Animation rotateUp;
	private Animation rotateDown;

	private boolean rotated = false;

	private Toolbar titleView;

	public TwitterRefreshHeaderView(Context context) {
		this(context, null);
	}

	public TwitterRefreshHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwitterRefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 拉过此高度（像素）后释放即刷新
		mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.views_refresh_header_height);
		// Both rotations pivot on the arrow's centre and keep their end pose (fillAfter), so the
		// arrow stays pointing up after rotateUp ends.
		rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(200);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(200);
		rotateDown.setFillAfter(true);
		initViews(context);
	}

	private void initViews(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// 24 dp in pixels. The three icons share one slot of this size, and the callbacks keep
		// only one of them visible.
		int iconSize = (int) (24 * density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		// The content row is exactly as tall as the refresh threshold.
		addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		FrameLayout iconHolder = new FrameLayout(context);
		content.addView(iconHolder, new LinearLayout.LayoutParams(iconSize, iconSize));

		ivArrow = new ImageView(context);
		ivArrow.setImageResource(R.drawable.views_refresh_arrow);
		iconHolder.addView(ivArrow, new FrameLayout.LayoutParams(iconSize, iconSize));

		ivSuccess = new ImageView(context);
		ivSuccess.setImageResource(R.drawable.views_refresh_success);
		ivSuccess.setVisibility(GONE);
		iconHolder.addView(ivSuccess, new FrameLayout.LayoutParams(iconSize, iconSize));

		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(GONE);
		iconHolder.addView(progressBar, new FrameLayout.LayoutParams(iconSize, iconSize));

		tvRefresh = new TextView(context);
		tvRefresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvRefresh.setTextColor(getResources().getColor(R.color.views_text_gray));
		tvRefresh.setText(R.string.views_refresh_pull);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = (int) (10 * density);
		content.addView(tvRefresh, textParams);
	}

	/**
	 * 下拉时需要让位的标题栏
	 */
	public void setTitleView(Toolbar titleView) {
		this.titleView = titleView;
	}

	@Override
	public void onRefresh() {
		// Switches the icon slot to the spinner. Clearing the animation drops the flipped pose
		// before the arrow is hidden.
		ivSuccess.setVisibility(GONE);
		ivArrow.clearAnimation();
		ivArrow.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
		tvRefresh.setText(R.string.views_refresh_refreshing);
	}

	@Override
	public void onPrepare() {
		if (titleView != null) {
			// INVISIBLE keeps the title bar's space in the layout while hiding it during the pull.
			titleView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onMove(int y, boolean isComplete, boolean automatic) {
		// When isComplete is true the views stay as onComplete set them, so the success mark and
		// text remain while the header moves.
		if (isComplete) {
			return;
		}
		ivArrow.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		ivSuccess.setVisibility(GONE);
		// The rotated flag makes the arrow turn only when y crosses the threshold. With a
		// threshold of 120, moving from 110 to 130 starts rotateUp once; later moves above 120
		// start nothing.
		if (y > mHeaderHeight) {
			tvRefresh.setText(R.string.views_refresh_release);
			if (!rotated) {
				ivArrow.clearAnimation();
				ivArrow.startAnimation(rotateUp);
				rotated = true;
			}
		} else {
			tvRefresh.setText(R.string.views_refresh_pull);
			if (rotated) {
				ivArrow.clearAnimation();
				ivArrow.startAnimation(rotateDown);
				rotated = false;
			}
		}
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onComplete() {
		// Clearing the flag lets the next pull start with an unflipped arrow.
		rotated = false;
		ivSuccess.setVisibility(VISIBLE);
		ivArrow.clearAnimation();
		ivArrow.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		tvRefresh.setText(R.string.views_refresh_complete);
	}

	@Override
	public void onReset() {
		rotated = false;
		ivSuccess.setVisibility(GONE);
		ivArrow.clearAnimation();
		ivArrow.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		// Shows the title bar hidden in onPrepare again. The text is left as is until the next
		// onMove sets it.
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * WebView that reports every scroll to a listener and turns vertical scroll deltas into hide or
 * show requests for a navigation bar. onScrollChanged drives all of it: it first forwards the raw
 * offsets, then compares the new and old top offsets with a density-scaled threshold. It flips
 * navHidden so that each hide or show request is sent once per change of state, not on every
 * scroll event.
 */
package com.neusoft.gopayyt.navview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的 WebView：每次滚动回调 onScrolled；向下滚动（内容上移）时请求隐藏导航，
 * 向上滚动或回到顶部时请求显示导航（showOrHide）。
 */
public class NavWebView extends WebView {

	/**
	 * 滚动回调
	 */
	public interface OnScrollListener {
		void onScrolled(int l, int t, int oldl, int oldt);

		/**
		 * @param hide   true 隐藏导航，false 显示导航
		 * @param smooth 是否带动画
		 */
		void showOrHide(boolean hide, boolean smooth);
	}

	/** 滚动超过这个距离（dp）才切换导航显隐 */
	private static final int TOGGLE_DISTANCE_DP = 10;

	private OnScrollListener mOnScrollListener;

	/** 当前是否已请求隐藏导航 */
	private boolean navHidden = false;

	public NavWebView(Context context) {
		super(context);
	}

	public NavWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setmOnScrollListener(OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener == null) {
			return;
		}
		mOnScrollListener.onScrolled(l, t, oldl, oldt);

		// Threshold in pixels. On a density 3.0 screen, 10 dp becomes 30 px, so a single scroll
		// step must move more than 30 px to toggle the navigation.
		int distance = (int) (TOGGLE_DISTANCE_DP * getResources().getDisplayMetrics().density);
		if (t <= 0) {
			if (navHidden) {
				navHidden = false;
				mOnScrollListener.showOrHide(false, true);
			}
		} else if (t - oldt > distance && !navHidden) {
			navHidden = true;
			mOnScrollListener.showOrHide(true, true);
		} else if (oldt - t > distance && navHidden) {
			navHidden = false;
			mOnScrollListener.showOrHide(false, true);
		}
	}
}

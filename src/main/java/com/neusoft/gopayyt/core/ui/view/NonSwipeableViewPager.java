/*
 * A ViewPager whose touch paging can be switched off. While paging is off it neither intercepts
 * nor consumes touches, so its children still receive them and setCurrentItem still changes the
 * page.
 */
package com.neusoft.gopayyt.core.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的 ViewPager：setPagingEnabled(false) 后只能由代码切换页面
 */
public class NonSwipeableViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture to the child views.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}

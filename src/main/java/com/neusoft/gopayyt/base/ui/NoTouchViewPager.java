/*
 * A ViewPager that ignores touch input while result is false, so swipes neither intercept child
 * events nor turn pages, leaving page changes to code.
 */
package com.neusoft.gopayyt.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoTouchViewPager extends ViewPager {

	public NoTouchViewPager(Context context) {
		super(context);
	}

	public NoTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stays false here, so both touch handlers return false and the pager consumes no touches.
	 */
	private boolean result = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (result) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (result) {
			return super.onTouchEvent(ev);
		}
		return false;
	}
}

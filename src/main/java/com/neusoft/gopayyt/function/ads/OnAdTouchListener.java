/*
 * Listens for touches on the ad pager without taking them over.
 */
package com.neusoft.gopayyt.function.ads;

import android.view.MotionEvent;
import android.view.View;

import com.neusoft.gopayyt.core.ui.view.autoscrollview.AutoScrollViewPager;

/**
 * 广告列表触碰事件监听器
 */
public class OnAdTouchListener implements View.OnTouchListener{

	private AutoScrollViewPager autoScrollViewPager;
	
	public OnAdTouchListener(AutoScrollViewPager autoScrollViewPager){
		this.autoScrollViewPager = autoScrollViewPager;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		autoScrollViewPager.equals(view);
		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}

}

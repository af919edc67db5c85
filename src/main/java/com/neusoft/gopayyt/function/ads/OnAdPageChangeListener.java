/*
 * Keeps a row of indicator images in step with the ad pager by marking the selected page's
 * indicator and clearing the rest. Scroll events are ignored.
 */
package com.neusoft.gopayyt.function.ads;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.neusoft.gopayyt.R;

import java.util.List;

/**
 * 广告列表切换事件监听器
 */
public class OnAdPageChangeListener implements ViewPager.OnPageChangeListener{

	private ImageView[] indicators;
    private List<View> adViewList;
    
    public OnAdPageChangeListener(ImageView[] imageViews , List<View> adViewList){
    	this.indicators = imageViews;
    	this.adViewList = adViewList;
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 and 1 are used as they are; from 2 on they wrap by the number of ad views.
		// For example, with 3 views, position 5 becomes 2.
		position = position >= 2 ? position % adViewList.size() : position;
		// The wrapped position must be a valid indicator index, since it is read on every pass.
		for(int i = 0 ; i < indicators.length ; i++){
			indicators[position].setBackgroundResource(R.drawable.indicator_selected);
            if(position !=i){
            	indicators[i].setBackgroundResource(R.drawable.indicator_unselected);
            }
		}
	}

}

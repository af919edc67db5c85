/*
 * Passes page selections from a ViewPager to an optional callback and ignores scroll events.
 */
package com.neusoft.gopayyt.function.ads;

import android.support.v4.view.ViewPager;

/**
 * 广告列表切换事件监听器
 */
public class OnDrugPageChangeListener implements ViewPager.OnPageChangeListener {

    private PageChangeListener pageChangeListener;

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Until a callback is set, selections are dropped.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Receives the raw pager position, not wrapped or adjusted.
     */
    public interface PageChangeListener {
        public void onPageSelected(int position);
    }
}

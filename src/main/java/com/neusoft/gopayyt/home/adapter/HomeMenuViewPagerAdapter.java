/*
 * Pages through a prebuilt list of grid views, adding each grid to the container when it is shown
 * and removing it when it is paged away. The grid itself is the page key, so isViewFromObject is
 * an identity check. A null list gives zero pages.
 */
package com.neusoft.gopayyt.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class HomeMenuViewPagerAdapter extends PagerAdapter {

    private List<GridView> mViewList;

    public HomeMenuViewPagerAdapter(List<GridView> mViewList) {
        this.mViewList = mViewList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }
}

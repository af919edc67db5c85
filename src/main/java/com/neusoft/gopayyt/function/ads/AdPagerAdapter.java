/*
 * Pages a ViewPager through a fixed list of views built ahead of time, one view per page. Views
 * are attached when a page is created and detached when it is destroyed, but they stay in the list
 * for reuse.
 */
package com.neusoft.gopayyt.function.ads;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告/图片翻页适配器：每页一个现成的视图
 */
public class AdPagerAdapter extends PagerAdapter {

	private List<View> viewList;

	public AdPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero pages instead of throwing.
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// A view can have only one parent, and addView throws if it is still attached elsewhere,
		// so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

package com.neusoft.gopayyt.base.ui.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组标题的九宫格适配器：相邻且 getHeaderId 相同的条目属于同一组，组前显示 getHeaderView 给出的标题。
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * 条目所属组的编号
	 */
	long getHeaderId(int position);

	/**
	 * 条目所属组的标题视图
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}

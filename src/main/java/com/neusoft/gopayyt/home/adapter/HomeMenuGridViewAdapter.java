/*
 * Shows one page of the home menu as a grid. getCount, getItem and getItemId turn a position on
 * this page into an index in the shared full list by adding page * pageSize, and getView binds the
 * item at that index. Items with a title get an icon and a click handler that calls executeFunc on
 * the hosting HomeActivity. Filler items are hidden and cannot be clicked.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.data.MainEntryModel;

import java.util.List;

/**
 * 首页导航菜单的一页：从全部菜单中取第 page 页（每页 pageSize 项）显示为图标加标题，
 * 点击交给 HomeActivity.executeFunc；标题为空的补位项不显示也不可点。
 */
public class HomeMenuGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	private List<MainEntryModel> mDatas;

	/** 页号，从 0 开始 */
	private int page;

	/** 每页项数 */
	private int pageSize;

	/**
	 * The list is stored, not copied, so every page adapter built on the same list reads the same
	 * items.
	 */
	public HomeMenuGridViewAdapter(Context context, List<MainEntryModel> mDatas, int page, int pageSize) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mDatas = mDatas;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public int getCount() {
		// 末页不足 pageSize 项时只显示剩余的
		int remain = mDatas.size() - page * pageSize;
		// For example, with 10 items and pageSize 8: page 0 has remain 10 and shows 8, page 1 has
		// remain 2 and shows 2, and page 2 has remain -6 and shows 0.
		if (remain <= 0) {
			return 0;
		}
		return remain > pageSize ? pageSize : remain;
	}

	@Override
	public Object getItem(int position) {
		// For example, position 0 on page 1 with pageSize 8 reads item 8 of the full list.
		return mDatas.get(position + page * pageSize);
	}

	@Override
	public long getItemId(int position) {
		return position + page * pageSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_home_menu_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MainEntryModel item = (MainEntryModel) getItem(position);
		if (StrUtil.isNotEmpty(item.getTitle())) {
			holder.textViewTitle.setText(item.getTitle());
			holder.imageViewIcon.setImageResource(item.getIconResId());
			holder.textViewTitle.setVisibility(View.VISIBLE);
			holder.imageViewIcon.setVisibility(View.VISIBLE);
			// The context must be a HomeActivity, or the cast fails on click. The final item is
			// captured when the row is bound, so the click acts on the item shown at that time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity) context).executeFunc(item.getEventType(), item.getEventContent(), item.getTitle());
				}
			});
		} else {
			// 补位的空项
			holder.textViewTitle.setText("");
			holder.textViewTitle.setVisibility(View.INVISIBLE);
			holder.imageViewIcon.setVisibility(View.INVISIBLE);
			// A recycled view may still carry a listener from a titled item, so the listener is
			// removed and clicks are turned off. When a listener is set again on reuse, the view
			// becomes clickable again.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView imageViewIcon;
		private TextView textViewTitle;
	}
}

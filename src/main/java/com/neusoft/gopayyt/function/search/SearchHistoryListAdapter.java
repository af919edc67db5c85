/*
 * List adapter for the keyword history on the search page. It reads strings from the list held by
 * BaseListAdapter, shows each one in its own row, and reuses row views through a holder stored in
 * the view's tag.
 */
package com.neusoft.gopayyt.function.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * 搜索页历史关键字列表：每行一个关键字，点击由页面处理
 */
public class SearchHistoryListAdapter extends BaseListAdapter<String> {

	public SearchHistoryListAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its TextView is looked up once. Recycled rows take the holder
		// from their tag and skip the findViewById call.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_search_history_list_item, parent, false);
			holder = new ViewHolder();
			holder.textViewKeyword = (TextView) convertView.findViewById(R.id.textViewKeyword);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewKeyword.setText(getList().get(position));
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order, not keyword content.
		return position;
	}

	private static class ViewHolder {
		private TextView textViewKeyword;
	}
}

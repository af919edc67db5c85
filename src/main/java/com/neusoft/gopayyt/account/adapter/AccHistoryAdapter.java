/*
 * Adapter that shows a list of account strings, one TextView per row. Rows are recycled through a
 * ViewHolder kept in the view's tag, and getItemId returns the position.
 */
package com.neusoft.gopayyt.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * 登录页历史账号下拉列表：每行一个（已脱敏的）账号
 */
public class AccHistoryAdapter extends BaseListAdapter<String> {

	public AccHistoryAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Otherwise the holder stored in
		// the view's tag avoids calling findViewById again.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_acc_history_item, parent, false);
			holder = new ViewHolder();
			holder.textViewAcc = (TextView) convertView.findViewById(R.id.textViewHistoryAcc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewAcc.setText(getList().get(position));
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	private static class ViewHolder {
		private TextView textViewAcc;
	}
}

/*
 * Binds a list of GB2260Data entries to single-text rows that show each entry's name, reusing
 * recycled rows through a holder kept in the view's tag. The list and inflater are inherited from
 * BaseListAdapter and read through getList() and getmInflater().
 */
package com.neusoft.gopayyt.function.region.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.region.data.GB2260Data;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;

import java.util.List;

public class DistrictAdapter extends BaseListAdapter<GB2260Data> {

	public DistrictAdapter(Context context) {
		super(context);
	}

	public DistrictAdapter(Context context, List<GB2260Data> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = getmInflater().inflate( R.layout.view_region_item_district, null);
			holder = new ViewHolder();
			holder.textViewDistrict = (TextView)convertView.findViewById(R.id.textViewDistrict);
			// The holder is kept in the tag so a recycled row skips findViewById on later calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置显示内容
		try {
			holder.textViewDistrict.setText(getList().get(position).getName());
		} catch (Exception e) {
			LogUtil.d(DistrictAdapter.class.getSimpleName(), e.getMessage());
			getList().get(position).setName("");
			holder.textViewDistrict.setText("");
		}
		return convertView;
	}
	
	private class ViewHolder{
		private TextView textViewDistrict;
	}
}

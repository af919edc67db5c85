/*
 * Renders one row per department entity, showing its name. Each row is inflated once and reused
 * through a holder kept in the view's tag.
 */
package com.neusoft.gopayyt.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;

import java.util.List;

/**
 * 医生详情中排班科室的选择列表：每行显示一个科室名称
 */
public class DoctorScDeptListAdapter extends BaseListAdapter<HisDepartmentEntity> {

	public DoctorScDeptListAdapter(Context context, List<HisDepartmentEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated. A recycled row carries its holder in its tag, which saves
		// the findViewById lookup.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_doctor_scdept_list_item, parent, false);
			holder = new ViewHolder();
			holder.textViewDeptName = (TextView) convertView.findViewById(R.id.textViewDeptName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewDeptName.setText(getList().get(position).getName());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order rather than identifying the
		// departments themselves.
		return position;
	}

	private static class ViewHolder {
		private TextView textViewDeptName;
	}
}

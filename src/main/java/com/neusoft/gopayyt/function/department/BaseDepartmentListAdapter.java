/*
 * Shows a list of standard departments, one row per BaseDeptEntity with only its name. Rows are
 * built through the inflater from BaseListAdapter and reuse their child views with a ViewHolder.
 */
package com.neusoft.gopayyt.function.department;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.department.data.BaseDeptEntity;

import java.util.List;

/**
 * 科室列表（科室查询、搜索结果）：每行显示科室名称，点击由页面处理
 */
public class BaseDepartmentListAdapter extends BaseListAdapter<BaseDeptEntity> {

	public BaseDepartmentListAdapter(Context context, List<BaseDeptEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a recycled row when not null; its tag already holds the child views found
		// on first inflation, which avoids repeated findViewById calls.
		ViewHolder holder;
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_base_department_list_item, parent, false);
			holder = new ViewHolder();
			holder.textViewDeptName = (TextView) convertView.findViewById(R.id.textViewDeptName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes straight into the list from BaseListAdapter.
		BaseDeptEntity item = getList().get(position);
		holder.textViewDeptName.setText(item.getName());
		return convertView;
	}

	/**
	 * The row id is the position, not the department id, so ids change when the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static so each holder does not keep a reference to the adapter.
	 */
	private static class ViewHolder {
		private TextView textViewDeptName;
	}
}

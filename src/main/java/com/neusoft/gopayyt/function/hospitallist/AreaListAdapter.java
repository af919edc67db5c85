/*
 * Shows a list of areas, one TextView per row holding the area's name.
 */
package com.neusoft.gopayyt.function.hospitallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;

import java.util.List;

public class AreaListAdapter extends BaseListAdapter<AreaEntity> {
	
	public AreaListAdapter(Context context, List<AreaEntity> list) {
		super(context, list);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated once and its TextView kept in a ViewHolder on the tag. A recycled
		// row only has its text replaced.
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_area_item, null);
			mHolder = new ViewHolder();
			mHolder.textViewAreaName=(TextView) convertView.findViewById(R.id.textViewAreaName);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the backing list directly, so position must lie within getList()'s bounds.
		AreaEntity areaEntity=getList().get(position);
		mHolder.textViewAreaName.setText(areaEntity.getName());

		return convertView;
	}
	
	private class ViewHolder {
		private TextView textViewAreaName;
	}

}

/*
 * Lists department names under a division, one gray text line per row. Views are recycled through
 * a holder stored in the row's tag, and each bind sets the row's name and resets the gray colour.
 */
package com.neusoft.gopayyt.function.department;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;

import java.util.List;

public class DepartmentSubListAdapter extends BaseListAdapter<HisDepartmentEntity> {

    LayoutInflater inflater;

    public DepartmentSubListAdapter(Context context, List<HisDepartmentEntity> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.view_department_sublist_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.subTextView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row shows only the name; no selection state is kept for this list.
        HisDepartmentEntity item = this.getList().get(position);
        holder.textView.setText(item.getName());

        holder.textView.setTextColor(this.getContext().getResources().getColor(R.color.gray));

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}

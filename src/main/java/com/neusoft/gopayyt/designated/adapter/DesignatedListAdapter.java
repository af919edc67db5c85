/*
 * Renders the area column, one name per row, and highlights one selected row. The activity stores
 * the chosen index through setSelection and then calls notifyDataSetChanged; getView compares each
 * position with that index, painting the selected row white with main-colour text and the others
 * transparent with black text. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.neusoft.gopayyt.designated.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * 市或县级列表的Adapter
 *
 */
public class DesignatedListAdapter extends BaseListAdapter<AreaEntity> {

    private LayoutInflater inflater;

    /**
     * -1 matches no position, so no row is highlighted until setSelection is called.
     */
    private int selection = -1;

    public DesignatedListAdapter(Context context, List<AreaEntity> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_department_list_item, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(this.getList().get(position).getName());

        // 选中时白背景
        if (selection == position) {
            holder.layoutMain.setBackgroundColor(Color.WHITE);
            holder.textView.setTextColor(getContext().getResources().getColor(R.color.color_main));
        } else {
            holder.layoutMain.setBackgroundColor(Color.TRANSPARENT);
            holder.textView.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    /**
     * Only stores the index; the caller must notify the adapter for the change to show.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    public static class ViewHolder {
        public LinearLayout layoutMain;
        public TextView textView;
    }
}

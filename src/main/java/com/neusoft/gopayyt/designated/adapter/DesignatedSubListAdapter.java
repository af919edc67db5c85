/*
 * Renders the hospital list, one hospital name per row in gray, from the list the activity passes
 * in and refills. A new row is inflated only when convertView is null, and its TextView is cached
 * in a ViewHolder stored as the view's tag, so recycled rows only get their text reset.
 */
package com.neusoft.gopayyt.designated.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.designated.data.ComMzPubHosEntity;

import java.util.List;

/**
 * 医疗机构列表内容Adapter
 *
 */
public class DesignatedSubListAdapter extends BaseListAdapter<ComMzPubHosEntity> {

    LayoutInflater inflater;

    public DesignatedSubListAdapter(Context context, List<ComMzPubHosEntity> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_org_sublist_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.subTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text and colour are set on every call so a recycled row never shows a previous hospital.
        holder.textView.setText(this.getList().get(position).getHosName());
        holder.textView.setTextColor(getContext().getResources().getColor(R.color.gray));

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }

}

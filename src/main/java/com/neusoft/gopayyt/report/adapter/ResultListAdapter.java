/*
 * Backs the list of individual result items. Each row shows the item's name, its result, the range
 * followed by the unit, and an icon chosen by the normal flag: up, down, danger, or none. Rows are
 * recycled through a ViewHolder stored in the view's tag, so each bind overwrites every field,
 * including the icon's visibility.
 */
package com.neusoft.gopayyt.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.report.data.CheckResultResponse;

import java.util.List;

public class ResultListAdapter extends BaseListAdapter<CheckResultResponse>
{
    private Context context;

    public ResultListAdapter(Context context, List<CheckResultResponse> list)
    {
        super(context, list);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            // Inflates only when nothing can be recycled; otherwise the holder is taken from the
            // tag below.
            convertView = this.getmInflater().inflate(R.layout.view_resultlist_item, null);
            holder = new ViewHolder();
            holder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
            holder.textViewValue = (TextView)convertView.findViewById(R.id.textViewValue);
            holder.imageViewHighLow = (ImageView)convertView.findViewById(R.id.imageViewHighLow);
            holder.textViewBase = (TextView)convertView.findViewById(R.id.textViewBase);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }


        final CheckResultResponse item = this.getList().get(position);
        holder.textViewName.setText(item.getItemName());
        holder.textViewValue.setText(item.getResult());
        // Range and unit are joined with no separator, so "3.5-5.5" and "mmol/L" become
        // "3.5-5.5mmol/L".
        holder.textViewBase.setText(item.getRange()+item.getUnit());
        // Flag "1" shows the high arrow, "2" the low arrow and "3" the danger icon; any other
        // value hides the icon. Visibility is set in every branch, so a recycled row never keeps
        // the icon from its earlier entry.
        if (item.getNormalFlag().equals("1")){
            holder.imageViewHighLow.setVisibility(View.VISIBLE);
            holder.imageViewHighLow.setImageResource(R.drawable.ico_arrow_high);
        }
        else if (item.getNormalFlag().equals("2")){
            holder.imageViewHighLow.setVisibility(View.VISIBLE);
            holder.imageViewHighLow.setImageResource(R.drawable.ico_arrow_low);
        }
        else if (item.getNormalFlag().equals("3")){
            holder.imageViewHighLow.setVisibility(View.VISIBLE);
            holder.imageViewHighLow.setImageResource(R.drawable.ico_danger);
        }
        else {
            holder.imageViewHighLow.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 组件集合，对应view_resultlist_item.xml
     */
    private class ViewHolder
    {
        private TextView textViewName;

        private TextView textViewValue;

        private TextView textViewBase;

        private ImageView imageViewHighLow;
    }

    /**
     * The row position doubles as the item id.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }
}

/*
 * Binds home entries into a grid using one of two layouts, chosen once at construction. One layout
 * shows an icon with title, subtitle and divider lines. The other shows a single background image
 * and hides the text and dividers. Tapping a titled entry passes its event type, event content and
 * title to the hosting HomeActivity's executeFunc, so the context must be that activity.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.data.MainEntryModel;

import java.util.List;

public class HomeEntryGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<MainEntryModel> mDatas;

    private Context context;

    /**
     * This is true unless the three-argument constructor passes false, which switches to
     * background-image mode.
     */
    private boolean drawAtIcon = true;

    public HomeEntryGridViewAdapter(Context context, List<MainEntryModel> mDatas) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mDatas = mDatas;
    }

    public HomeEntryGridViewAdapter(Context context, List<MainEntryModel> mDatas, boolean drawAtIcon) {
        this(context, mDatas);
        this.drawAtIcon = drawAtIcon;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.view_home_entry_gridview_item, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewDesp = (TextView) convertView.findViewById(R.id.textViewDesp);
            holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            holder.imageViewBg = (ImageView) convertView.findViewById(R.id.imageViewBg);
            holder.lineRight = (ImageView) convertView.findViewById(R.id.lineRight);
            holder.lineBottom = (ImageView) convertView.findViewById(R.id.lineBottom);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final MainEntryModel item = mDatas.get(position);
        // Items with an empty title are shown blank and get no click listener.
        if (StrUtil.isNotEmpty(item.getTitle())) {
            holder.textViewTitle.setText(item.getTitle());
            holder.textViewDesp.setText(item.getSubtitle());
            // Each view is given an explicit visibility in both branches, so a recycled cell shows
            // only the parts that suit the current mode.
            if (drawAtIcon) {
                holder.imageViewIcon.setImageResource(item.getIconResId());
                holder.imageViewIcon.setVisibility(View.VISIBLE);
                holder.imageViewBg.setVisibility(View.GONE);

                holder.textViewTitle.setVisibility(View.VISIBLE);
                holder.textViewDesp.setVisibility(View.VISIBLE);

                // The right divider is shown only at even positions. Positions 0 and 2 show it,
                // while positions 1 and 3 keep its space but hide it.
                holder.lineRight.setVisibility(position % 2  == 0 ? View.VISIBLE : View.INVISIBLE);
                holder.lineBottom.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewBg.setImageResource(item.getIconResId());
                holder.imageViewBg.setVisibility(View.VISIBLE);
                holder.imageViewIcon.setVisibility(View.GONE);

                holder.textViewTitle.setVisibility(View.GONE);
                holder.textViewDesp.setVisibility(View.GONE);

                holder.lineRight.setVisibility(View.GONE);
                holder.lineBottom.setVisibility(View.GONE);
            }


            // The listener is set again on each bind so it fires for this position's item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    (((HomeActivity) context)).executeFunc(item.getEventType(),item.getEventContent(),item.getTitle());
                }
            });
        } else {
            // Blank entries clear the text, the images and the listener, so a recycled cell
            // neither shows nor triggers an earlier entry.
            holder.textViewTitle.setText(null);
            holder.textViewDesp.setText(null);
            holder.imageViewIcon.setImageDrawable(null);
            holder.imageViewBg.setImageDrawable(null);
            convertView.setOnClickListener(null);
        }


        return convertView;
    }

    class ViewHolder{
        private TextView textViewTitle;
        private TextView textViewDesp;
        private ImageView imageViewIcon;
        private ImageView imageViewBg;
        private ImageView lineRight;
        private ImageView lineBottom;
    }

}

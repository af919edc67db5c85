/*
 * Renders each item as a row with its title and its publish date formatted as year-month-day. Rows
 * are recycled through a ViewHolder kept in the view's tag. Tapping a row opens LawDetailActivity
 * with that item passed as an extra. Rows are read through getList from the list given to the
 * constructor; in LawListActivity, that list is the shared lawList.
 */
package com.neusoft.gopayyt.law.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.law.LawDetailActivity;
import com.neusoft.gopayyt.law.data.SiPoliciesDto;

import java.util.List;

/**
 * <p><b>Description:</b><p> 法律法规list的adapter
 */
public class LawListAdapter extends BaseListAdapter<SiPoliciesDto> {

    /**
     * Kept to start the detail screen from the click handler.
     */
    private Context context;


    public LawListAdapter(Context context, List<SiPoliciesDto> list) {
        super(context, list);
        this.context = context;
    }

    private class ViewHolder {
        private TextView textViewName;
        private TextView textViewDate;
    }

    /**
     * <p>Description:跳转页面 <p>
     *
     * @param siPoliciesDto 需要展示的对象
     */
    private void jumpByIntent(SiPoliciesDto siPoliciesDto) {
        Intent intent = new Intent();
        intent.setClass(context, LawDetailActivity.class);
        // The item travels under the key "SiPoliciesDto".
        intent.putExtra("SiPoliciesDto",siPoliciesDto);
        context.startActivity(intent);
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a new row is inflated and its views looked up; a recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            convertView = this.getmInflater().inflate(R.layout.view_lawlist_item, null);
            holder = new ViewHolder();
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SiPoliciesDto item = this.getList().get(position);
        holder.textViewName.setText(item.getTitle());
        holder.textViewDate.setText(DateUtil.getStringByFormat(item.getPublishDate(),DateUtil.dateFormatYMD));

        // The listener is replaced on every bind, so a recycled row opens the item now at its
        // position, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpByIntent(item);
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }
}

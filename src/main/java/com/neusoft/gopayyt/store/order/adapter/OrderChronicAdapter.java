/*
 * Fills each row of a list with one Chronic item from the adapter's data, reusing rows and their
 * looked-up views through a ViewHolder stored as the row's tag. Rows use the shared
 * insurance-selection layout, but they show only the disease name and always hide the selection
 * marker.
 */
package com.neusoft.gopayyt.store.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.siquery.data.Chronic;

import java.util.List;

public class OrderChronicAdapter extends BaseListAdapter<Chronic> {

    private Context context;
    private class ViewHolder {
        private ImageView selectedIV;
        private TextView nameTV;
    }
    public OrderChronicAdapter(Context context, List<Chronic> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 获得ViewHolder对象
        ViewHolder viewHolder = null;
        // A new row is inflated and its two views are looked up only when no recycled row is
        // offered; otherwise the holder is read back from the row's tag.
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_insurance_selected_item, null);
            viewHolder = new ViewHolder();
            viewHolder.selectedIV = (ImageView) convertView.findViewById(R.id.insurance_selected);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.insurance_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Chronic entity=(Chronic)getItem(position);
        viewHolder.selectedIV.setVisibility(View.INVISIBLE);
        viewHolder.nameTV.setText(entity.getDeseaseName());
        return convertView;
    }

}

/*
 * Binds MdicalTypeEntity items to list rows in the same way as the chronic-disease adapter: each
 * row shows getMdicaltype_name and hides the selection image. Newly inflated rows keep their views
 * in a ViewHolder tag, so recycled rows skip the findViewById lookups.
 */
package com.neusoft.gopayyt.store.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.reg.data.MdicalTypeEntity;

import java.util.List;

public class OrderMedicalTypeAdapter extends BaseListAdapter<MdicalTypeEntity> {

    private Context context;
    private class ViewHolder {
        private ImageView selectedIV;
        private TextView nameTV;
    }
    public OrderMedicalTypeAdapter(Context context, List<MdicalTypeEntity> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 获得ViewHolder对象
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_insurance_selected_item, null);
            viewHolder = new ViewHolder();
            viewHolder.selectedIV = (ImageView) convertView.findViewById(R.id.insurance_selected);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.insurance_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MdicalTypeEntity entity=(MdicalTypeEntity)getItem(position);
        // The marker is hidden on every bind, not only when the row is inflated, so a recycled row
        // looks the same as a fresh one whatever the layout's default is.
        viewHolder.selectedIV.setVisibility(View.INVISIBLE);
        viewHolder.nameTV.setText(entity.getMdicaltype_name());
        return convertView;
    }

}

/*
 * Renders each social-insurance type as a row showing only its name, with a hidden selection icon.
 * Enabled types use the normal gray text color and disabled ones the hint gray. Row views are
 * reused through a ViewHolder stored in the view's tag.
 */
package com.neusoft.gopayyt.insurance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;

import java.util.List;

public class InsuranceSiTypeAdapter extends BaseListAdapter<SITypeEntity> {
    private Context context;

    public InsuranceSiTypeAdapter(Context context, List<SITypeEntity> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getmInflater().inflate(
                    R.layout.view_insurance_selected_item, null);
            holder = new ViewHolder();
            holder.selectedIV = (ImageView) convertView
                    .findViewById(R.id.insurance_selected);
            holder.nameTV = (TextView) convertView
                    .findViewById(R.id.insurance_name);


            // The holder stored as the tag spares later binds the findViewById lookups.
            convertView.setTag(holder);// 绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }

        // getItem returns Object from the base adapter, so the cast assumes the list holds only
        // SITypeEntity.
        SITypeEntity item = (SITypeEntity) getItem(position);
        // Hidden on every bind, so this adapter never shows a selected mark.
        holder.selectedIV.setVisibility(View.INVISIBLE);

        holder.nameTV.setText(item.getName());

        // Both branches set a color, which keeps a recycled row from keeping the other state's
        // color.
        if (item.isEnable()) {
            holder.nameTV.setTextColor(context.getResources().getColor(
                    R.color.gray_orginal));
        } else {
            holder.nameTV.setTextColor(context.getResources().getColor(
                    R.color.gray_hint));
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView selectedIV;
        private TextView nameTV;
    }
}

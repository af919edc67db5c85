/*
 * Adapter that shows the name of each social insurance type in a row whose selection icon is
 * always hidden.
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
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.util.List;

public class InsuranceEntityAdapter extends BaseListAdapter<SITypeEntity> {

    /**
     * Set only by the three-argument constructor; the two-argument constructor leaves it null.
     */
    private PersonInfoEntity sicardMongoEntity;

    public InsuranceEntityAdapter(Context context, List<SITypeEntity> list) {
        super(context, list);

    }

    public InsuranceEntityAdapter(Context context, List<SITypeEntity> list, PersonInfoEntity entity) {
        super(context, list);
        sicardMongoEntity = entity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once, and their holder is cached in the tag for recycled views.
        if (convertView == null) {
            convertView = this.getmInflater().inflate(R.layout.view_insurance_selected_item, null);
            holder = new ViewHolder();
            holder.selectedIV = (ImageView) convertView.findViewById(R.id.insurance_selected);
            holder.nameTV = (TextView) convertView.findViewById(R.id.insurance_name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        SITypeEntity mSITypeEntity = (SITypeEntity) getItem(position);
        // Hidden on every bind, so a recycled row never shows the icon; INVISIBLE still keeps the
        // icon's space in the layout.
        holder.selectedIV.setVisibility(View.INVISIBLE);
        holder.nameTV.setText(mSITypeEntity.getName());
        return convertView;
    }

    private class ViewHolder {
        private ImageView selectedIV;//选中的图标
        private TextView nameTV;
    }
}

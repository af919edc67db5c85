/*
 * Renders recipe detail lines as ListView rows of item name with quantity and a formatted total
 * cost. Rows reuse their views through a holder kept in the view's tag.
 */
package com.neusoft.gopayyt.paycost.clinic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.paycost.clinic.data.HisRecipeDetailEntity;

import java.util.List;

/*
 * 门诊缴费记录详情ListView适配器
 */
public class ClinicPaymentDetailAdapter extends BaseListAdapter<HisRecipeDetailEntity> {

    private LayoutInflater inflater;

    public ClinicPaymentDetailAdapter(Context context, List<HisRecipeDetailEntity> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent ignores the root's layout params; the two view lookups
            // below are done only for new rows and then cached through setTag.
            convertView = inflater.inflate(R.layout.view_clinic_payment_detail_item, null);

            viewHolder = new ViewHolder();
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HisRecipeDetailEntity recipeDetailEntity = this.getList().get(position);
        // getQty() must be non-null because toString is called on it; for example, name "A" with
        // quantity 2 shows as "Ax2".
        viewHolder.textViewName.setText(recipeDetailEntity.getItemName() + "x" + recipeDetailEntity.getQty().toString());
        viewHolder.textViewPrice.setText(StrUtil.getBigDecimalStringPrice(recipeDetailEntity.getTotCost()));

        return convertView;
    }

    public static class ViewHolder {
        private TextView textViewName;
        private TextView textViewPrice;
    }
}

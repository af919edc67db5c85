/*
 * Binds each BelongTimeContent in the inherited list to a two-column row showing its time value
 * and its change amount formatted by StrUtil. The two text views are looked up once per inflated
 * view and cached in a ViewHolder tag. A null time shows as blank and an empty amount shows as
 * zero.
 */
package com.neusoft.gopayyt.siquery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.siquery.data.BelongTimeContent;

import java.math.BigDecimal;
import java.util.List;

/**
 * 社保信息查询收支详情明细适配器
 */

public class ReceiptDetailAdapter extends BaseListAdapter<BelongTimeContent> {

    public ReceiptDetailAdapter(Context context, List<BelongTimeContent> list) {
        super(context, list);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_si_query_receipt_detail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewDate = (TextView) convertView
                    .findViewById(R.id.textViewDate);
            viewHolder.textViewValue = (TextView) convertView
                    .findViewById(R.id.textViewValue);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BelongTimeContent depositMDTO = (BelongTimeContent) getList().get(position);
        // A null time is turned into an empty string so the date column shows nothing for it.
        String depositMDTOString = depositMDTO.getBelongTime() != null ? depositMDTO
                .getBelongTime() : "";
        viewHolder.textViewDate.setText(depositMDTOString);
        String changeAmount = depositMDTO.getChangeAmount();
        // An empty amount becomes BigDecimal.ZERO, so the formatter still receives a number.
        // Non-numeric text still makes new BigDecimal throw NumberFormatException.
        BigDecimal price = StrUtil.isEmpty(changeAmount) ? BigDecimal.ZERO : new BigDecimal(changeAmount);
        String money = StrUtil.getBigDecimalStringPrice(price);
        viewHolder.textViewValue.setText(money);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it identifies an item only while the list order stays
        // the same.
        return position;
    }

    private class ViewHolder {
        private TextView textViewDate;
        private TextView textViewValue;
    }
}

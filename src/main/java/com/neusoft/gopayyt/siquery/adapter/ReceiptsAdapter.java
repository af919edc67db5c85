/*
 * Lists each SIAccountTransferDTO as a row with its change type, a reformatted change date and its
 * summed change amount. Tapping a row opens SiReceiptDetailActivity with that record. getView
 * caches the three text views when it inflates a new view and fills them from the record at the
 * position. It then attaches a click listener that hands the record to jumpByIntent. The date goes
 * through formatDatetime, which parses yyyyMMdd text and re-renders it with
 * DateUtil.dateFormatYMD.
 */
package com.neusoft.gopayyt.siquery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.siquery.SiReceiptDetailActivity;
import com.neusoft.gopayyt.siquery.data.SIAccountTransferDTO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 社保信息收支信息适配器
 */

public class ReceiptsAdapter extends BaseListAdapter<SIAccountTransferDTO> {

    public ReceiptsAdapter(Context context, List<SIAccountTransferDTO> list) {
        super(context, list);
    }

    /**
     * Starts the detail screen through the adapter's context. The whole record travels as an
     * intent extra under the key "SIAccountTransferDTO", so the receiver must read it with that
     * same key.
     */
    private void jumpByIntent(SIAccountTransferDTO item){
        Intent intent = new Intent();
        intent.setClass(getContext(), SiReceiptDetailActivity.class);
        intent.putExtra("SIAccountTransferDTO", item);
        getContext().startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_si_query_receipts_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewTitle = (TextView) convertView
                    .findViewById(R.id.textViewTitle);
            viewHolder.textViewDate = (TextView) convertView
                    .findViewById(R.id.textViewDate);
            viewHolder.textViewVaule = (TextView) convertView
                    .findViewById(R.id.textViewVaule);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SIAccountTransferDTO item = getList().get(position);
        viewHolder.textViewTitle.setText(item.getChangeType());

        // 时间格式化
        String formatDate = formatDatetime(item.getChangeTime());
        viewHolder.textViewDate.setText(formatDate);

        String changeAmountSum = item.getChangeAmountSum();
        // An empty sum is shown as zero. Non-numeric text makes new BigDecimal throw
        // NumberFormatException out of getView.
        BigDecimal price = StrUtil.isEmpty(changeAmountSum) ? BigDecimal.ZERO : new BigDecimal(changeAmountSum);
        String money = StrUtil.getBigDecimalStringPrice(price);
        viewHolder.textViewVaule.setText(money);

        // The listener is replaced on every bind, so a recycled view opens the record now bound to
        // it, not the one it was first inflated for. item is final so the anonymous listener can
        // capture it.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                jumpByIntent(item);

            }
        });
        return convertView;
    }

    /**
     * 格式化日期
     */
    private String formatDatetime(String datetime) {
        // 时间格式化
        Date date = DateUtil.getDateByFormat(datetime, "yyyyMMdd");
        // The input must follow the yyyyMMdd pattern. The parsed Date is rendered with
        // DateUtil.dateFormatYMD, and what the date column shows for unparseable text depends on
        // how DateUtil handles it.
        String formatDate = DateUtil.getStringByFormat(date, DateUtil.dateFormatYMD);
        return formatDate;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, valid only while the list order is unchanged.
        return position;
    }

    private class ViewHolder {
        private TextView textViewTitle;
        private TextView textViewDate;
        private TextView textViewVaule;
    }
}

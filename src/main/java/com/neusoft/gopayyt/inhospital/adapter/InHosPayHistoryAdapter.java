/*
 * Renders each PrePay deposit record as a row in a list: bill number, money type, amount, payment
 * method and bill date. The divider is hidden on the first row. Row views are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.neusoft.gopayyt.inhospital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.inhospital.data.PrePay;

import java.util.List;

public class InHosPayHistoryAdapter extends BaseListAdapter<PrePay> {
	private Context context;

	public InHosPayHistoryAdapter(Context context, List<PrePay> list) {
		super(context, list);
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is created only for fresh rows; recycled rows get theirs back from getTag,
		// which skips repeated findViewById calls.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_inhos_history_item, null);
			holder = new ViewHolder();

			holder.layoutDivider = (RelativeLayout) convertView.findViewById(R.id.layoutDivider);
			holder.textViewCode = (TextView) convertView.findViewById(R.id.textViewCode);
			holder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
			holder.textViewAmt = (TextView) convertView.findViewById(R.id.textViewAmt);
			holder.textViewMethod = (TextView) convertView.findViewById(R.id.textViewMethod);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PrePay prePay = getList().get(position);
		holder.textViewCode.setText(prePay.getBillNo());
		holder.textViewType.setText(prePay.getMoneyType());
		// The amount is shown as received, e.g. an addMoney of 2000 becomes "¥ 2000".
		holder.textViewAmt.setText("¥ " + prePay.getAddMoney());
		holder.textViewMethod.setText(prePay.getPayType());
		holder.textViewDate.setText(prePay.getBillDate());

		// Set on every bind because recycled views keep their old visibility. For example, a view
		// that showed row 3 and is reused for row 0 must have its divider hidden again.
		holder.layoutDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a value from the record.
		return position;
	}

	private class ViewHolder {
		private RelativeLayout layoutDivider;
		private TextView textViewCode, textViewType, textViewMethod, textViewDate, textViewAmt;
	}
}

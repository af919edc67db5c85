/*
 * Renders each InFeeDetail as a row in a list: item name, spec, quantity, unit price and total
 * cost. It reuses row views through a ViewHolder kept in the view's tag.
 */
package com.neusoft.gopayyt.inhospital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.inhospital.data.InFeeDetail;

import java.util.List;

public class InHosPayDetailAdapter extends BaseListAdapter<InFeeDetail> {
	private Context context;

	public InHosPayDetailAdapter(Context context, List<InFeeDetail> list) {
		super(context, list);
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for fresh rows; recycled rows reuse the holder
		// stored with setTag.
		if (convertView == null) {
			// Inflating with a null root means the XML root's layout params are not resolved
			// against the list, which is what the lint suppression covers.
			convertView = getmInflater().inflate(R.layout.view_inhos_detail_item, null);
			holder = new ViewHolder();

			holder.textViewItem = (TextView) convertView.findViewById(R.id.textViewItem);
			holder.textViewSpec = (TextView) convertView.findViewById(R.id.textViewSpec);
			holder.textViewQly = (TextView) convertView.findViewById(R.id.textViewQly);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
			holder.textViewAmt = (TextView) convertView.findViewById(R.id.textViewAmt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InFeeDetail detail = getList().get(position);
		holder.textViewItem.setText(detail.getItemName());
		holder.textViewSpec.setText(detail.getSpace());
		holder.textViewQly.setText(detail.getQty());
		// Values are concatenated without formatting, e.g. a price of 12.5 shows as "¥ 12.5".
		holder.textViewPrice.setText("¥ " + detail.getPrice());
		holder.textViewAmt.setText("¥ " + detail.getTotCost());

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	private class ViewHolder {
		private TextView textViewItem, textViewSpec, textViewQly, textViewPrice, textViewAmt;
	}
}

/*
 * Shows the items of a scanned order as rows of drug name, quantity and formatted price, reading
 * them from the list held by BaseListAdapter. getView inflates a row layout only when no recycled
 * view is passed in. It caches the row's widgets in a ViewHolder stored as the view's tag and
 * reuses them for recycled rows. Only the last row shows its divider image.
 */
package com.neusoft.gopayyt.orderscan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderItemEntity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 
 * 扫码处方adapter
 *  
 */
public class OrderScanAdapter extends BaseListAdapter<MedStoreOrderItemEntity> {

	private class ViewHolder {
		// 药品名
		private TextView nameTV;
		// 药品个数
		private TextView numTV;
		// 价格
		private TextView priceTV;
		// 分割线
		private ImageView lineIV;
	}

	public OrderScanAdapter(final Context context,
			final List<MedStoreOrderItemEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_drug_scan_item,
					null);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.order_item_name);
			holder.numTV = (TextView) convertView
					.findViewById(R.id.order_item_num);
			holder.priceTV = (TextView) convertView
					.findViewById(R.id.order_item_price);
			holder.lineIV = (ImageView) convertView
					.findViewById(R.id.order_item_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes the list held by BaseListAdapter.
		MedStoreOrderItemEntity entity = getList().get(position);

		holder.nameTV.setText(entity.getDrugName());
		// The count is cast to int before display, so 2.0 shows as "X2".
		holder.numTV.setText("X" + String.valueOf((int) entity.getNum()));
		// The price is wrapped in a BigDecimal and then formatted by StrUtil.
		holder.priceTV.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(
				entity.getPrice())));

		// Both branches set visibility, because a recycled row may still carry the previous row's
		// divider state.
		if (position == getCount() - 1) {
			holder.lineIV.setVisibility(View.VISIBLE);
		} else {
			holder.lineIV.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public long getItemId(final int item) {
		// The row id is simply its position.
		return item;
	}

}

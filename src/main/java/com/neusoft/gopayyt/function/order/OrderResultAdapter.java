/*
 * Binds each order of a result list to a row of store name, order number, total price, payment
 * method, delivery method and delivery time. Missing values are handled field by field. The store
 * name falls back from the first drug item to the order itself. Payment, delivery and time fall
 * back to fixed texts when the order gives null.
 */
package com.neusoft.gopayyt.function.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.MarqueeTextView;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.order.data.OrderItemEntity;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;

import java.math.BigDecimal;
import java.util.List;

public class OrderResultAdapter extends BaseListAdapter<OrderResponseData> {

	private Context context;
	private boolean hasHeader;

	public OrderResultAdapter(Context context, List<OrderResponseData> data,
			boolean hasHeader) {
		super(context, data);
		this.context = context;
		this.hasHeader = hasHeader;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled through a ViewHolder tag, so each field must be set on every bind.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_order_result_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewStoreName = (TextView)convertView.findViewById(R.id.textViewStoreName);
			viewHolder.textViewOrder = (MarqueeTextView)convertView.findViewById(R.id.textViewOrder);
			viewHolder.textViewPayPrice = (TextView)convertView.findViewById(R.id.textViewPayPrice);
			viewHolder.textViewPayType = (TextView)convertView.findViewById(R.id.textViewPayType);
			viewHolder.textViewDeliver = (TextView)convertView.findViewById(R.id.textViewDeliver);
			viewHolder.textViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder)convertView.getTag();
		
		OrderResponseData info = getList().get(position);
		
		List<OrderItemEntity> list = info.getList();
		// The first item's store name is used when it is non-empty; e.g. an order with no items,
		// or whose first item has an empty name, shows the order's own store name.
		if (null!=list&&!list.isEmpty()) {
			OrderItemEntity order = list.get(0);
			if (null!=order&&StrUtil.isNotEmpty(order.getStorename())) {
				viewHolder.textViewStoreName.setText(order.getStorename());
			} else {
				viewHolder.textViewStoreName.setText(info.getStorename());
			}
		} else {
			viewHolder.textViewStoreName.setText(info.getStorename());
		}
		
		viewHolder.textViewOrder.setText(info.getSn());
		BigDecimal allprice = info.getAllprice();
		// With a null price the price label is not set on this bind.
		if (allprice != null) {
			viewHolder.textViewPayPrice.setText(StrUtil.getBigDecimalStringPrice(allprice));
		}
		// Only null triggers the fixed fallback text; an empty string is shown as it is, and the
		// same holds for delivery method and time below.
		if (info.getPaymentmethodname()!=null) {
			viewHolder.textViewPayType.setText(info.getPaymentmethodname());
		} else {
			viewHolder.textViewPayType.setText("货到付款，医保卡支付");
		}
		if (info.getShippingmethodname()!=null) {
			viewHolder.textViewDeliver.setText(info.getShippingmethodname());
		} else {
			viewHolder.textViewDeliver.setText("商家配送");
		}
		if (info.getShiptime()!=null) {
			viewHolder.textViewTime.setText(info.getShiptime());
		} else {
			viewHolder.textViewTime.setText("仅工作日送货");
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, e.g. 0 for the first order.
		return position;
	}
	
	private class ViewHolder  {
		private TextView textViewStoreName;
		private MarqueeTextView textViewOrder;
		private TextView textViewPayType;
		private TextView textViewPayPrice;
		private TextView textViewDeliver;
		private TextView textViewTime;
	}
}

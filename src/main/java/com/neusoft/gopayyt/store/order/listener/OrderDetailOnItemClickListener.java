/*
 * Opens OrderDetailActivity for a tapped list item and passes it the OrderResponseData at that
 * position under DATA_ORDER_DETAIL. Taps on items of any other type, and taps after the context
 * has been collected, do nothing.
 */
package com.neusoft.gopayyt.store.order.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.store.order.OrderDetailActivity;

import java.lang.ref.WeakReference;

/**
 * Description:订单列表点击，跳转订单详情
 */
public class OrderDetailOnItemClickListener implements AdapterView.OnItemClickListener {
	public static final String DATA_ORDER_DETAIL = "data_order_detail";// 订单详情
	/**
	 * The context is held weakly so the listener does not keep the screen alive, and get() is
	 * checked for null before each use.
	 */
	private WeakReference<Context> contextReference;

	public OrderDetailOnItemClickListener(Context context) {
		contextReference = new WeakReference<Context>(context);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if (OrderResponseData.class.isInstance(obj)) {
			OrderResponseData orderResponseData = (OrderResponseData) obj;
			if (contextReference.get() != null) {
				Intent i = new Intent(contextReference.get(), OrderDetailActivity.class);
				// NEW_TASK lets the start succeed even when the stored context is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(DATA_ORDER_DETAIL, orderResponseData);
				contextReference.get().startActivity(i);
			}
		}
	}

}

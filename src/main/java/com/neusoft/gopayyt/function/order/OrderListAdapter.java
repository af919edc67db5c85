/*
 * Binds each order to a row showing status, creation time, store, drug list, order type, total
 * price and the pay and buy-again buttons. A row counts as chronic when the order has both getGyr
 * and getSicard set. That flag picks the type label, how payment starts and when buying again is
 * offered. Paying a normal order opens PayOnlineStoreActivity directly, while a chronic order
 * first loads insurance person info by its getMgwsicard value and passes it along. Buying again
 * posts the order id to the store service and opens the cart on an OK reply. Tapping the row or
 * its drug area opens the order detail screen.
 */
package com.neusoft.gopayyt.function.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.order.data.OrderItemEntity;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.drugdetail.adapter.DrugAdapter;
import com.neusoft.gopayyt.store.order.OrderDetailActivity;
import com.neusoft.gopayyt.store.order.OrderListActivity;
import com.neusoft.gopayyt.store.pay.PayOnlineStoreActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class OrderListAdapter extends BaseListAdapter<OrderResponseData> {

	private Context context;
	private boolean hasHeader;

	public OrderListAdapter(Context context, List<OrderResponseData> data, boolean hasHeader) {
		super(context, data);
		this.context = context;
		this.hasHeader = hasHeader;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new row looks up its child views once and keeps them in a
		// ViewHolder tag, so each field below must be set on every call or a reused row shows the
		// previous order's values.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_orderlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewOrderStatus = (TextView) convertView.findViewById(R.id.textViewOrderStatus);
			viewHolder.orderTimeTV = (TextView) convertView.findViewById(R.id.order_time);
			viewHolder.textViewOrderStoreName = (TextView) convertView.findViewById(R.id.textViewOrderStoreName);
			viewHolder.textviewTypeNormal = (TextView) convertView.findViewById(R.id.textviewTypeNormal);
			viewHolder.textviewTypeChronic = (TextView) convertView.findViewById(R.id.textviewTypeChronic);
			viewHolder.textViewOrderPrice = (TextView) convertView.findViewById(R.id.textViewOrderPrice);
			viewHolder.buttonActionBuyAgain = (Button) convertView.findViewById(R.id.buttonActionBuyAgain);
			viewHolder.buttonActionPay = (Button) convertView.findViewById(R.id.buttonActionPay);
			viewHolder.linearLayoutDrugs = (LinearLayout) convertView.findViewById(R.id.linearLayoutDrugs);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final OrderResponseData item = getList().get(position);

		viewHolder.textViewOrderStatus.setText(item.getOrderstatusStr(getContext()));
		viewHolder.orderTimeTV.setText(getContext().getString(R.string.order_detail_createtime) + item.getCreatedateStr());
		// 订单药品数据
		List<OrderItemEntity> list = item.getList();
		if (StrUtil.isNotEmpty(item.getStorename())) {
			viewHolder.textViewOrderStoreName.setText(item.getStorename());
		}
		// 添加药品
		if (list != null) {
			// When the order has no store name, the row's store label is passed to addViews to be
			// filled from the drug items; otherwise null is passed and the order's own name stays.
			addViews(viewHolder.linearLayoutDrugs, list, StrUtil.isNotEmpty(item.getStorename()) ? null : viewHolder.textViewOrderStoreName);
		}
		// 订单类型
		final boolean isChronic = item.getGyr() != null && item.getSicard() != null;

		// isChronic is true only when both getGyr and getSicard are non-null; e.g. a null sicard
		// shows the normal label.
		viewHolder.textviewTypeNormal.setVisibility(isChronic ? View.GONE : View.VISIBLE);
		viewHolder.textviewTypeChronic.setVisibility(isChronic ? View.VISIBLE : View.GONE);
		BigDecimal allprice = item.getAllprice();
		if (allprice != null) {
			viewHolder.textViewOrderPrice.setText(StrUtil.getBigDecimalStringPrice(allprice));
		}
		// showstatus 1：待付款，4：订单完成
		// 显示支付操作、再次购买操作
		// 支付操作
		if (item.getShowstatus() == 1) {
			// The pay button appears only for showstatus 1; any other status hides it.
			viewHolder.buttonActionPay.setVisibility(View.VISIBLE);
			viewHolder.buttonActionPay.setText(context.getResources().getString(
				R.string.activity_orderlist_next_action_pay));
		} else {
			viewHolder.buttonActionPay.setVisibility(View.GONE);
		}
		// Listeners are reattached on every bind so a recycled button acts on this row's order,
		// not on the one it showed before.
		viewHolder.buttonActionPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pay(item, isChronic);
			}
		});
		// 再次购买
		if (item.getGyr() != null && item.getSicard() != null) {
			// A chronic order offers buying again only at showstatus 4, while the branch for
			// normal orders shows the button at any status without setting its text.
			if (item.getShowstatus() == 4) {
				viewHolder.buttonActionBuyAgain.setVisibility(View.VISIBLE);
				viewHolder.buttonActionBuyAgain.setText(context.getResources().getString(
					R.string.activity_orderlist_next_action_buy));
			} else {
				viewHolder.buttonActionBuyAgain.setVisibility(View.GONE);
			}
		} else {
			viewHolder.buttonActionBuyAgain.setVisibility(View.VISIBLE);
		}
		viewHolder.buttonActionBuyAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				buyAgain(item);
			}

		});

		// One listener instance serves both the drug container and the whole row, so either tap
		// opens the same detail screen.
		OrderOnClickListener orderOnClickListener = new OrderOnClickListener(item);
		viewHolder.linearLayoutDrugs.setOnClickListener(orderOnClickListener);

		convertView.setOnClickListener(orderOnClickListener);
		return convertView;
	}

	/**
	 * Rebuilds the drug rows for one order and, when a label is passed, sets it to the first
	 * non-empty store name found among the items.
	 */
	private void addViews(LinearLayout linearLayout, List<OrderItemEntity> list, TextView textViewOrderStoreName) {

		// Cleared first because a recycled row still holds the previous order's drug views.
		linearLayout.removeAllViews();
		DrugAdapter adapter = new DrugAdapter(getContext(), list);
		String storeName = "";
		for (int i = 0; i < list.size(); i++) {
			// The name stops changing once a non-empty one is read; e.g. item store names "", "A",
			// "B" give "A".
			if (StrUtil.isEmpty(storeName)) {
				storeName = list.get(i).getStorename();
			}
			// Each drug view is built fresh by DrugAdapter, with no recycled view and no parent.
			linearLayout.addView(adapter.getView(i, null, null));
		}

		if (textViewOrderStoreName != null) {
			textViewOrderStoreName.setText(storeName);
		}
	}

	/**
	 * 再次购买
	 * 
	 */
	private void buyAgain(final OrderResponseData orderResponseData) {
		// 普通订单
		buyAgainNormal(orderResponseData);
	}

	/**
	 * 普通订单再次购买操作
	 * 
	 * @param orderResponseData
	 */
	private void buyAgainNormal(final OrderResponseData orderResponseData) {
		// Builds a store-service client carrying the stored cookies; if creation fails the tap
		// does nothing.
		PersistentCookieStore mHttpCookieStore = new PersistentCookieStore(context);
		OrderListActivity.FetchOrder fetchOrder = new NRestAdapter<OrderListActivity.FetchOrder>(context, HttpHelper.loadStoreHttpUrl(context), OrderListActivity.FetchOrder.class).setCookie(mHttpCookieStore).create();

		if (fetchOrder == null) {
			return;
		}

		// The order id is sent as a string, and the reply body is read back as a plain string.
		fetchOrder.buyNormal(orderResponseData.getOrderid().toString(), new NCallback<String>(context, String.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, String orderID) {
				// Only the exact reply "OK" opens the cart; any other body shows the buy-again
				// error toast.
				if ("OK".equals(orderID)) {
					Intent intent = new Intent();
					intent.setClass(context, DrugCartActivity.class);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, context.getString(R.string.activity_orderlist_buyagain_error),
						Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
				// Codes strictly between -10 and 10 show a non-empty message as a toast; every
				// failure is logged.
				if (errorCode > -10 && errorCode < 10) {
					if (StrUtil.isNotEmpty(errorMessage)) {
						Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(OrderListAdapter.class, errorMessage);
			}
		});
	}

	/**
	 * 支付操作
	 * 
	 * @param orderResponseData
	 */
	private void pay(final OrderResponseData orderResponseData, final boolean isChronic) {
		// The single order is wrapped in a list because the payment screen is handed a list under
		// the key OrderResponseDataList.
		List<OrderResponseData> orderResponseDataList = new ArrayList<OrderResponseData>();
		orderResponseDataList.add(orderResponseData);
		// Chronic orders need the insurance person info first, so they go through a network call;
		// normal orders open the payment screen at once.
		if (isChronic) {
			getCardToPay(orderResponseData, isChronic);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isChronic", isChronic);
			// ArrayList is Serializable, so the cast holds and the whole list goes into the
			// bundle.
			bundle.putSerializable("OrderResponseDataList", (Serializable) orderResponseDataList);
			intent.putExtras(bundle);
			intent.setClass(context, PayOnlineStoreActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Looks up insurance person info for the order's getMgwsicard value, then opens the payment
	 * screen with that info under "sicard", plus the chronic flag and the one-order list.
	 */
	private void getCardToPay(final OrderResponseData orderResponseData, final boolean isChronic) {

		PersistentCookieStore mHttpCookieStore = new PersistentCookieStore(context);
		InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(
			context, HttpHelper.loadStoreHttpUrl(context), InsuranceNetOperate.class)
		.setCookie(mHttpCookieStore).create();
		if (null == netOperate) {
			return;
		}

		netOperate.getInsurance(orderResponseData.getMgwsicard(), new NCallback<PersonInfoEntity>(context, PersonInfoEntity.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity data) {
				// A null body ends the flow with no message, so the tap appears to do nothing.
				if (data != null) {
					List<OrderResponseData> orderResponseDataList = new ArrayList<OrderResponseData>();
					orderResponseDataList.add(orderResponseData);
					// 跳向医保支付界面
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("sicard", data);
					bundle.putBoolean("isChronic", isChronic);
					bundle.putSerializable("OrderResponseDataList", (Serializable) orderResponseDataList);
					intent.putExtras(bundle);
					intent.setClass(context, PayOnlineStoreActivity.class);
					context.startActivity(intent);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
				if (errorCode > -10 && errorCode < 10) {
					if (StrUtil.isNotEmpty(errorMessage)) {
						Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(OrderListAdapter.class.getSimpleName(), errorMessage);
			}
		});
	}

	@Override
	public long getItemId(int position) {
		// An id is the row's position; e.g. the fourth order gets 3.
		return position;
	}

	private class ViewHolder {
		private LinearLayout linearLayoutDrugs;
		private TextView textViewOrderStoreName;
		private TextView textviewTypeNormal;
		private TextView textviewTypeChronic;
		private TextView textViewOrderPrice;
		private TextView textViewOrderStatus;
		private Button buttonActionBuyAgain;
		private Button buttonActionPay;
		private TextView orderTimeTV;
	}

	/**
	 * Captures one order so that a tap opens details for the order this row showed when it was
	 * bound.
	 */
	private class OrderOnClickListener implements View.OnClickListener {
		private OrderResponseData item = null;

		public OrderOnClickListener(OrderResponseData item) {
			this.item = item;
		}

		@Override
		public synchronized void onClick(View v) {
			Intent intent = new Intent(context, OrderDetailActivity.class);
			// NEW_TASK lets startActivity work when the adapter's context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The whole order object travels as the data_order_detail extra.
			intent.putExtra("data_order_detail", item);
			context.startActivity(intent);
		}
	}
}

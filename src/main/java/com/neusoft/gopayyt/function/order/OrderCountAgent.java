/*
 * Fetches the total order count from the store service and hands it to a subclass through
 * onGetDataSuccess. getData wraps the request in a LoginAgent passed to LoginManager.run, and that
 * agent's execute builds a cookie-carrying REST client and calls getCount. A successful reply
 * always reports a number, while a failure only logs and may show a toast, so subclasses are never
 * told when the request fails.
 */
package com.neusoft.gopayyt.function.order;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.order.data.OrderCountData;
import com.neusoft.gopayyt.store.order.OrderListActivity;

import java.util.List;

import retrofit.client.Header;

/**
 * 获取订单数量代理
 * 
 */
public abstract class OrderCountAgent {
	private Context context;

	public OrderCountAgent(Context context) {
		this.context = context;
	}

	public void getData() {
		LoginManager.run(context, new LoginAgent() {
			@Override
			public void execute() {
				getOrderListCount();
			}
		});
	}

	/**
	 * 获取订单数量
	 */
	private void getOrderListCount() {
		// The cookie store is attached to the client so the count request goes out with the stored
		// cookies.
		PersistentCookieStore mHttpCookieStore = new PersistentCookieStore(context);
		OrderListActivity.FetchOrder fetchOrder = new NRestAdapter<OrderListActivity.FetchOrder>(context,
			HttpHelper.loadStoreHttpUrl(context), OrderListActivity.FetchOrder.class)
		.setCookie(mHttpCookieStore)
		.create();

		// If the client can't be created the method returns quietly and onGetDataSuccess is never
		// called.
		if (fetchOrder == null) {
			return;
		}

		fetchOrder.getCount(new NCallback<OrderCountData>(context, OrderCountData.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, OrderCountData data) {
				// An empty body counts as zero orders rather than as an error.
				if (data != null) {
					onGetDataSuccess(data.getOrdertotalCount());
				} else {
					onGetDataSuccess(0);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
				// A message is shown only for error codes strictly between -10 and 10 with
				// non-empty text; e.g. 3 shows a toast, but 10 or -10 is only logged.
				if (errorCode > -10 && errorCode < 10) {
					if (StrUtil.isNotEmpty(errorMessage)) {
						Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(OrderCountAgent.class, errorMessage);
			}
		});
	}

	/**
	 * Called only after a successful response, with the server's total or with 0 for a null body.
	 */
	protected abstract void onGetDataSuccess(int count);
}

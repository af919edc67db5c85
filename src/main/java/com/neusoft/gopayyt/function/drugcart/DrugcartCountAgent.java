/*
 * Fetches the number of items in the user's drug cart and hands it to a subclass. getData first
 * runs the login flow, and the request is made only when LoginManager calls back. It builds a REST
 * client for the store service with the cookies persisted on the device and asks for the cart list
 * of the current city. On success the size of the list goes to onGetDataSuccess. On failure
 * onGetDataSuccess is not called; the error is logged and may be shown as a toast.
 */
package com.neusoft.gopayyt.function.drugcart;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.drugcart.data.CartProductListItem;
import com.neusoft.gopayyt.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopayyt.store.drugcart.DrugcartListOperation;

import java.util.List;

/**
 * 
 * 专门提供一个代理用于获取购物车中药品数量
 * 
 * 
 */
public abstract class DrugcartCountAgent {

	private Context context;

	public DrugcartCountAgent(Context context) {
		this.context = context;
	}

	/**
	 * 获取购物车中药品数量
	 */
	public void getData() {
		LoginManager.run(context, new LoginAgent() {
			@Override
			public void execute() {
				getCartItemCount();
			}
		});
	}

	private void getCartItemCount() {
		// Cookies persisted on the device are attached to the cart request through the adapter.
		PersistentCookieStore localCookie = new PersistentCookieStore(context);

		NRestAdapter<DrugcartListOperation> adapter = new NRestAdapter<DrugcartListOperation>(
				context, HttpHelper.loadStoreHttpUrl(context),
				DrugcartListOperation.class).setCookie(localCookie);
		DrugcartListOperation operation = adapter.create();
		// If the adapter cannot create the service, the request is dropped and no callback reaches
		// the subclass.
		if (operation == null) {
			return;
		}

		operation.getList(CityUtils.getCityId(context),
				new NCallback<UserCartListResponseData>(context,
						UserCartListResponseData.class) {
					@Override
					public void onSuccess(int statusCode,
							List<retrofit.client.Header> headers,
							UserCartListResponseData responseData) {
						// A null list counts as an empty cart, so the subclass receives 0.
						List<CartProductListItem> data = responseData.getList();
						if (data != null) {
							onGetDataSuccess(data.size());
						} else
							onGetDataSuccess(0);
					}

					@Override
					public void onFailure(int statusCode,
							List<retrofit.client.Header> headers,
							int resultCode, String msg, Throwable throwable) {
						// Only result codes from -9 to 9 with a non-empty message are shown as a
						// toast. For example, code 5 with a message shows it, while code 10, or an
						// empty message, is only logged.
						if (resultCode > -10 && resultCode < 10
								&& StrUtil.isNotEmpty(msg)) {
							Toast.makeText(context, msg, Toast.LENGTH_LONG)
									.show();
						}
						LogUtil.e(DrugcartCountAgent.class, msg);
					}
				});
	}

	/**
	 * 成功返回到我这
	 * 
	 * @param count
	 *            购物车中药品数量
	 */
	protected abstract void onGetDataSuccess(int count);
}

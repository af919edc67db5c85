/*
 * Gets payment parameters for an order from the server and hands them to the WeChat SDK;
 * subclasses supply the four result handlers. getParamsAndPay builds a REST client with persistent
 * cookies and posts to the FetchWechatPay endpoint. A successful response goes to pay, which fills
 * a PayReq and sends it through IWXAPI. A failed request calls onPayError with the error message
 * in place of an order id.
 */
package com.neusoft.gopayyt.payment.wechat;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.utils.PayAgent;
import com.neusoft.gopayyt.payment.wechat.data.WxMpPrepayIdAppResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 
 * 微信支付代理
 *
 * 
 */
public abstract class WechatPayAgent extends PayAgent {

	private Context context;

	private IWXAPI api;

	public WechatPayAgent(Context context) {
		this.context = context;
	}

	@Override
	public void getParamsAndPay(String orderId, OrderType type) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);

		// medicineNet orders go to the store URL, and every other order type goes to the base URL.
		NRestAdapter<FetchWechatPay> adapter = new NRestAdapter<FetchWechatPay>(
				context, type == OrderType.medicineNet ? HttpHelper
						.loadStoreHttpUrl(context) : HttpHelper
						.loadBaseHttpUrl(context), FetchWechatPay.class);
		FetchWechatPay fetch = adapter.setCookie(cookieStore).create();
		// If no client can be built, no request is sent and no result handler runs.
		if (fetch == null) {
			return;
		}

		TypeReference<WxMpPrepayIdAppResponse> reference = new TypeReference<WxMpPrepayIdAppResponse>() {
		};
		NCallback<WxMpPrepayIdAppResponse> callback = new NCallback<WxMpPrepayIdAppResponse>(
				context, reference) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					WxMpPrepayIdAppResponse response) {

				// A null response starts no payment and calls no handler.
				if (response != null) {
					pay(response);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int code, String msg, Throwable throwable) {

				// For codes -9 through 9 a non-empty message is shown as a toast. For every code
				// the message is logged and onPayError runs.
				if (code > -10 && code < 10) {
					if (StrUtil.isNotEmpty(msg)) {
						Toast.makeText(WechatPayAgent.this.context, msg,
								Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(WechatPayAgent.class, msg);
				onPayError(msg);
			}
		};

		fetch.getParams(type, orderId, callback);

	}

	private void pay(WxMpPrepayIdAppResponse response) {

		// A new API object is created for each payment and replaces the previous one.
		api = WXAPIFactory.createWXAPI(context, null);
		if (api == null) {
			return;
		}
		// The app id from the server response is registered before the request that carries the
		// same id is sent.
		api.registerApp(response.getAppid());

		PayReq req = new PayReq();
		req.appId = response.getAppid();
		req.partnerId = response.getPartnerid();
		req.prepayId = response.getPrepayid();
		// The request's package value comes from the response's ext field.
		req.packageValue = response.getExt();
		req.nonceStr = response.getNoncestr();
		req.timeStamp = response.getTimestamp();
		req.sign = response.getSign();
		api.sendReq(req);
	}

	@Override
	public abstract void onPaySuccess(String orderId);

	@Override
	public abstract void onPayToConfirm(String orderId);

	@Override
	public abstract void onPayError(String orderId);

	@Override
	public abstract void onPayCancel(String orderId);

	public interface FetchWechatPay {

		/**
		 * The order type and order id fill the two path segments. The result arrives
		 * asynchronously on the given callback.
		 */
		@POST("/wxpay/getWxPayForApp/{orderType}/{orderId}.do")
		void getParams(@Path("orderType") OrderType type,
				@Path("orderId") String orderId,
				NCallback<WxMpPrepayIdAppResponse> params);

	}

}

/*
 * Fetches WeChat payment parameters for an order from the server and passes them to the WeChat SDK
 * to open payment. getParamsAndPay stores the order id and type, then starts an AsyncTask. Its
 * background step builds a JnPayRequest with the device IP. Its post-execute step, on the UI
 * thread, shows a loading dialog and posts that request. A successful response becomes a PayReq in
 * pay; a failure hides the dialog and reports through onPayError, while subclasses supply the four
 * result callbacks.
 */
package com.neusoft.gopayyt.payment.jrcb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.IpAddressUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.jrcb.data.JNBankWxPayResponse;
import com.neusoft.gopayyt.payment.jrcb.data.JnPayRequest;
import com.neusoft.gopayyt.payment.utils.PayAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 
 * 类名　: JnWxPayAgent.java
 * 功能　: 江南银行微信支付的操作
 *
 */
public abstract class JnWxPayAgent extends PayAgent {

	/**
	 * Endpoint that returns the signed WeChat parameters; its path is resolved against the base
	 * URL loaded in onPostExecute.
	 */
	public interface FetchJnWx {
		/**
		 * 功能　: 获得微信支付的请求参数
		 * @param request 支付请求对象
		 * @param callback NCallback<JNBankWxPayResponse>
		 */
		@POST("/jnbank/wechat/v1.0/pay.do")
		void getParams(@Body JnPayRequest request,
                       NCallback<JNBankWxPayResponse> callback);
	}

	/**
	 * Replaced on every call to pay.
	 */
	private IWXAPI api;

	/**
	 * Written by the background step and read in onPostExecute, so it is complete only after
	 * doInBackground returns.
	 */
	private JnPayRequest request;

	private String orderId;

	private OrderType orderType;

	private Context context;
	
	//交易中的遮罩层
	private DrugLoadingDialog loadingDialog;

	/**
	 * The dialog is built once here and reused by every later payment from this agent.
	 */
	public JnWxPayAgent(Context context) {
		this.context = context;
		loadingDialog = DrugLoadingDialog
				.createProgrssDialog(context);
	}

	/**
	 * Each call starts a new task, which reads these two fields when it runs.
	 */
	@Override
	public void getParamsAndPay(String orderId, OrderType orderType) {
		this.orderId = orderId;
		this.orderType = orderType;
		paramAsyncTask task = new paramAsyncTask();
		task.execute();
	}

	@SuppressLint("StaticFieldLeak")
	private class paramAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread because the IP lookup is done here.
			request = new JnPayRequest();
			
			request.setOrderId(orderId);
			request.setOrderType(orderType);
			// 获得ip地址
			request.setIp(IpAddressUtil.getIpAddress(context));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			PersistentCookieStore cookieStore = new PersistentCookieStore(
					context);
			
			String url = HttpHelper.loadBaseHttpUrl(context);
			
			FetchJnWx fetchJnWx = new NRestAdapter<FetchJnWx>(context, url,
                    FetchJnWx.class).setCookie(cookieStore).create();
			
			// If the adapter cannot be created, nothing is sent, no dialog appears and no callback
			// fires.
			if (fetchJnWx == null) {
				return;
			}
			// The isShow check keeps a repeated call from showing the dialog a second time.
			if (loadingDialog!=null&&!loadingDialog.isShow()) {
				loadingDialog.showLoading(null);
			}
			fetchJnWx.getParams(request,
                    new NCallback<JNBankWxPayResponse>(context,
					        new TypeReference<JNBankWxPayResponse>() {
					}) {

				@Override
				public void onFailure(int statusCode,
						List<Header> headers, int errorCode,
						String msgCode, Throwable throwable) {
					// A toast appears only for error codes from -9 to 9 with a non-empty message;
					// for example errorCode 3 shows msgCode, while 500 is only logged. In both
					// cases onPayError receives msgCode.
					if (errorCode > -10 && errorCode < 10) {
						if(StrUtil.isNotEmpty(msgCode)){
							Toast.makeText(context, msgCode,
									Toast.LENGTH_LONG).show();
						} 
					}
					LogUtil.e(JnWxPayAgent.class.getSimpleName(),
							msgCode);
					if (loadingDialog!=null&&loadingDialog.isShow()) {
						loadingDialog.hideLoading();
					}
					onPayError(msgCode);
				}

				@Override
				public void onSuccess(int statusCode,
						List<Header> headers,
						JNBankWxPayResponse response) {
					if (loadingDialog!=null&&loadingDialog.isShow()) {
						loadingDialog.hideLoading();
					}
					// A null body hides the dialog but neither starts payment nor reports an
					// error.
					if (response != null) {
						pay(response);
					}
				}
			});
		}
	}

	private void pay(JNBankWxPayResponse response) {
		// registerApp uses the app id from the response, so each payment registers the id the
		// server sent.
		api = WXAPIFactory.createWXAPI(context, null);
		if (api != null) {
			api.registerApp(response.getAppid());
			PayReq req = new PayReq();
			req.appId = response.getAppid();
			req.partnerId = response.getPartnerid();
			req.prepayId = response.getPrepayid();
			// The package value is taken from the response's ext field, and the signature from
			// getAppSign.
			req.packageValue = response.getExt();
			req.nonceStr = response.getNoncestr();
			req.timeStamp = response.getTimestamp();
			req.sign = response.getAppSign();
			api.sendReq(req);
		}
	}

	/**
	 * Of the four callbacks, only onPayError is called in this class.
	 */
	@Override
	public abstract void onPaySuccess(String tn);

	@Override
	public abstract void onPayError(String info);

	@Override
	public abstract void onPayCancel(String info);

	@Override
	public abstract void onPayToConfirm(String tn);
}

/*
 * Runs an Alipay payment for one order in three steps. getParamsAndPay asks the backend for the
 * order string over REST. payByAlipay hands that string to the SDK's PayTask on a new thread. The
 * Handler built in initHandler receives the SDK result back on its own thread and picks one of the
 * outcome callbacks inherited from PayAgent, which GotoAlipayActivity overrides. The stored
 * context serves both the HTTP call and the Activity the SDK needs, so it must be an Activity.
 */
package com.neusoft.gopayyt.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.function.payment.payment.data.PayResult;
import com.neusoft.gopayyt.payment.utils.PayAgent;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 支付宝支付代理
 *
 */
abstract public class AlipayAgent extends PayAgent {
    private Context context;
    private DrugLoadingDialog loadingDialog;
    /**
     * Marks SDK result messages; handleMessage ignores messages with any other what value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that runs the
     * constructor, and that thread must have one.
     */
    private Handler alipayHandler;

    public AlipayAgent(Context context) {
        this.context = context;
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
        initHandler();
    }

    @Override
    public void getParamsAndPay(String orderId, OrderType orderType) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        FetchAlipay fetch = new NRestAdapter<>(context,
                HttpHelper.loadBaseHttpUrl(context), FetchAlipay.class).setCookie(cookieStore).create();
        // If create() returns null, no request is sent and no outcome callback is called.
        if (fetch == null){
            return;
        }
        // The isShow check keeps a repeated call from showing the dialog a second time.
        if(loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        // The TypeReference makes NCallback deliver the body as a String, which is the order info
        // later passed to payV2.
        fetch.getAlipayParams(orderType, orderId, new NCallback<String>(context, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                // A null or empty body hides the dialog but calls no outcome callback, so the flow
                // stops at this point.
                if(StrUtil.isNotEmpty(result)) {
                    payByAlipay(result);
                }
            }

            @Override
            public void onFailure(int errorNo, List<Header> headers, int statusCode, String statusMsg,
                                  Throwable tb) {
                // Only status codes from -9 to 9 that carry a message are shown to the user, so
                // statusCode 3 shows a toast while 404 is only logged; onPayError runs in every
                // failure case.
                if(statusCode > -10 && statusCode < 10 && StrUtil.isNotEmpty(statusMsg)){
                    Toast.makeText(context,statusMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AlipayAgent.class,statusMsg);
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                onPayError(statusMsg);
            }
        });
    }

    private void payByAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay screen returns, which is why it runs on a separate
                // thread; the cast throws ClassCastException if context is not an Activity.
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sending through the handler moves the result map to the handler's thread, so the
                // outcome callbacks and any UI work they do run there.
                alipayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        alipayHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                if(msg.what == SDK_PAY_FLAG){
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // TextUtils.equals treats null safely, so a null status or any unlisted value
                    // such as 4000 falls to the last branch, which passes a fixed message to
                    // onPayError instead of resultInfo.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess(resultInfo);
                    } else if( TextUtils.equals(resultStatus, "8000") ){
                        // 判断resultStatus 为“8000”则代表支付结果确认中
                        onPayToConfirm(resultInfo);
                    } else if ( TextUtils.equals(resultStatus, "6001") ){
                        //判断resultStatus 为“6001”则代表支付已经被取消
                        onPayCancel(resultInfo);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        onPayError("户主动取消支付或系统返回的错误");
                    }
                }

            }
        };
    }


    public interface FetchAlipay {
        /**
         * Retrofit turns orderType and orderId into text, URL-encodes them into the path, and
         * posts to the base URL taken from HttpHelper.
         */
        @POST("/alipay/getAlipayPayReq/{orderType}/{orderId}.do")
        public void getAlipayParams(
                @Path("orderType") OrderType orderType,
                @Path("orderId") String orderId,
                NCallback<String> callback);
    }

}

/*
 * Runs an Alipay app payment for an order and then tells the backend the order was paid.
 * getParamsAndPay posts the order to the server to get order info, payByAlipay hands that info to
 * the Alipay SDK on a worker thread, and the result comes back as a message on alipayHandler. A
 * 9000 status starts a server notice through regPaySuccess, chosen by order type and repeated
 * through APP_PAY_CALLBACK messages while retryTime lasts. The outcome reaches subclasses only
 * through onPaySuccess, onPayError, onPayCancel and onPayToConfirm. The loading dialog is shown
 * around each network call.
 */
package com.neusoft.gopayyt.payment.jrcb;

import android.annotation.SuppressLint;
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
import com.neusoft.gopayyt.base.utils.IpAddressUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.function.payment.payment.data.PayResult;
import com.neusoft.gopayyt.payment.jrcb.data.JNBankAlipayPayResponse;
import com.neusoft.gopayyt.payment.jrcb.data.JnPayRequest;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.payment.utils.PayAgent;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/***
 * 济宁银行支付宝支付
 */
public abstract class JnAlipayAgent extends PayAgent {

    private Context context;
    private String uid;

    /**
     * The Handler is built in this constructor, so it must run on a thread with a Looper, normally
     * the main thread, and every result hook then runs on that thread. The context is used for
     * networking, toasts and dialogs. payByAlipay later casts it to PayThirdActivity.
     */
    public JnAlipayAgent(Context context, String uid) {
        this.context = context;
        this.uid = uid;
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
        initHandler();
    }

    /**
     * Message codes for alipayHandler: SDK_PAY_FLAG carries the payV2 result map, and
     * APP_PAY_CALLBACK carries the resultInfo string for one more server notice.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int APP_PAY_CALLBACK = 99;
    /**
     * Counts the server notices still allowed after an Alipay success. It is reset to 3 on each
     * 9000 status, decremented once per APP_PAY_CALLBACK, and shared by all regPaySuccess
     * callbacks.
     */
    private int retryTime = 3;
    private DrugLoadingDialog loadingDialog;
    /**
     * Set only once the payment parameters arrive, and read later by regPaySuccess (through
     * orderType) and verifyResult, so those must not run before getParamsAndPay has succeeded.
     */
    private String orderId;
    private OrderType orderType;

    @Override
    public void getParamsAndPay(final String orderId, final OrderType orderType) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        NRestAdapter<FetchJnAli> restAdapter = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), FetchJnAli.class);
        FetchJnAli fetchWechat = restAdapter.setCookie(cookieStore).create();
        // With no service the call returns before the dialog is shown, and no hook is invoked.
        if (fetchWechat == null)
            return;
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The request carries the order id, its type and the device IP as read by IpAddressUtil.
        JnPayRequest request = new JnPayRequest();
        request.setOrderId(orderId);
        request.setOrderType(orderType);
        request.setIp(IpAddressUtil.getIpAddress(context));
        fetchWechat.getAlipayParams(request, new NCallback<JNBankAlipayPayResponse>(context, new TypeReference<JNBankAlipayPayResponse>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, JNBankAlipayPayResponse jnBankAlipayPayResponse) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The order is remembered only once the server has answered, so a failed fetch
                // leaves the earlier orderId and orderType in place. A null body hides the dialog
                // and stops without calling any hook.
                if (jnBankAlipayPayResponse != null) {
                    JnAlipayAgent.this.orderId = orderId;
                    JnAlipayAgent.this.orderType = orderType;
                    payByAlipay(jnBankAlipayPayResponse.getAppOrderInfo());
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int code, String message, Throwable throwable) {
                // Only codes from -9 to 9 with a non-empty message are shown as a toast; any other
                // failure is only logged. Every failure ends in onPayError.
                if (code > -10 && code < 10) {
                    if (StrUtil.isNotEmpty(message))
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(JnAlipayAgent.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                onPayError(message);
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and the result map
     * is posted to alipayHandler to get back to the Handler's thread. The context must be a
     * PayThirdActivity, or the cast fails inside the worker thread.
     */
    private void payByAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((PayThirdActivity) context);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The Handler is given no Looper argument, so it binds to the thread that calls
        // initHandler. Two kinds of message arrive: the SDK result map, and the retry ticks that
        // drive regPaySuccess.
        alipayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // PayResult wraps the map returned by payV2, and resultInfo is passed
                        // unchanged to whichever hook is chosen.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            //支付宝check3次重试
                            retryTime = 3;
                            // Posting a message instead of calling regPaySuccess directly sends
                            // the first notice through the same counter as the later retries.
                            Message message = Message.obtain();
                            message.what = APP_PAY_CALLBACK;
                            message.obj = resultInfo;
                            alipayHandler.sendMessage(message);
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            if (TextUtils.equals(resultStatus, "8000")) {
                                onPayToConfirm(resultInfo);
                                // 判断resultStatus 为非“9000”则代表可能支付失败
                                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                // Status 6001 goes to onPayCancel. Any status other than 9000,
                                // 8000 and 6001 is treated as an error.
                                onPayCancel(resultInfo);
                            } else {
                                onPayError("户主动取消支付或系统返回的错误");
                            }
                        }
                    }
                    break;
                    case APP_PAY_CALLBACK: {
                        // Each tick spends one retry before calling the server. Trace: a 9000
                        // status sets 3 and the first tick leaves 2; two failed notices lead to
                        // ticks leaving 1 and then 0; the third failed notice finds 0 and calls
                        // onPaySuccess anyway. So at most three notices are sent, and a tick that
                        // arrives with 0 does nothing.
                        if (retryTime > 0) {
                            retryTime--;
                            String resultInfo = (String) msg.obj;
                            regPaySuccess(resultInfo);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Created in initHandler from the constructor. payByAlipay and the regPaySuccess callbacks
     * post to it.
     */
    private Handler alipayHandler;


    /**
     * Reports the payment to the server call that matches orderType. Recipe, register and
     * medicineScan each have their own call keyed by uid, and every other type reports success at
     * once without a server call. An "OK" result ends in onPaySuccess. Any other result, or a
     * failure, posts another APP_PAY_CALLBACK while retries remain. Once they run out,
     * onPaySuccess is still called, because the Alipay status was already 9000 when this method
     * runs.
     */
    private void regPaySuccess(final String resultInfo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);// 存储客户端有效票据
        NRestAdapter<PayOnlineActivity.FetchInfo> restAdapter = new NRestAdapter<PayOnlineActivity.FetchInfo>(context,
                HttpHelper.loadBaseHttpUrl(context), PayOnlineActivity.FetchInfo.class);
        // setTimeout(600) gives this call its own timeout, while the other adapters here keep
        // their default.
        PayOnlineActivity.FetchInfo fetchInfo = restAdapter.setTimeout(600).setCookie(cookieStore).create();
        if (fetchInfo == null)
            return;
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        if (OrderType.recipe == orderType) {
            fetchInfo.balSuccessCallback(uid, new NCallback<String>(context, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int code, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    // Only the exact string OK counts as confirmed. A null or any other text takes
                    // the retry path.
                    if ("OK".equals(result)) {
                        onPaySuccess(resultInfo);
                    } else {
                        if (retryTime > 0) {
                            Message message = Message.obtain();
                            message.what = APP_PAY_CALLBACK;
                            message.obj = resultInfo;
                            alipayHandler.sendMessage(message);
                        } else {
                            onPaySuccess(resultInfo);
                        }
                    }
                }

                @Override
                public void onFailure(int code, List<Header> headers, int errno, String strMsg, Throwable throwable) {
                    LogUtil.e(JnAlipayAgent.class.getSimpleName(), strMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    // A network or server error follows the same retry rule as an answer other
                    // than OK.
                    if (retryTime > 0) {
                        Message message = Message.obtain();
                        message.what = APP_PAY_CALLBACK;
                        message.obj = resultInfo;
                        alipayHandler.sendMessage(message);
                    } else {
                        onPaySuccess(resultInfo);
                    }
                }
            });
        } else if (OrderType.register == orderType) {
            // Same retry handling as the recipe branch, but through regSuccessCallback.
            fetchInfo.regSuccessCallback(uid, new NCallback<String>(context, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int code, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    if ("OK".equals(result)) {
                        onPaySuccess(resultInfo);
                    } else {
                        if (retryTime > 0) {
                            Message message = Message.obtain();
                            message.what = APP_PAY_CALLBACK;
                            message.obj = resultInfo;
                            alipayHandler.sendMessage(message);
                        } else {
                            onPaySuccess(resultInfo);
                        }
                    }
                }

                @Override
                public void onFailure(int code, List<Header> headers, int errno, String strMsg, Throwable throwable) {
                    LogUtil.e(JnAlipayAgent.class.getSimpleName(), strMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    if (retryTime > 0) {
                        Message message = Message.obtain();
                        message.what = APP_PAY_CALLBACK;
                        message.obj = resultInfo;
                        alipayHandler.sendMessage(message);
                    } else {
                        onPaySuccess(resultInfo);
                    }
                }
            });
        } else if (OrderType.medicineScan == orderType) {

            // Same retry handling again, through qrSuccessCallback.
            fetchInfo.qrSuccessCallback(uid, new NCallback<String>(context, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int code, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    if ("OK".equals(result)) {
                        onPaySuccess(resultInfo);
                    } else {
                        if (retryTime > 0) {
                            Message message = Message.obtain();
                            message.what = APP_PAY_CALLBACK;
                            message.obj = resultInfo;
                            alipayHandler.sendMessage(message);
                        } else {
                            onPaySuccess(resultInfo);
                        }
                    }
                }

                @Override
                public void onFailure(int code, List<Header> headers, int errno, String strMsg, Throwable throwable) {
                    LogUtil.e(JnAlipayAgent.class.getSimpleName(), strMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    if (retryTime > 0) {
                        Message message = Message.obtain();
                        message.what = APP_PAY_CALLBACK;
                        message.obj = resultInfo;
                        alipayHandler.sendMessage(message);
                    } else {
                        onPaySuccess(resultInfo);
                    }
                }
            });
        } else {
            // Order types with no notice call skip the server and succeed straight away.
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            onPaySuccess(resultInfo);
        }
    }


    /**
     * Asks the server for the payment state of the stored orderId. Only OK leads to onPaySuccess.
     * Any other answer hides the dialog and calls no hook, while a failure reports onPayError with
     * the server message.
     */
    private void verifyResult(final String resultInfo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        NRestAdapter<FetchJnAli> restAdapter = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), FetchJnAli.class);
        FetchJnAli fetchWechat = restAdapter.setCookie(cookieStore).create();
        if (fetchWechat == null)
            return;
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        fetchWechat.verifyResult(orderId, new NCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if ("OK".equals(result)) {
                    onPaySuccess(resultInfo);
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errno, String strMsg, Throwable throwable) {
                LogUtil.e(JnAlipayAgent.class.getSimpleName(), strMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                onPayError(strMsg);
            }
        });
    }

    /**
     * Retrofit callback-style service, where results arrive through the NCallback argument instead
     * of a return value. getAlipayParams posts the JnPayRequest as the body and returns the order
     * info passed to payV2.
     */
    public interface FetchJnAli {
        @POST("/jnbank/alipay/v1.0/pay.do")
        void getAlipayParams(@Body JnPayRequest orderId, NCallback<JNBankAlipayPayResponse> callback);

        /**
         * The order id fills the path placeholder, so order 123 is queried at
         * /jnbank/queryPayResult/123.do.
         */
        @POST("/jnbank/queryPayResult/{orderId}.do")
        void verifyResult(@Path("orderId") String orderId, NCallback<String> callback);
    }


}

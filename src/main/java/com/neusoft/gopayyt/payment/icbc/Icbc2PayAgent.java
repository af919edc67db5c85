/*
 * Fetches a signed ICBC payment request for an order from the app's server and passes it to the
 * ICBC pay SDK on one of three channels. getParamsAndPay picks the store or base server URL by
 * order type and builds a cookie-carrying REST client. It shows the optional loading dialog and
 * posts the order type, the order id and a channel code from getPayType. The callback hides the
 * dialog and, for a non-null PayReq, calls pay, which routes payType 21, 22 or 23 to the ICBC app,
 * WeChat or Alipay. Failures may show a toast, are logged, and reach onPayError.
 */
package com.neusoft.gopayyt.payment.icbc;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.constants.Constants;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ThirdPayReq;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.utils.PayAgent;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/***
 * 2.0工行支付
 */
public abstract class Icbc2PayAgent extends PayAgent {

    /**
     * Drives both the channel code sent to the server and the SDK call in pay; any value other
     * than 21, 22 or 23 posts "icbcB2c" yet starts no payment.
     */
    private int payType;
    private Activity context;
    /**
     * Null when built with the two-argument constructor, which is why every use is null-checked.
     */
    private DrugLoadingDialog loadingDialog;

    public Icbc2PayAgent(Activity context, int payType) {
        this.context = context;
        this.payType = payType;
    }

    public Icbc2PayAgent(Activity context, int payType, DrugLoadingDialog loadingDialog) {
        this.context = context;
        this.payType = payType;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void getParamsAndPay(String orderId, OrderType orderType) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        String url;
        // Only medicineNet orders go to the store server; every other order type uses the base
        // server.
        if (OrderType.medicineNet == orderType) {
            url = HttpHelper.loadStoreHttpUrl(context);
        } else {
            url = HttpHelper.loadBaseHttpUrl(context);
        }
        NRestAdapter<FetchIcbc> restAdapter = new NRestAdapter<>(context, url, FetchIcbc.class);
        FetchIcbc fetchIcbc = restAdapter.setCookie(cookieStore).create();
        // A null client ends the call silently: no dialog is shown and onPayError is not called.
        if (fetchIcbc == null) return;
        // The isShow check keeps an already visible dialog from being shown a second time.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        fetchIcbc.getParams(orderType, orderId, getPayType(payType), new NCallback<PayReq>(context, new TypeReference<PayReq>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, PayReq payReq) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null PayReq only hides the dialog; no payment starts and no error is reported.
                if (payReq != null) {
                    pay(payReq);
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int code, String message, Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only codes from -9 to 9 with a non-empty message are shown to the user. For
                // example, code 500 is only logged and passed to onPayError.
                if (code > -10 && code < 10) {
                    if (StrUtil.isNotEmpty(message))
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(Icbc2PayAgent.class, message);
                onPayError(message);
            }
        });
    }

    private void pay(PayReq payReq) {
        // Sets a static SDK field on each payment, so the setting is global and is also written by
        // Icbc2PayJ2CAgent.
        Constants.PAY_LIST_IP = "https://b2c.icbc.com.cn";//测试环境与生产环境切换接口
        //一网通支付
        if ((21 == payType)) {
            ICBCAPI api = ICBCAPI.getInstance();
            api.sendReq(context, payReq);
        } else if ((22 == payType)) {
            // WeChat is initialised with the application context before each WeChat payment, not
            // once per app.
            WXPayAPI.init(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");//注册工行appId到微信
            ThirdPayReq wxPayReq = new ThirdPayReq();
            wxPayReq.setInterfaceName(payReq.getInterfaceName());
            wxPayReq.setInterfaceVersion(payReq.getInterfaceVersion());
            wxPayReq.setTranData(payReq.getTranData());
            wxPayReq.setMerSignMsg(payReq.getMerSignMsg());
            wxPayReq.setMerCert(payReq.getMerCert());
            // Client type "23" marks WeChat here and "24" marks Alipay below; Icbc2PayJ2CAgent
            // switches on the same two codes.
            wxPayReq.setClientType("23");
            WXPayAPI.getInstance().doWXPay(context, wxPayReq);
        } else if ((23 == payType)) {
            ThirdPayReq thirdPayReq = new ThirdPayReq();
            thirdPayReq.setInterfaceName(payReq.getInterfaceName());
            thirdPayReq.setInterfaceVersion(payReq.getInterfaceVersion());
            thirdPayReq.setTranData(payReq.getTranData());
            thirdPayReq.setMerSignMsg(payReq.getMerSignMsg());
            thirdPayReq.setMerCert(payReq.getMerCert());
            thirdPayReq.setClientType("24");
            //2.0支付宝接口
            AliPayAPI.getInstance().doAliPay(context, thirdPayReq);
        }
    }

    /**
     * Maps payType to the server's channel path segment. For example, 22 gives "icbcB2cWechat",
     * and an unknown value such as 5 keeps the default "icbcB2c".
     */
    private String getPayType(int payType) {
        String idRealTp = "icbcB2c";
        //一网通支付
        if ((21 == payType)) {
            idRealTp = "icbcB2c";
        } else if ((22 == payType)) {
            idRealTp = "icbcB2cWechat";
        } else if ((23 == payType)) {
            idRealTp = "icbcB2cAli";
        }
        return idRealTp;
    }

    public interface FetchIcbc {
        /**
         * For payType 23 the path ends in /icbcB2cAli/AndroidClient.do, with the order type and
         * order id as the two segments before it.
         */
        @POST("/icbcB2c/getPayReq/{orderType}/{orderid}/{payType}/AndroidClient.do")
        void getParams(@Path("orderType") OrderType orderType,
                       @Path("orderid") String orderid,
                       @Path("payType") String payType,
                       NCallback<PayReq> callback);
    }

}

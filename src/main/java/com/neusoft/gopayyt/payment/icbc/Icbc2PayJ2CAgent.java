/*
 * Starts an ICBC payment from a PayReq supplied at construction, without asking the server for
 * one. getParamsAndPay ignores its order id and order type and hands the stored request to pay.
 * pay routes by clientType: "23" goes to WeChat, "24" to Alipay, and any other value, null
 * included, to the ICBC app through sendReq. For the two third-party channels, five fields are
 * copied from the PayReq into a ThirdPayReq.
 */
package com.neusoft.gopayyt.payment.icbc;

import android.app.Activity;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.constants.Constants;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ThirdPayReq;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.utils.PayAgent;

/***
 * 2.0工行支付 2.0JavaToCore地支付接口(线上支付)
 */
public abstract class Icbc2PayJ2CAgent extends PayAgent {

    private PayReq payReq;
    /**
     * Compared with equals called on the literal, so a null value selects the ICBC app branch.
     */
    private String clientType;
    private Activity context;

    public Icbc2PayJ2CAgent(Activity context, String clientType, PayReq payReq) {
        this.context = context;
        this.clientType = clientType;
        this.payReq = payReq;
    }

    @Override
    public void getParamsAndPay(String orderId, OrderType orderType) {
        // The same stored PayReq is sent on every call, whatever order is passed in.
        pay(payReq);
    }

    private void pay(PayReq payReq) {
        // Writes the same global SDK field that Icbc2PayAgent sets.
        Constants.PAY_LIST_IP = "https://b2c.icbc.com.cn";//测试环境与生产环境切换接口
        //微信支付
        if ("23".equals(clientType)) {
            WXPayAPI.init(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");//注册工行appId到微信
            ThirdPayReq wxPayReq = new ThirdPayReq();
            wxPayReq.setInterfaceName(payReq.getInterfaceName());
            wxPayReq.setInterfaceVersion(payReq.getInterfaceVersion());
            wxPayReq.setTranData(payReq.getTranData());
            wxPayReq.setMerSignMsg(payReq.getMerSignMsg());
            wxPayReq.setMerCert(payReq.getMerCert());
            wxPayReq.setClientType("23");
            WXPayAPI.getInstance().doWXPay(context, wxPayReq);
        } else
            //支付宝支付
            if ("24".equals(clientType)) {
                ThirdPayReq thirdPayReq = new ThirdPayReq();
                thirdPayReq.setInterfaceName(payReq.getInterfaceName());
                thirdPayReq.setInterfaceVersion(payReq.getInterfaceVersion());
                thirdPayReq.setTranData(payReq.getTranData());
                thirdPayReq.setMerSignMsg(payReq.getMerSignMsg());
                thirdPayReq.setMerCert(payReq.getMerCert());
                thirdPayReq.setClientType("24");
                //支付宝接口
                AliPayAPI.getInstance().doAliPay(context, thirdPayReq);

            } else {
                //一网通支付
                ICBCAPI api = ICBCAPI.getInstance();
                // Reached for every clientType other than "23" and "24".
                api.sendReq(context, payReq);
            }
    }
}

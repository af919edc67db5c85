// Stand-in for the ICBC pay SDK, which no registry serves: Alipay by way of ICBC. It takes no
// payment; doAliPay reports the payment as not made to the app's IPayEventHandler screen.
package com.icbc.paysdk;

import android.app.Activity;

import com.icbc.paysdk.model.ThirdPayReq;

public class AliPayAPI {

    private static AliPayAPI instance;

    public static synchronized AliPayAPI getInstance() {
        if (instance == null) {
            instance = new AliPayAPI();
        }
        return instance;
    }

    public void doAliPay(Activity activity, ThirdPayReq req) {
        PayResultSender.sendNotPaid(activity, req.getTranData());
    }
}

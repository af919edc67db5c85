// Stand-in for the ICBC pay SDK, which no registry serves: WeChat pay by way of ICBC. It takes no
// payment; doWXPay reports the payment as not made to the app's IPayEventHandler screen.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;

import com.icbc.paysdk.model.ThirdPayReq;

public class WXPayAPI {

    private static WXPayAPI instance;
    private String appId;

    /** Registers the app's WeChat app id; the stand-in keeps it only. */
    public static void init(Context context, String appId) {
        getInstance().appId = appId;
    }

    public static synchronized WXPayAPI getInstance() {
        if (instance == null) {
            instance = new WXPayAPI();
        }
        return instance;
    }

    public void doWXPay(Activity activity, ThirdPayReq req) {
        PayResultSender.sendNotPaid(activity, req.getTranData());
    }
}

// Stand-in for the ICBC pay SDK, which no registry serves: takes no payment. sendReq reports the
// payment as not made to the app's IPayEventHandler screen; handleIntent turns that screen's
// Intent into onResp (or onErr when it carries no result).
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Intent;

import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

public class ICBCAPI {

    private static ICBCAPI instance;

    public static synchronized ICBCAPI getInstance() {
        if (instance == null) {
            instance = new ICBCAPI();
        }
        return instance;
    }

    /** ICBC e-pay (一网通) for the signed request. */
    public void sendReq(Activity activity, PayReq payReq) {
        PayResultSender.sendNotPaid(activity, payReq.getTranData());
    }

    public void handleIntent(Intent intent, IPayEventHandler handler) {
        String tranCode = intent == null ? null : intent.getStringExtra(PayResultSender.EXTRA_TRAN_CODE);
        if (tranCode == null) {
            handler.onErr(new ReqErr("无支付结果"));
            return;
        }
        handler.onResp(new PayResp(tranCode,
                intent.getStringExtra(PayResultSender.EXTRA_TRAN_MSG),
                intent.getStringExtra(PayResultSender.EXTRA_ORDER_NO)));
    }
}

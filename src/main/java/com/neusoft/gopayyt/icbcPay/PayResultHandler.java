/*
 * Receives the ICBC pay SDK's result in a blank activity, forwards it to PayManager.callback as a
 * numeric status plus a text, then closes. Each incoming intent, from onCreate or onNewIntent, is
 * handed to the SDK with this activity as its event handler, so the outcome arrives in onResp or
 * onErr.
 */
package com.neusoft.gopayyt.icbcPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;
import com.neusoft.gopayyt.payment.utils.PayManager;

public class PayResultHandler extends Activity implements IPayEventHandler {
    ICBCAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        api = ICBCAPI.getInstance();
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the one just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back reports status 3 with no text, the same status a tranCode of "4" yields.
        PayManager.callback(this, 3, null);
        super.onBackPressed();
    }

    @Override
    public void onErr(ReqErr err) {
        PayManager.callback(this, 2, err.getErrorType());
        Toast.makeText(this, "测试支付错误：" + err.getErrorType(), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onResp(PayResp resp) {
        String tranCode = resp.getTranCode();
        String tranMsg = resp.getTranMsg();
        String orderNo = resp.getOrderNo();

        // Codes map to statuses: "1" gives 0, "2" and "3" give 2, "4" gives 3; any other code
        // sends no callback, yet the activity still finishes.
        if ("1".equals(tranCode)) {
            PayManager.callback(this, 0, "交易码：" + tranCode + "\n交易信息：" + tranMsg + "\n" + "订单号：" + orderNo);
        } else if ("2".equals(tranCode)) {
            PayManager.callback(this, 2, "交易码：" + tranCode + "\n交易信息：" + tranMsg + "\n" + "订单号：" + orderNo);
        } else if ("3".equals(tranCode)) {
            PayManager.callback(this, 2, "交易码：" + tranCode + "\n交易信息：" + tranMsg + "\n" + "订单号：" + orderNo);
        } else if ("4".equals(tranCode)) {
            PayManager.callback(this, 3, "交易码：" + tranCode + "\n交易信息：" + tranMsg + "\n" + "订单号：" + orderNo);
        }

        finish();
    }


}

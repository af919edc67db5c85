// Stand-in for the UnionPay payment control's screen, which no registry serves: no payment can be
// made, so it closes at once with RESULT_OK and extra "pay_result" = "fail" (the values the
// control reports are "success", "fail" and "cancel"). Declared in the manifest like the control's.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        setResult(RESULT_OK, result);
        finish();
    }
}

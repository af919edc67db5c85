// Stand-in for the UnionPay payment control (UPPay), which no registry serves: it takes no
// payment. startPay opens the stand-in PayActivity, which at once hands the caller
// onActivityResult(request 10) with extra "pay_result" = "fail": the payment was not made.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** Request code of the result the caller's onActivityResult receives. */
    private static final int REQUEST_CODE = 10;
    private static final int PLUGIN_NOT_FOUND = -1;
    private static final int PLUGIN_VALID = 0;

    /**
     * @param tn   trade number issued by the UnionPay back end for this order
     * @param mode "00" production, "01" test
     * @return 0 when the result screen was started, -1 when the app does not declare it
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_TN, tn);
        intent.putExtra(PayActivity.EXTRA_MODE, mode);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return PLUGIN_NOT_FOUND;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}

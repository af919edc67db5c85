// Stand-in for the ICBC pay SDK, which no registry serves: takes no payment. It hands the
// outcome "not paid" (tranCode "2") with the order number of the request's tranData (orderid=...)
// to the app's result screen, the activity in the app's manifest that implements IPayEventHandler,
// where ICBCAPI.handleIntent reads it.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PayResultSender {

    static final String EXTRA_TRAN_CODE = "com.icbc.paysdk.tranCode";
    static final String EXTRA_TRAN_MSG = "com.icbc.paysdk.tranMsg";
    static final String EXTRA_ORDER_NO = "com.icbc.paysdk.orderNo";

    static final String TRAN_CODE_FAILED = "2";
    private static final String NOT_PAID_MSG = "工行支付服务不可用，支付未完成";

    static void sendNotPaid(Activity activity, String tranData) {
        ComponentName handler = findResultHandler(activity);
        if (handler == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(handler);
        intent.putExtra(EXTRA_TRAN_CODE, TRAN_CODE_FAILED);
        intent.putExtra(EXTRA_TRAN_MSG, NOT_PAID_MSG);
        for (String field : String.valueOf(tranData).split("&")) {
            if (field.startsWith("orderid=")) {
                intent.putExtra(EXTRA_ORDER_NO, field.substring("orderid=".length()));
            }
        }
        activity.startActivity(intent);
    }

    private static ComponentName findResultHandler(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return null;
            }
            for (ActivityInfo a : info.activities) {
                Class<?> cls;
                try {
                    cls = Class.forName(a.name, false, activity.getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (IPayEventHandler.class.isAssignableFrom(cls)) {
                    return new ComponentName(activity.getPackageName(), a.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}

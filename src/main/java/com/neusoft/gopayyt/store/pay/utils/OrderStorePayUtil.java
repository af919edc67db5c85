/*
 * Static helpers that pack order data into an Intent and start a payment screen. startSiPay passes
 * a whole order list plus a chronic flag to PayOnlineStore2Activity. startThridPay passes one
 * order, its amounts and a caller-chosen Class to PayThirdActivity. Neither helper keeps state;
 * the extras are identified only by the string keys set here, so renaming a key changes what the
 * receiving side finds.
 */
package com.neusoft.gopayyt.store.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.payment.payment.data.OrderPayment;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.store.pay.PayOnlineStore2Activity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 医保、自费支付跳转
 *
 */
public class OrderStorePayUtil {

    /**
     * 跳转到 医保支付
     *
     * @param isChronic             门诊慢病或门特
     * @param orderResponseDataList 待支付的订单列表
     */
    public static void startSiPay(Context context, boolean isChronic, List<OrderResponseData> orderResponseDataList) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChronic", isChronic);
        // The List is cast to Serializable for putSerializable, so the caller must pass a
        // Serializable implementation such as ArrayList; any other list type throws
        // ClassCastException here.
        bundle.putSerializable("OrderResponseDataList", (Serializable) orderResponseDataList);
        intent.putExtras(bundle);
        intent.setClass(context, PayOnlineStore2Activity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到 第三方支付
     */
    public static void startThridPay(Context context, OrderResponseData orderResponseData, OrderPayment orderPayment, Class activityClass) {
        Intent intent = new Intent();
        // A Class object implements Serializable, so it travels as a Serializable extra under the
        // key "activity".
        intent.putExtra("activity", activityClass);
        intent.putExtra("orderId", orderResponseData.getUnifiedorderId());
        intent.putExtra("tn", orderResponseData.getSn());
        intent.putExtra("orderType", OrderType.medicineNet);
        intent.putExtra("orderResponseData", orderResponseData);
        // A freshly constructed PersonInfoEntity is sent, not one supplied by the caller.
        intent.putExtra("personInfoEntity", new PersonInfoEntity());
        // With an OrderPayment, the amounts come from its own-pay and total fields, converted
        // through floatValue into a BigDecimal, and both must be non-null or floatValue throws.
        // Without one, they come from the order's cash and total prices. Both branches format the
        // amounts with StrUtil.getBigDecimalStringPrice.
        if (orderPayment != null) {
            intent.putExtra("OwnPayAmt", StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getOwnPayAmt().floatValue())));
            intent.putExtra("TotalPayAmt", StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getTotalAmt().floatValue())));
        } else {
            intent.putExtra("OwnPayAmt", StrUtil.getBigDecimalStringPrice(orderResponseData.getCashprice()));
            intent.putExtra("TotalPayAmt", StrUtil.getBigDecimalStringPrice(orderResponseData.getTotalprice()));
        }
        // Every call through this helper sends insuZreoRun as false.
        intent.putExtra("insuZreoRun", false);
        intent.setClass(context, PayThirdActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Shows the outcome of a payment and, for non-SI payments, polls the server until the result is
 * settled. onCreate reads the serial number, order id, name, amount, return activity and isSiPay
 * flag from the intent and fills the views. When isSiPay is false, a background thread counts down
 * from 15 one second at a time, querying the order status on every third tick. A reply of "1" or
 * "-1" stops the countdown; reaching zero instead shows a confirming message and posts an
 * update-payment-status request chosen by order type. Leaving through the OK button or the back
 * key reopens the calling activity, or HomeActivity, with CLEAR_TOP.
 */
package com.neusoft.gopayyt.payment.medicare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.HomeActivity;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 支付结果页面
 *
 */
public class PayResultActivity extends SiActivity {

    // 支付结果
    private TextView payresult_tip;
    /**
     * Holds the countdown; hidden for SI payments, once a final status arrives, or when the
     * countdown ends.
     */
    private View layout_confirm;
    // 交易流水号
    private TextView textViewTn;
    // 订单名称
    private TextView textViewName;
    // 订单总金额
    private TextView textViewTotal;
    // 确定
    private Button buttonOk;
    private TextView time_view;// 倒计时

    // 交易流水号
    private String tn;
    // 订单号
    private String orderId;
    // 订单名称
    private String orderName;
    /**
     * Derived from orderName by parseOrderName rather than read from an extra; it selects the
     * server base URL and the status endpoint.
     */
    private OrderType orderType;
    // 订单金额
    private String orderAmt;
    /**
     * When true, no countdown or polling is started.
     */
    private boolean isSiPay;
    /**
     * Target of processCompletion; null means HomeActivity.
     */
    private Class fromActivity = null;
    //支付倒计时设定
    private boolean isOK = false;
    /**
     * Seconds left: the worker thread decrements it and the UI runnable reads it. isOK above is
     * set once the server gives a final answer, and that ends the loop.
     */
    private int currentNumber = 15;
    /**
     * Order matters: initData writes into the views that initView finds, and initEvent attaches
     * the button listener afterwards.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewTn = (TextView) findViewById(R.id.textViewTn);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        payresult_tip = (TextView) findViewById(R.id.payresult_tip);
        buttonOk = (Button) findViewById(R.id.buttonOk);
        layout_confirm = findViewById(R.id.layout_confirm);
        time_view = (TextView) findViewById(R.id.time_view);
    }

    @Override
    protected void initData() {
        // Must run first so that tn, orderName, orderAmt and isSiPay are filled before the views
        // and the countdown use them.
        getIntentData();
        SiActionBar.getTitleActionBar(getSupportActionBar(),getResources().getString(R.string.activity_payresult_title));
        textViewTn.setText(tn);
        textViewName.setText(orderName);
        textViewTotal.setText(orderAmt);
        if (isSiPay){
            layout_confirm.setVisibility(View.GONE);
        }else {
            layout_confirm.setVisibility(View.VISIBLE);
            // The countdown runs on a plain thread; its UI changes are posted back through
            // runOnUiThread.
            new Thread(new TimeScheduleTask()).start();
        }

    }

    @Override
    protected void initEvent() {
        // The OK button goes through onBackPressed, so both exits run processCompletion.
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The target activity is started before super finishes this one.
        processCompletion();
        super.onBackPressed();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        // With no intent, every field keeps its default: isSiPay stays false, so the countdown
        // still starts, and the amount check below is skipped.
        if (intent == null) {
            return;
        }
        tn = intent.getStringExtra("tn");// 交易流水号
        orderId = intent.getStringExtra("orderId");// 订单号

        orderName = intent.getStringExtra("orderName");// 订单名称
        // Matching the display name means a name that matches no title leaves orderType null.
        orderType = parseOrderName(orderName);
        orderAmt = intent.getStringExtra("orderAmt");// 订单金额
        fromActivity = (Class)intent.getSerializableExtra("activity");
        isSiPay = intent.getBooleanExtra("isSiPay", false);
        // A missing amount only shows a toast; the page still loads, and the countdown still runs
        // when isSiPay is false.
        if(null == orderAmt){
            showErrorView();
        }
    }
    /**
     * 解析支付订单名称，来选择何种支付类型
     */
    private OrderType parseOrderName(String orderName) {
        // Each branch compares a string resource with the name; equals returns false for a null
        // orderName, which falls through to null.
        if (getString(R.string.activity_home_order_title_reg).equals(orderName)) {
            return OrderType.register;
        } else if (getString(R.string.activity_home_order_title_cli).equals(orderName)) {
            return OrderType.recipe;
        } else if (getString(R.string.activity_home_order_title_scan).equals(orderName)) {
            return OrderType.medicineScan;
        }else if (getString(R.string.activity_inhos_main_title).equals(orderName)) {
            return OrderType.inPrePay;
        }else if (getString(R.string.activity_home_order_title_drug).equals(orderName)) {
            return OrderType.medicineNet;
        }else if(getString(R.string.activity_home_order_title_cmcl).equals(orderName)){
            return  OrderType.businessInsurance;
        }else {
            return null;
        }
    }

    private void showErrorView(){
        Toast.makeText(this, getResources().getString(R.string.activity_order_result_error), Toast.LENGTH_LONG).show();
    }

    /**
     * 支付完成后，返回不同的页面
     */
    private void processCompletion() {
        if (fromActivity == null) {
            fromActivity = HomeActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(this, fromActivity);
        // With CLEAR_TOP, activities above the target are cleared if the target is already on the
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     *更新倒计时控件
     */
    private void updateTimeSchedule() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                time_view.setText(currentNumber + "");
                // Queries on every third value: counting from 15, the values 12, 9, 6, 3 and 0
                // each send a request, five in all if no final answer arrives first. The value is
                // read when the runnable runs on the UI thread.
                if (currentNumber % 3 == 0) {
                    queryOrderStatus();
                }
            }
        });
    }

    /***
     * 主动查询交易订单是从成功
     * (1)成功返回“1”
     * (2)失败返回“-1”
     */
    private void queryOrderStatus(){
        PersistentCookieStore cookie = new PersistentCookieStore(this);
        String url = HttpHelper.loadBaseHttpUrl(this);
        // Online drug purchase orders use the store server; every other type uses the base server.
        if (orderType == OrderType.medicineNet) {
            url = HttpHelper.loadStoreHttpUrl(this);
        }
        PayResult getPaySimple = new NRestAdapter<PayResult>(this,url,PayResult.class).setCookie(cookie).create();
        if (getPaySimple == null) {
            return;
        }
        // The query is keyed by the serial number tn, while the update calls in
        // updatePaymentStatus use orderId.
        getPaySimple.queryOrderPament(orderType, tn, new NCallback<String>(this,new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String info) {
                // Only "1" and "-1" are final; any other reply leaves isOK false, so polling
                // continues.
                if ("1".equals(info)) {
                    isOK = true;
                    payresult_tip.setText("支付成功！");
                    layout_confirm.setVisibility(View.GONE);
                } else if ("-1".equals(info)) {
                    isOK = true;
                    payresult_tip.setText("支付失败！");
                    layout_confirm.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msgCode, Throwable throwable) {
                LogUtil.e(PayResultActivity.class,msgCode);
            }
        });
    }
    /**
     *倒计时类
     */
    private class TimeScheduleTask implements Runnable{

        @Override
        public void run() {
            // Ends when the count reaches zero or a query has set isOK.
            while (currentNumber > 0 && !isOK) {
                try {
                    Thread.currentThread().sleep(1000);
                    currentNumber--;
                    updateTimeSchedule();
                } catch (InterruptedException e) {
                    // On interrupt the count is not decremented, so that pass only repeats the
                    // wait.
                    e.printStackTrace();
                }
            }
            // Reached only on timeout; a loop ended by isOK with the count above zero keeps the
            // result shown by the query.
            if (currentNumber <= 0) {
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        //订单支付确认中
                        payresult_tip.setText("订单支付确认中！");
                        layout_confirm.setVisibility(View.GONE);
                        //更改支付状态
                        updatePaymentStatus();
                    }
                });
            }
        }
    }

    /**
     * 订单支付确认中，需要更改支付状态。
     */
    private void updatePaymentStatus(){
        PersistentCookieStore cookie = new PersistentCookieStore(this);
        String url = HttpHelper.loadBaseHttpUrl(this);
        if (orderType == OrderType.medicineNet ) {
            url = HttpHelper.loadStoreHttpUrl(this);
        }
        // Uses the same server choice as queryOrderStatus, with a timeout value of 60 passed to
        // the adapter.
        PayResult getPaySimple = new NRestAdapter<PayResult>(this,url,PayResult.class)
                .setTimeout(60)
                .setCookie(cookie).create();
        if (getPaySimple == null) {
            return;
        }
        // Each order type has its own endpoint; businessInsurance and a null orderType send
        // nothing.
        if(orderType == OrderType.recipe){//处方
            getPaySimple.balSuccessCallback(orderId, new NCallback<String>(this,new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    boolean isOK = "OK".equals(result);
                }
                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msgCode, Throwable throwable) {
                    LogUtil.e(PayResultActivity.class.getSimpleName(), msgCode);
                }
            });
        }else if(orderType == OrderType.register){ //挂号
            getPaySimple.regSuccessCallback(orderId, new NCallback<String>(this,new TypeReference<String>() {
            }) {

                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    boolean isOK = "OK".equals(result);
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msgCode, Throwable throwable) {
                    LogUtil.e(PayResultActivity.class.getSimpleName(),msgCode);
                }
            });
        }else if(orderType == OrderType.medicineScan){//扫码购药
            getPaySimple.qrSuccessCallback(orderId, new NCallback<String>(this,new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String arg2) {
                }
                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msgCode, Throwable throwable) {
                    LogUtil.e(PayResultActivity.class.getSimpleName(), msgCode);
                }
            });
        }else if(orderType == OrderType.inPrePay){//住院预交金
            getPaySimple.inhosSuccessCallback(orderId, new NCallback<String>(this,new TypeReference<String>() {
            }) {

                @Override
                public void onSuccess(int statusCode, List<Header> headers, String arg2) {
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msgCode, Throwable throwable) {
                    LogUtil.e(PayResultActivity.class.getSimpleName(), msgCode);
                }
            });
        }else if(orderType == OrderType.medicineNet){//网上购药
            getPaySimple.storeSuccessCallback(orderId, new NCallback<String>(this,new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String arg2) {
                }
                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msgCode, Throwable throwable) {
                    LogUtil.e(PayResultActivity.class.getSimpleName(), msgCode);
                }
            });
        }else if(orderType == OrderType.businessInsurance){//商业保险

        }
    }

    /**
     * Retrofit endpoints: {id} is filled with orderId, and the query path is filled with the order
     * type and serial number.
     */
    public interface PayResult {
        //处方
        @POST("/balanceinfo/v1.2/updatePaymentStatus/{id}.do")
        void balSuccessCallback(@Path("id") String id, NCallback<String> callback);
        //挂号
        @POST("/register/v1.2/updatePaymentStatus/{id}.do")
        void regSuccessCallback(@Path("id") String id, NCallback<String> callback);
        //扫码购药
        @POST("/scan/v1.2/updatePaymentStatus/{id}.do")
        void qrSuccessCallback(@Path("id")String id, NCallback<String> callback);
        // 住院预交金缴费
        @POST("/inPrePay/v1.0/updatePaymentStatus/{id}.do")
        void inhosSuccessCallback(@Path("id") String id, NCallback<String> callback);
        //网上购药
        @POST("/wallet/v1.0/updatePaymentStatus/{id}.do")
        void storeSuccessCallback(@Path("id") String id, NCallback<String> callback);

        //主动查询订单支付状态
        @POST("/payQuery/v1.0/payBackQuery/{orderType}/{sn}.do")
        void queryOrderPament(@Path("orderType") OrderType orderType,
                              @Path("sn") String sn,
                              NCallback<String> callback);
    }

}

/*
 * Hands a UnionPay payment to the UPPayAssistEx control and turns its answer into an outcome for
 * the caller. The launching intent picks one of two modes. With a ready transaction number ("tn"),
 * the control starts at once and success, failure or cancel go to PayManager.callback. With an
 * order id and OrderType, the transaction number is fetched from the server first, and after a
 * successful payment the server must confirm the order before RESULT_OK is set. onCreate runs the
 * view setup, then reads the intent, then starts the payment, and the control's answer arrives in
 * onActivityResult.
 */
package com.neusoft.gopayyt.payment.uppay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.ybq.android.spinkit.SpinKitView;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.neusoft.gopayyt.payment.utils.PayManager;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import retrofit.client.Header;

/**
 * 银联支付
 *
 */
public class GotoUppayActivity extends SiActivity{

    private ImageView imageViewLogo;
    private SpinKitView loadingView;

    /**
     * Passed as the last argument of every startPay call in this class.
     */
    private String mMode = "00"; // 01测试环境;00正式


    /**
     *  支付参数
     */
    private String tn = null;
    /**
     * Used only when no tn is supplied; these identify the order whose transaction number is
     * fetched and later confirmed.
     */
    private String orderId;
    private OrderType orderType;

    /**
     * Assigned only in fadeData, before its thread starts, so the thread can post its result.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto_alipay);
        initView();
        // initData must run before initEvent, because initEvent branches on the tn, orderId and
        // orderType that initData reads from the intent.
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewLogo.setImageResource(R.drawable.logo_unionpay);
        loadingView = (SpinKitView) findViewById(R.id.spin_kit);
        loadingView.setColor(getResources().getColor(R.color.color_main));
    }

    @Override
    protected void initData() {
        getIntentData();
        // The back arrow goes through onBackPressed, so it reports a cancel the same way as the
        // back key.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        },getResources().getString(R.string.activity_paycost_paying));
    }

    @Override
    protected void initEvent() {
        // A non-null tn means the caller already holds the transaction number; otherwise it is
        // requested from the server for orderId and orderType.
        if(tn != null){
            UPPayAssistEx.startPay(this, null, null, tn, mMode);
        }else{
            getParamsAndPay(orderId,orderType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result intent the activity stays open and nothing is reported.
        if (data == null) {
            return;
        }
        /*
        *支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
        */
        String str = data.getExtras().getString("pay_result");
        // In tn mode the codes 1, 2 and 3 go to PayManager for success, fail and cancel; in order
        // mode a success is only provisional until the server confirms it.
        if (str.equalsIgnoreCase("success")) {
            if(tn != null){
                PayManager.callback(this, 1, str);
                finish();
            }else {
                // The toast says the result is being confirmed because RESULT_OK is set only after
                // the server answers; register orders use the registration callback, and every
                // other order type uses the balance callback.
                Toast.makeText(this, "支付结果确认中", Toast.LENGTH_LONG).show();
                if (OrderType.register == orderType) {
                    regPaySuccess();
                } else {
                    balPaySuccess();
                }
            }
        } else if (str.equalsIgnoreCase("fail")) {
            if(tn != null){
                PayManager.callback(this, 2, str);
                finish();
            }else{
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                // Fail and cancel both end with RESULT_CANCELED, so in order mode the caller
                // cannot tell them apart by result code.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (str.equalsIgnoreCase("cancel")) {
            if(tn != null){
                PayManager.callback(this, 3, str);
                finish();
            }else{
                Toast.makeText(this, "支付被取消", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // With no intent all payment fields stay null and initEvent takes the fetch path.
        if(intent == null)return;
        tn = intent.getStringExtra("tn");
        orderId = intent.getStringExtra("orderId");
        orderType = (OrderType) intent.getSerializableExtra("orderType");
        // In order mode both orderId and orderType are required; if either is missing, the result
        // is set to RESULT_CANCELED and finish is called.
        if(tn == null){
            if(orderId==null || orderType==null){
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void getParamsAndPay(String orderId,OrderType orderType){
        // The persisted cookie store is attached to the adapter for this request.
        PersistentCookieStore cookie = new PersistentCookieStore(this);
        UppayAgent.FetchUppay fetchUppay = new NRestAdapter<UppayAgent.FetchUppay>(this,
                HttpHelper.loadBaseHttpUrl(this),UppayAgent.FetchUppay.class)
                .setCookie(cookie)
                .create();
        // If the adapter cannot be built, no request is made and the activity is left as it is.
        if (fetchUppay == null)return;
        fetchUppay.getParams(orderType,orderId, new NCallback<String>(this,new TypeReference<String>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String response) {
                // The response body is the transaction number itself and goes straight to the
                // payment control; a null body starts nothing.
                if(response != null){
                    UPPayAssistEx.startPay(GotoUppayActivity.this, null, null, response, mMode);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String msg, Throwable e) {
                // Only error codes from -9 to 9 with a non-empty message are shown to the user.
                // For example, code 3 shows a toast, while code 500 is only logged. Every failure
                // ends the activity with RESULT_CANCELED.
                if (errorCode > -10 && errorCode < 10){
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(GotoUppayActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(GotoUppayActivity.class, msg);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Confirms a registration order with the server after the control reports success, with a
     * timeout of 600 set on the adapter; only the exact response "OK" sets RESULT_OK and finishes.
     */
    private void regPaySuccess() {
        PersistentCookieStore cookie = new PersistentCookieStore(this);
        PayOnlineActivity.FetchInfo fetchInfo = new NRestAdapter<PayOnlineActivity.FetchInfo>(this,
                HttpHelper.loadBaseHttpUrl(this),PayOnlineActivity.FetchInfo.class)
                .setTimeout(600)
                .setCookie(cookie)
                .create();
        if (fetchInfo == null)return;
        fetchInfo.regSuccessCallback(orderId, new NCallback<String>(this,new TypeReference<String>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String response) {
                if("OK".equals(response)){
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String msg, Throwable e) {
                if (errorCode > -10 && errorCode < 10){
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(GotoUppayActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(GotoUppayActivity.class, msg);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Same flow as regPaySuccess but through balSuccessCallback, used for every order type other
     * than register.
     */
    private void balPaySuccess() {
        PersistentCookieStore cookie = new PersistentCookieStore(this);
        PayOnlineActivity.FetchInfo fetchInfo = new NRestAdapter<PayOnlineActivity.FetchInfo>(this,
                HttpHelper.loadBaseHttpUrl(this), PayOnlineActivity.FetchInfo.class)
                .setTimeout(600)
                .setCookie(cookie)
                .create();
        if (fetchInfo == null)return;
        fetchInfo.balSuccessCallback(orderId, new NCallback<String>(this,new TypeReference<String>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String response) {
                if("OK".equals(response)){
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String msg, Throwable e) {
                if (errorCode > -10 && errorCode < 10){
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(GotoUppayActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(GotoUppayActivity.class, msg);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only in tn mode is the cancel reported to PayManager, with the same code 3 as a cancel
        // from the control; both modes then finish with RESULT_CANCELED.
        if(tn != null){
            PayManager.callback(this, 3, "支付被取消");
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reads a transaction number on a background thread and starts the control with it on the
     * handler's thread.
     */
    private void fadeData(){
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = null;
                // 这里的tn为银联后台返回的，每次交易都是不同的
                if (msg.obj != null) {
                    data = (String) msg.obj;
                    UPPayAssistEx.startPay(GotoUppayActivity.this, null, null, data, mMode);
                }
                super.handleMessage(msg);
            }
        };
        new Thread(new Runnable() {
            public void run() {
                String tn = null;
                InputStream is;
                try {
                    String url = "http://101.231.204.84:8091/sim/getacptn";
                    URL myURL = new URL(url);
                    URLConnection ucon = myURL.openConnection();
                    // Limits only the connect phase, to 120000 ms (two minutes).
                    ucon.setConnectTimeout(120000);
                    is = ucon.getInputStream();
                    int i = -1;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // Copies the response one byte at a time until the end of the stream; toString
                    // then decodes the bytes with the platform default charset.
                    while ((i = is.read()) != -1) {
                        baos.write(i);
                    }

                    tn = baos.toString();
                    is.close();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The control must be started from the handler's thread, so the result is posted
                // rather than used here.
                Message msg = mHandler.obtainMessage();
                msg.obj = tn;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}

/*
 * Screen shown while an Alipay payment runs. It reads orderId and orderType from its Intent,
 * builds an AlipayAgent whose callbacks decide the activity result, and starts payment in
 * initEvent. On SDK success or pending confirmation it notifies the backend through
 * regSuccessCallback or balSuccessCallback, chosen by orderType. It finishes with RESULT_OK only
 * when that call returns the text OK, and with RESULT_CANCELED on failure, cancel or back, so the
 * starting screen learns the outcome from the result code. initData must run before initEvent
 * because it fills the intent values and the agent.
 */
package com.neusoft.gopayyt.payment.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import java.util.List;

import retrofit.client.Header;

public class GotoAlipayActivity extends SiActivity {
    private SpinKitView loadingView;
    private String orderId;
    private OrderType orderType;
    private AlipayAgent alipayAgent;
    public static final int REQUEST_CODE_ALIPAY = 3301;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto_alipay);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        loadingView = (SpinKitView) findViewById(R.id.spin_kit);
        loadingView.setColor(getResources().getColor(R.color.color_main));
    }

    @Override
    protected void initData() {
        // Runs first so orderId and orderType are read before the agent's callbacks and initEvent
        // use them.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },getResources().getString(R.string.activity_paycost_paying));
        // Passing this activity as the context matters, because AlipayAgent casts it to Activity
        // for the SDK and builds its Handler on the thread that runs onCreate.
        alipayAgent = new AlipayAgent(GotoAlipayActivity.this) {
            @Override
            public void onPaySuccess(String result) {
                if(OrderType.register == orderType){
                    regPaySuccess();
                }else{
                    balPaySuccess();
                }
            }

            @Override
            public void onPayError(String error) {
                // The error text from the agent is ignored; the user always sees the same fixed
                // message.
                Toast.makeText(GotoAlipayActivity.this,"支付失败",Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onPayToConfirm(String result) {
                Toast.makeText(GotoAlipayActivity.this,"支付结果确认中",Toast.LENGTH_LONG).show();
                // A pending 8000 result takes the same path as success, so the backend is notified
                // and RESULT_OK can follow before Alipay has confirmed the payment.
                if(OrderType.register == orderType){
                    regPaySuccess();
                }else{
                    balPaySuccess();
                }
            }

            @Override
            public void onPayCancel(String result) {
                Toast.makeText(GotoAlipayActivity.this,"支付被取消",Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    protected void initEvent() {
        // Starts the fetch-then-pay chain; the outcome arrives later through the agent callbacks
        // set up in initData.
        alipayAgent.getParamsAndPay(orderId,orderType);
    }



    private void getIntentData(){
        Intent intent = getIntent();
        // With no intent the fields stay null and, unlike the missing-extra case below, the
        // activity is not finished here.
        if(intent == null){
            return;
        }
        orderId = intent.getStringExtra("orderId");
        // orderType travels as a Serializable extra, so the caller must put an OrderType under the
        // key orderType.
        orderType = (OrderType) intent.getSerializableExtra("orderType");
        if(orderId == null || orderType == null){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void regPaySuccess(){
        PersistentCookieStore cookieStore = new PersistentCookieStore(GotoAlipayActivity.this);
        PayOnlineActivity.FetchInfo fetch = new NRestAdapter<>(GotoAlipayActivity.this,
                HttpHelper.loadBaseHttpUrl(GotoAlipayActivity.this), PayOnlineActivity.FetchInfo.class).setTimeout(600).setCookie(cookieStore).create();
        // A null adapter returns without setResult or finish, so the screen stays open.
        if (fetch == null){
            return;
        }


        fetch.regSuccessCallback(orderId, new NCallback<String>(GotoAlipayActivity.this, new TypeReference<String>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Only the exact body OK finishes with RESULT_OK; any other successful body, for
                // example an empty string, leaves the screen open with no result set.
                if ("OK".equals(result)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, List<Header> headers, int statusCode, String statusMsg,
                                  Throwable tb) {
                // Uses the same -9 to 9 display rule as AlipayAgent, then always finishes as
                // canceled.
                if(statusCode > -10 && statusCode < 10 && StrUtil.isNotEmpty(statusMsg)){
                    Toast.makeText(GotoAlipayActivity.this,statusMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AlipayAgent.class,statusMsg);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void balPaySuccess(){
        PersistentCookieStore cookieStore = new PersistentCookieStore(GotoAlipayActivity.this);
        PayOnlineActivity.FetchInfo fetch = new NRestAdapter<>(GotoAlipayActivity.this,
                HttpHelper.loadBaseHttpUrl(GotoAlipayActivity.this), PayOnlineActivity.FetchInfo.class).setTimeout(600).setCookie(cookieStore).create();
        if (fetch == null){
            return;
        }

        // Same flow as regPaySuccess but calls balSuccessCallback, which runs for every orderType
        // other than register.
        fetch.balSuccessCallback(orderId, new NCallback<String>(GotoAlipayActivity.this, new TypeReference<String>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if ("OK".equals(result)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, List<Header> headers, int statusCode, String statusMsg,
                                  Throwable tb) {
                if(statusCode > -10 && statusCode < 10 && StrUtil.isNotEmpty(statusMsg)){
                    Toast.makeText(GotoAlipayActivity.this,statusMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AlipayAgent.class,statusMsg);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back ends the flow as canceled at any stage, including while the fetch or the backend
        // notification is still pending.
        setResult(RESULT_CANCELED);
        finish();

    }
}

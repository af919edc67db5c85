/*
 * Base class for a UnionPay payment. getParamsAndPay asks the server for a transaction number for
 * an order and, on success, launches GotoUppayActivity with it. Subclasses supply the four outcome
 * callbacks; only onPayError is called here, when that request fails. Because the activity
 * receives a tn, it runs in its tn mode and reports the payment result through
 * PayManager.callback. fadeData gets a transaction number another way, over a plain URL connection
 * on a background thread.
 */
package com.neusoft.gopayyt.payment.uppay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.utils.PayAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/*
 *银联支付
 */
public abstract class UppayAgent extends PayAgent {

    /**
     * Used both to build the request and to start the payment activity, so it must still be usable
     * when the callback runs.
     */
    private Context context;
    public UppayAgent(Context context) {
        this.context = context;
    }

    @Override
    public void getParamsAndPay(String orderId, OrderType orderType) {
        PersistentCookieStore cookie = new PersistentCookieStore(context);
        FetchUppay fetchUppay = new NRestAdapter<FetchUppay>(context,
                HttpHelper.loadBaseHttpUrl(context),FetchUppay.class)
                .setCookie(cookie)
                .create();
        // If the adapter cannot be built, the method returns without calling any outcome callback.
        if (fetchUppay == null)return;
        fetchUppay.getParams(orderType,orderId, new NCallback<String>(context,new TypeReference<String>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String response) {
                // A null body starts no activity and calls no callback.
                if(response != null){
                    pay(response);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String msg, Throwable e) {
                // Only codes from -9 to 9 with a non-empty message produce a toast; onPayError
                // still receives the message either way.
                if (errorCode > -10 && errorCode < 10){
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(UppayAgent.this.context, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(UppayAgent.class, msg);
                onPayError(msg);
            }
        });
    }

    @Override
    public abstract void onPaySuccess(String result);

    @Override
    public abstract void onPayCancel(String result);

    @Override
    public abstract void onPayToConfirm(String result);

    @Override
    public abstract void onPayError(String result);

    ///////////////////////////////////////////////////////////////////////////
    // 银联
    ///////////////////////////////////////////////////////////////////////////

    public interface FetchUppay {
        /**
         * orderType fills the first path segment in its string form, and orderId the second.
         */
        @POST("/cup/getPayReq/{orderType}/{orderId}.do")
        void getParams(@Path("orderType") OrderType orderType, @Path("orderId") String orderId, NCallback<String> callback);
    }

    /**
     * The number is stored under the "tn" extra, which GotoUppayActivity reads to choose its tn
     * mode.
     */
    private void pay(String tn){
        //调用活动--->支付
        Intent it = new Intent();
        it.setClass(context, GotoUppayActivity.class);
        it.putExtra("tn", tn);
        context.startActivity(it);
    }

    private Handler mHandler;
    /**
     * The handler is created on the calling thread, so that thread needs a Looper; the background
     * thread posts the fetched number to it, and pay is then called there.
     */
    public void fadeData(){
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = null;
                // 这里的tn为银联后台返回的，每次交易都是不同的
                if (msg.obj != null) {
                    data = (String) msg.obj;
                    pay(data);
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
                    ucon.setConnectTimeout(120000);
                    is = ucon.getInputStream();
                    int i = -1;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    while ((i = is.read()) != -1) {
                        baos.write(i);
                    }

                    tn = baos.toString();
                    is.close();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = mHandler.obtainMessage();
                msg.obj = tn;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}

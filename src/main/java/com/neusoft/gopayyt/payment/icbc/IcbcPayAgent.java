/*
 * Requests a PayReq for an order from the base server over the /icbc path and forwards a non-null
 * result to pay. Unlike Icbc2PayAgent, it sends no channel segment, shows no loading dialog and
 * never switches to the store server by order type. Failures are handled the same way: a toast for
 * codes from -9 to 9 with a message, a log entry, then onPayError.
 */
package com.neusoft.gopayyt.payment.icbc;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.icbc.paysdk.model.PayReq;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.utils.PayAgent;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public abstract class IcbcPayAgent extends PayAgent {

    private Context context;

    public IcbcPayAgent(Context context) {
        this.context = context;
    }

    @Override
    public void getParamsAndPay(String orderId, final OrderType orderType) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // The base URL is used for every order type, medicineNet included.
        NRestAdapter<FetchIcbc> restAdapter = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), FetchIcbc.class);
        FetchIcbc fetchIcbc = restAdapter.setCookie(cookieStore).create();
        // When no client is created, the method returns without calling onPayError.
        if (fetchIcbc == null) return;
        fetchIcbc.getParams(orderType, orderId, new NCallback<PayReq>(context, new TypeReference<PayReq>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, PayReq payReq) {
                // A null PayReq is dropped without any error callback.
                if (payReq != null) {
                    pay(payReq);
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int code, String message, Throwable throwable) {
                // Codes outside -9 to 9, such as 404, are only logged and passed on, never shown.
                if (code > -10 && code < 10) {
                    if (StrUtil.isNotEmpty(message))
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(IcbcPayAgent.class, message);
                onPayError(message);
            }
        });
    }

    private void pay(PayReq payReq) {
        // No payment is started here.
    }


    public interface FetchIcbc {
        /**
         * For example, /icbc/getPayReq/{orderType}/{orderId}.do carries the order type and order
         * id only, with no payment-channel segment.
         */
        @POST("/icbc/getPayReq/{orderType}/{orderId}.do")
        void getParams(@Path("orderType") OrderType orderType, @Path("orderId") String orderId, NCallback<PayReq> callback);
    }

}

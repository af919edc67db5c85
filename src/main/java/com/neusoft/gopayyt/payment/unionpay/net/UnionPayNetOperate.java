/*
 * Declares the Retrofit endpoints for UnionPay token card payments: listing bound cards,
 * validating a card number, paying with a bound card, adding a card on first payment, sending the
 * payment SMS and querying a transaction. Each call is asynchronous and hands its parsed result to
 * the given NCallback instead of returning it.
 */
package com.neusoft.gopayyt.payment.unionpay.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.payment.unionpay.data.BankCardData;
import com.neusoft.gopayyt.payment.unionpay.data.BankCardPayResult;
import com.neusoft.gopayyt.payment.unionpay.data.CardNoValidate;
import com.neusoft.gopayyt.payment.unionpay.data.CupTokenData;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface UnionPayNetOperate {
    //获取绑定卡列表
    @POST("/acp/token/v1.0/getBankCards.do")
    void getCardList(NCallback<List<CupTokenData>> callback);

    //获取卡信息
    @POST("/acp/token/v1.0/validateCardNo/{accountNo}.action")
    void getBankCardInfo(@Path("accountNo") String accountNo, NCallback<CardNoValidate> callback);

    //手机快捷消费支付
    @POST("/acp/token/v1.0/bankCardPay.do")
    void tokenPay(@Body BankCardData bankCardData, NCallback<BankCardPayResult> callback);

    //首次支付增加银行卡
    @POST("/acp/token/v1.0/addBankCardPayFront.do")
    void addAndPay(@Body BankCardData bankCardData, NCallback<BankCardPayResult> payResultNCallback);

    //手机快捷消费 验证短信
    @POST("/acp/token/v1.0/consumeSMS/{orderType}/{orderId}/{bankCardId}/{phone}.do")
    void sendSms(@Path("orderType") String orderType, @Path("orderId") String orderId,
                 @Path("bankCardId") String bankCardId, @Path("phone") String phone, NCallback<String> callback);

    //查询交易结果
    @POST("/acp/token/v1.0/paymentQuery/{sn}.do")
    void queryPayment(@Path("sn") String sn, NCallback<String> callback);
}

/*
 * Declares the Retrofit 1 service behind the electronic health card screens: eligibility and
 * signing-status queries, card binding and unbinding, payment-order creation, and password change
 * and reset calls. Every method is asynchronous and returns void. Each method hands the decoded
 * reply to the NCallback given as its last argument, and that callback's type parameter fixes how
 * the body is decoded. Each {name} in a path is filled from the argument with the matching @Path,
 * so calls without @Body send all their input in the URL. The two v3.0 blocks mirror each other:
 * the second block's signing calls (signEcardOwn, signEcardCodeOwn) omit the payPassword segment,
 * and its reset and unbind calls take a code instead of a faceToken.
 */
package com.neusoft.gopayyt.ecard.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.ecard.data.ECardSignDto;
import com.neusoft.gopayyt.ecard.data.IsResult;
import com.neusoft.gopayyt.ecard.data.IsSiTypeRequest;
import com.neusoft.gopayyt.ecard.data.IsSiTypeResponse;
import com.neusoft.gopayyt.ecard.data.IsSignableRequest;
import com.neusoft.gopayyt.ecard.data.IsSignableResponse;
import com.neusoft.gopayyt.function.payment.payment.data.OrderPayment;
import com.neusoft.gopayyt.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Instances are built by NRestAdapter from this interface, a base URL and a cookie store, as
 * ECardAgent does; the methods mix v1.0 .action paths with v3.0 .do paths.
 */
public interface EcardNetOperate {

    /**
     * 共同接口
     */
    //查询是否可签约
    @POST("/bindecard/v1.0/isSignable.action")
    void getChannel(@Body IsSignableRequest signableRequest, NCallback<IsSignableResponse> callback);

    /**
     * Shares IsSiTypeRequest and IsSiTypeResponse with getSitypeStatus, but posts to the v1.0
     * .action endpoint instead of the v3.0 .do one.
     */
    @POST("/bindecard/v1.0/isSiType.action")
    void getLocalIsSitype(@Body IsSiTypeRequest request, NCallback<IsSiTypeResponse> callback);

    //商保业务
    //判断是否存在三方通道tempCard
    @POST("/bindecard/v3.0/isTempCardExist/{idNumber}.do")
    void authOtherChannel(@Path("idNumber") String idNumber, NCallback<IsResult> callback);
    //获取三方电子健康卡
    @POST("/bindecard/v3.0/getCardTemp/{personId}/{faceToken}.do")
    void getCardOtherChannel(@Path("personId") String personId, @Path("faceToken") String faceToken,
                                NCallback<PersonInfoEntity> callback);

    /**
     * signType becomes the final path segment (ECardAgent passes "1") while the ECardSignDto
     * travels as the request body; the reply is decoded as a plain String, which ECardAgent
     * appends after "?" to the SDK index URL as its query string.
     */
    @POST("/bindecard/v1.0/bu/getSign/{signType}.do")
    void getSign(@Path("signType") String type, @Body ECardSignDto ecardSignDto, NCallback<String> callback);
    //绑卡
    @POST("/bindecard/v3.0/bindCardBu.do")
    void bindCardBu(@Body PersonInfoEntity personInfoEntity, NCallback<PersonInfoEntity> callback);
    //解绑卡
    @POST("/bindecard/v3.0/unbindCard/{id}.do")
    void unbindCardBu(@Path("id") String id, NCallback<String> callback);
    //商保业务

    //三方业务
    //获取支付订单号
    @POST("/wallet/v3.0/pay.do")
    void paymentInsBu(@Body WalletPayReqData walletPayReqData, NCallback<OrderPayment> callback);

    //查询签约状态
    @POST("/bindecard/v3.0/isSiType.do")
    void getSitypeStatus(@Body IsSiTypeRequest request, NCallback<IsSiTypeResponse> callback);
    //-----------------------------------通过身份一致接口来签约电子健康卡 开始----------------------------------------------
    //签约电子健康卡
    @POST("/bindecard/v3.0/bindCardTemp/{personId}/{faceToken}/{payPassword}.do")
    void signEcard(@Path("personId") String personId, @Path("faceToken") String faceToken,
                 @Path("payPassword") String payPassword, NCallback<PersonInfoEntity> callback);
    //authNo16
    @POST("/bindecard/v3.0/authNo16/{personId}/{code}/{payPassword}/{type}.do")
    void signEcardCode(@Path("personId") String personId, @Path("code") String code,
                   @Path("payPassword") String payPassword, @Path("type") String type, NCallback<PersonInfoEntity> callback);
    //修改密码
    @POST("/bindecard/v3.0/updatePass/{personId}/{oldPass}/{payPassword}.do")
    void pwdChange(@Path("personId") String personId, @Path("oldPass") String oldPass ,
                     @Path("payPassword") String payPassword,  NCallback<String> callback);
    //重置密码
    @POST("/bindecard/v3.0/resetPass/{personId}/{faceToken}/{payPassword}.do")
    void pwdReset(@Path("personId") String personId, @Path("faceToken") String faceToken,
                   @Path("payPassword") String payPassword, NCallback<String> callback);
    //解綁卡
    @POST("/bindecard/v3.0/unbindCardTemp/{personId}/{faceToken}.do")
    void unbind(@Path("personId") String personId, @Path("faceToken") String faceToken,
                 NCallback<String> callback);
    //-----------------------------通过身份一致接口来签约电子健康卡 结束------------------------------------------

    //-----------------------------通过用户密码来签约电子健康卡 开始------------------------------------------
    //签约电子健康卡
    @POST("/bindecard/v3.0/bindCardTemp/{personId}/{faceToken}.do")
    void signEcardOwn(@Path("personId") String personId, @Path("faceToken") String faceToken,
                       NCallback<PersonInfoEntity> callback);
    //authNo16
    @POST("/bindecard/v3.0/authNo16/{personId}/{code}/{type}.do")
    void signEcardCodeOwn(@Path("personId") String personId, @Path("code") String code,
                       @Path("type") String type, NCallback<PersonInfoEntity> callback);
    //重置密码
    @POST("/bindecard/v3.0/resetPass16/{personId}/{code}/{payPassword}.do")
    void pwdResetCode(@Path("personId") String personId, @Path("code") String code,
                       @Path("payPassword") String payPassword, NCallback<String> callback);

    //解綁卡
    @POST("/bindecard/v3.0/unbindCard16/{personId}/{code}.do")
    void unbindByCode(@Path("personId") String personId, @Path("code") String code,
                NCallback<String> callback);
    //-----------------------------通过用户密码来签约电子健康卡 结束------------------------------------------
}

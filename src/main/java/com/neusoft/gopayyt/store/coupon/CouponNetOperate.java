/*
 * Declares the coupon endpoints as a Retrofit interface. Each method issues a POST whose path
 * placeholder is filled from its @Path argument, and the parsed body arrives asynchronously in the
 * NCallback.
 */
package com.neusoft.gopayyt.store.coupon;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopayyt.function.coupon.data.CouponEntity;
import com.neusoft.gopayyt.function.coupon.data.StatusRecordNum;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

public interface CouponNetOperate {
    
    @POST("/coupon/getmerchantcoupon/{storeid}.action")
    void getDisplayCoupon(@Path("storeid") String storeid, NCallback<List<CouponEntity>> callback);
    
    @POST("/coupon/getmerchantcoupon/{storeid}.do")
    void getMerchantCoupon(@Path("storeid") String storeid, NCallback<List<CouponEntity>> callback);

    @POST("/coupon/bindcoupon/{couponid}.do")
    void bindCoupon(@Path("couponid") Long couponid, NCallback<Boolean> callback);
    
    /**
     * status takes the COUPON_STATUS_* codes, e.g. "2" requests /coupon/getcoupon/2.do.
     */
    @POST("/coupon/getcoupon/{status}.do")
    void getCenterList(@Path("status") String status, NCallback<List<CouponCodeEntity>> callback);
    
    @POST("/coupon/getstatusnum.do")
    void getStatusCount(NCallback<StatusRecordNum> callback);
}

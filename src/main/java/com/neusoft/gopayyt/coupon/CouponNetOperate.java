/*
 * Declares the coupon REST calls as a Retrofit interface, and NRestAdapter builds an
 * implementation against the store base URL. Every method is a POST that takes a callback
 * argument, so its result arrives asynchronously in NCallback rather than as a return value. The
 * coupon activity uses getCenterList and getStatusCount.
 */
package com.neusoft.gopayyt.coupon;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopayyt.function.coupon.data.CouponEntity;
import com.neusoft.gopayyt.function.coupon.data.StatusRecordNum;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

public interface CouponNetOperate {

    /**
     * 根据商户Id加载优惠券（currentStoreId）
     * （未显示的优惠券）
     */
    @POST("/coupon/getmerchantcoupon/{storeid}.do")
    public void getMerchantCoupon(@Path("storeid") String storeId, NCallback<List<CouponEntity>> callback);

    /**
     * 根据商户Id加载优惠券（currentStoreId）
     * （显示到优惠券列表的优惠券）
     */
    @POST("/coupon/getmerchantcoupon/{storeid}.action")
    public void getDisplayCoupon(@Path("storeid") String storeId, NCallback<List<CouponEntity>> callback);

    /**
     * 绑定优惠券code
     */
    @POST("/coupon/bindcoupon/{couponid}.do")
    public void bindCoupon(@Path("couponid") Long couponId, NCallback<Boolean> callback);

    /**
     * 根据状态获得优惠券列表
     */
    @POST("/coupon/getcoupon/{status}.do")
    public void getCenterList(@Path("status") String status, NCallback<List<CouponCodeEntity>> callback);

    /**
     * 获得各状态优惠券数量
     */
    @POST("/coupon/getstatusnum.do")
    public void getStatusCount(NCallback<StatusRecordNum> callback);
}

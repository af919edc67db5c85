package com.neusoft.gopayyt.orderscan.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.orderscan.data.MgwCoreOnliceSiCard;
import com.neusoft.gopayyt.orderscan.data.QrCodeDto;
import com.neusoft.gopayyt.orderscan.data.QrOrderResult;
import com.neusoft.gopayyt.orderscan.data.QrResult;
import com.neusoft.gopayyt.orderscan.data.StoreDto;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 二维码请求网络类
 * 
 */
public interface OrderScanNetOperate {
	/**
	 * 扫码接口
	 * 
	 * @param dto
	 * @param callback
	 */
	@POST("/qrcode/v1.0/get.do")
	void queryCode(@Body QrCodeDto dto, NCallback<QrResult> callback);

	/**
	 * 查询处方信息接口
	 * 
	 * @param id
	 * @param callback
	 */
	@POST("/scan/medicine/v1.0/get/{id}.do")
	void getInfo(@Path("id") String id, NCallback<MedStoreOrderEntity> callback);
	
    /**
     * 查询社保卡二维码
     * 
     * @param id
     * @param callback
     */
    @POST("/onlinecard/v1.1/get/{personid}.do")
    void getCardInfo(@Path("personid") String id,
            NCallback<MgwCoreOnliceSiCard> callback);

    /**
     * 绑定社保卡
     * 
     * @param id
     * @param skCode
     * @param paymentMethod
     * @param callback
     */
    @POST("/scan/medicine/v1.2/setMgwCardId/{orderId}/{personid}/{paymentMethod}.do")
    void bindMember(@Path("orderId") String id, @Path("personid") String skCode, @Path("paymentMethod") String paymentMethod,
            NCallback<String> callback);
    
    /**
	 * 查询商家药品支付方式
	 * 
	 * @param code
	 * @param callback
	 */
	@POST("/store/v1.0/getPaymentStatus/{code}.do")
	void getPayMethod(@Path("code") String code, NCallback<StoreDto> callback);

	/**
	 * 查询二维码
	 * 
	 * @param hospitarId
	 * @param callback
	 */
	@POST("/qrpay/v1.1/get/{personid}.do")
	void getQrCode(@Path("personid") String hospitarId,
			NCallback<String> callback);

	/**
	 * 查询是否有二维码
	 * 
	 * @param swipeNo
	 * @param callback
	 */
	@POST("/qrpay/v2.0/getOrder/{personid}.do")
	void queryOrder(@Path("personid") String swipeNo, NCallback<QrOrderResult> callback);

}

/*
 * Retrofit interface for queue-number claims. One POST fetches the claim record list for a
 * GetOfferNoListRequest body, and the other claims a number for one NanNingHosRegDto record. Each
 * method returns nothing and hands its parsed result to the NCallback.
 */
package com.neusoft.gopayyt.getoffer.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.getoffer.data.GetOfferNoListRequest;
import com.neusoft.gopayyt.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopayyt.getoffer.data.OfferNoResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;


public interface GetOfferNetOperate {

	/**
	 * 申领记录列表
	 */
	@POST("/register/v1.0/getOfferNoList.do")
	public void getOfferList(@Body GetOfferNoListRequest request,
			NCallback<List<NanNingHosRegDto>> callback);

	/**
	 * 申领取号
	 */
	@POST("/register/v1.0/getOfferNo.do")
	public void getOfferDetail(@Body NanNingHosRegDto dto,
			NCallback<OfferNoResponse> callback);
}

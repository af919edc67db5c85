/*
 * Retrofit interface for the e-account endpoints. Every call is a POST and runs asynchronously:
 * each method returns void and delivers its result to an NCallback. EBagRouter builds it through
 * NRestAdapter and calls getStatus; sendUms returns a serial number, and openNpp takes an
 * EBagNppRequest.
 */
package com.neusoft.gopayyt.ebag.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.ebag.data.EBagNppRequest;
import com.neusoft.gopayyt.ebag.data.EBagNppResponse;
import com.neusoft.gopayyt.ebag.data.EBagOpenRequest;
import com.neusoft.gopayyt.ebag.data.EBagOpenResponse;
import com.neusoft.gopayyt.ebag.data.EBagStatus;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface EBagNetOperate {
	
	@POST("/icbc/eAccount/getStatus/{persionId}.do")
	public void getStatus(@Path("persionId") String personId,NCallback<EBagStatus> callBack);
	
	/**
	 * Unlike the other calls, its callback is typed to String rather than a data class.
	 */
	@POST("/icbc/eAccount/manage.do")
	public void openBag(@Body EBagOpenRequest request, NCallback<String> callBack);
	
	/**
	 *              *发送短信验证码
	 *              */
	@POST("/icbc/passfree/contract/messagesend.do")
	public void sendUms(@Body EBagOpenRequest request,NCallback<EBagOpenResponse> callBack);
	
	/**
	 *              *签约
	 *              */
	@POST("/icbc/passfree/contract/sign.do")
	public void openNpp(@Body EBagNppRequest request,NCallback<EBagNppResponse> callBack);
}

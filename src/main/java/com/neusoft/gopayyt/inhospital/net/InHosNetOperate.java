/*
 * Declares the inpatient endpoints as a Retrofit 1 interface. Each method is a POST whose void
 * return and trailing NCallback make the call asynchronous, with the typed response delivered to
 * that callback. Path arguments fill the braces in the URL by name; for example, code fills
 * {hosid}. The cost-detail and order-submission calls send their DTO as the request body instead.
 */
package com.neusoft.gopayyt.inhospital.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopayyt.inhospital.data.InPrePayAddDto;
import com.neusoft.gopayyt.inhospital.data.QueryInHosDetailRequest;
import com.neusoft.gopayyt.inhospital.data.QueryInHosDetailResponse;
import com.neusoft.gopayyt.inhospital.data.QueryInPatientResponse;
import com.neusoft.gopayyt.inhospital.data.QueryInPrePayResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 住院接口
 */

public interface InHosNetOperate {
    @POST("/inPrePay/v1.1/queryInHosPatient/{hosid}/{personid}.do")
    public void getPatientInfo(@Path("hosid") String code, @Path("personid") String id,NCallback<QueryInPatientResponse> callback);
    
    @POST("/inPrePay/v1.0/queryInHosDetail.do")
    public void getCostDetail(@Body QueryInHosDetailRequest dto,NCallback<QueryInHosDetailResponse> callback);
    
    @POST("/inPrePay/v1.0/{hosid}/{inHosNo}/queryInPrePayList.do")
    public void getPayHistory(@Path("hosid")String hosId,@Path("inHosNo")String inHosNo, NCallback<QueryInPrePayResponse> callback);
    
    @POST("/inPrePay/v1.0/add.do")
    public void submitOrder(@Body InPrePayAddDto dto,NCallback<HisInPrePayEntity> callback);
}

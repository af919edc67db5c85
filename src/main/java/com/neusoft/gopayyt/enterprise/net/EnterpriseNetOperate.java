/*
 * Declares the enterprise endpoints as a Retrofit interface built by NRestAdapter. Every call is a
 * POST whose result arrives asynchronously through the NCallback argument rather than as a return
 * value. Entity arguments are sent as the request body. Braced segments are filled from @Path
 * arguments; for example, queryBill("A1", "u", "2", cb) posts to
 * /company/v1.0/arrearage/A1/u/2.do.
 */
package com.neusoft.gopayyt.enterprise.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.enterprise.data.CompanyArrearage;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.data.CompanyBasicInfo;
import com.neusoft.gopayyt.enterprise.data.CompanyCheck;
import com.neusoft.gopayyt.enterprise.data.CompanyRemind;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface EnterpriseNetOperate {
	/**
	 * Posts the company auth entity as the body; the reply is delivered as a plain string.
	 */
	@POST("/company/v1.0/sendSmsVeriCode.do")
	public void checkAndSendSMS(@Body CompanyAuthInfoEntity entity,
                                NCallback<String> cb);

	@POST("/company/v1.0/loginauth.do")
	public void auth(@Body CompanyAuthInfoEntity entity, NCallback<String> cb);

	@POST("/company/v1.0/list.do")
	public void getList(NCallback<List<CompanyAuthInfoEntity>> cb);

	/**
	 * The three path values are the company code, the operator id and the social-insurance type,
	 * in that order.
	 */
	@POST("/company/v1.0/basicinfo/{companycode}/{operatorid}/{sitype}.do")
	public void queryInfo(@Path("companycode") String companyCode, @Path("operatorid") String companyUser, @Path("sitype") String siType, NCallback<CompanyBasicInfo> cb);

	/**
	 * The id is the authorization record's id as a string; a reply body of "OK" is what the list
	 * adapter treats as success.
	 */
	@POST("/company/v1.0/deleteauth/{id}.do")
	public void delAuth(@Path("id") String id, NCallback<String> cb);

	@POST("/company/v1.0/companyinfo/{companycode}/{sitype}.do")
	public void getNameByCode(@Path("companycode") String companycode, @Path("sitype") String sitype, NCallback<String> cb);

	@POST("/company/v1.0/arrearage/{companycode}/{operatorid}/{sitype}.do")
	public void queryBill(@Path("companycode") String companycode, @Path("operatorid") String companyUser, @Path("sitype") String sitype, NCallback<CompanyArrearage> cb);

	@POST("/company/v1.0/remind.do")
	public void getRemind(NCallback<List<CompanyRemind>> cb);

	@POST("/company/v1.0/apply/{companycode}/{operatorid}/{sitype}.do")
	public void queryApply(@Path("companycode") String companycode, @Path("operatorid") String companyUser, @Path("sitype") String sitype, NCallback<String> cb);

	@POST("/company/v1.0/check/{companycode}/{operatorid}/{sitype}.do")
	public void queryCheck(@Path("companycode") String companycode, @Path("operatorid") String companyUser, @Path("sitype") String sitype, NCallback<CompanyCheck> cb);

}

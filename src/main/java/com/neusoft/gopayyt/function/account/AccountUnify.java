package com.neusoft.gopayyt.function.account;

import com.neusoft.gopayyt.account.data.CzauthMobileByIdNumberBody;
import com.neusoft.gopayyt.account.data.CzauthMobileByIdNumberResponse;
import com.neusoft.gopayyt.account.data.CzauthMobileNumberUpdateRequest;
import com.neusoft.gopayyt.account.data.CzauthNameUpdateRequest;
import com.neusoft.gopayyt.account.data.CzauthSendByIdNumber;
import com.neusoft.gopayyt.account.data.CzauthSendByMobile;
import com.neusoft.gopayyt.account.data.LoginDto;
import com.neusoft.gopayyt.account.data.PasswordData;
import com.neusoft.gopayyt.account.data.QQLoginRequest;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.account.data.BaseUser;
import com.neusoft.gopayyt.function.account.data.LoginDataRefresh;
import com.neusoft.gopayyt.function.account.data.LoginResponseData;
import com.neusoft.gopayyt.function.account.data.SMSPushData;
import com.neusoft.gopayyt.function.account.data.SMSVarifyData;
import com.neusoft.gopayyt.insurance.data.CzauthPasswordRestByFaceRequest;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/***
 * 账户统一管理
 *
 */
public interface AccountUnify {

	/**
	 * 常规登陆
	 */
	@POST("/login/v1.0/{username}/{password}.action")
	void login(@Path("username") String username,
			@Path("password") String password,
			NCallback<LoginResponseData> callback);

	/**
	 * 人脸登陆
	 */
	@POST("/login/v2.1/login.action")
	void loginFace(@Body LoginDto loginDto, NCallback<LoginResponseData> callback);

	/**
	 * qq登陆
	 */
	@POST("/thirdLogin/qq/login.action")
	void loginQQ(@Body QQLoginRequest request,
			NCallback<LoginResponseData> callback);

	/**
	 * 微信登陆
	 */
	@POST("/thirdLogin/wx/login/{code}.action")
	void loginWeixin(@Path("code") String code,
					 NCallback<LoginResponseData> callback);

	/**
	 * 注册
	 */
	@POST("/login/v1.1/registUser/{verfCode}.action")
	void regist(@Path("verfCode") String code, @Body BaseUser user,
			NCallback<String> callback);


	/**
	 * 忘记密码
	 */
	@POST("/login/v1.1/findPassword/{userIdentity}/{verfCode}.action")
	void findPwd(@Path("userIdentity") String userIdentity,
			@Path("verfCode") String verfCode, @Body PasswordData pwData,
			NCallback<String> callback);

	/**
	 * 忘记密码（人脸比对重置）
	 */
	@POST("/face/v2.0/photo/compareAndResetPass.action")
	void findPwdByFace(@Body CzauthPasswordRestByFaceRequest request,
					   NCallback<String> callback);

	/**
	 * 忘记用户名
	 */
	@POST("/login/v2.0/findName/{idNumber}.action")
	void findName(@Path("idNumber") String idNumber, NCallback<String> callback);

	/**
	 * 修改密码
	 */
	@POST("/login/v1.0/changePassword.do")
	void changePwd(@Body PasswordData pwData, NCallback<String> callback);

	/**
	 * 修改姓名
	 */
	@POST("/login/v1.0/changePersonName.do")
	void changeName(@Body CzauthNameUpdateRequest body,
			NCallback<String> callback);

	/**
	 * 修改手机号
	 */
	@POST("/login/v1.0/changePhone.do")
	void changePhone(@Body CzauthMobileNumberUpdateRequest body,
			NCallback<String> callback);

	/**
	 * 重新登陆
	 */
	@POST("/login/v1.0/refreshToken/{refreshToken}.action")
	LoginDataRefresh relogin(@Path("refreshToken") String refreshToken);

	/**
	 * 发送短信验证码
	 */
	@POST("/smsPush/v1.0/smsCodePush.action")
	void sendSMS(@Body SMSPushData body, NCallback<String> callback);

	/**
	 * 验证短信验证码
	 */
	@POST("/smsPush/v1.0/smsCodeVarify.action")
	void varifySMSCode(@Body SMSVarifyData body, NCallback<String> callback);

	/**
	 * 根据身份证获取手机号
	 */
	@POST("/login/v1.1/getPhone.action")
	void smsGetPhone(@Body CzauthMobileByIdNumberBody body,
			NCallback<CzauthMobileByIdNumberResponse> callback);

	/***
	 * 根据身份证发送短信验证码
	 */
	@POST("/login/v1.1/sendSmsByIdNumber.action")
	void smsByIdcard(@Body CzauthSendByIdNumber body,
			NCallback<String> callback);

	/**
	 * 根据手机号发送短信验证码
	 */
	@POST("/login/v1.1/sendSmsByMobile.action")
	void smsByPhone(@Body CzauthSendByMobile body, NCallback<String> callback);

}

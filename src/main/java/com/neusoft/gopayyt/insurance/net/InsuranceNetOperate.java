/*
 * Declares the Retrofit 1 HTTP endpoints for social-insurance card work: looking up card holders,
 * SMS codes and phone checks, image upload and download, the user's list of bound cards, real-name
 * authentication by bank, offline code or face comparison, and pay-password changes. Every method
 * is a POST that returns void and hands its decoded result to the trailing NCallback, so the
 * caller gets the answer asynchronously. Each @Path value is put into the relative URL at the
 * placeholder with the same name, and each @Body object is serialized by the adapter's converter.
 * Retrofit 1 rejects a null path value, so path arguments must be non-null.
 */
package com.neusoft.gopayyt.insurance.net;

import com.neusoft.gopayyt.account.data.ValidatePhoneData;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.insurance.data.ModifyPersonInfoDto;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PhotoCompareRequest;
import com.neusoft.gopayyt.insurance.data.PhotoCompareResponse;
import com.neusoft.gopayyt.insurance.data.PhotoCompareResultResponse;
import com.neusoft.gopayyt.insurance.data.SiCardInfo;
import com.neusoft.gopayyt.insurance.data.SiValidatePhone;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;


public interface InsuranceNetOperate {

	/**
	 * The entity goes out as the request body; the PersonInfoEntity passed to the callback is
	 * decoded from the response, not the object that was sent.
	 */
	@POST("/sicard/getsicardmsg.do")
	public void getSiCardMsg(@Body PersonInfoEntity entity,
							 NCallback<PersonInfoEntity> callback);

	/**
	 * The phone number travels only in the URL path, so there is no request body.
	 */
	@POST("/sicard/sendsmsvericode/{phonenumber}.do")
	public void sendSMS(@Path("phonenumber") String phoneNumber,
			NCallback<Boolean> callback);

	/**
	 * Has the same path as validatePhone2 apart from the suffix; this one reports only a Boolean.
	 */
	@POST("/liaoheyoutian/si/v1.0/validate/phone.do")
	public void validatePhone(@Body SiValidatePhone validatePhone,
			NCallback<Boolean> callback);

	@POST("/liaoheyoutian/si/v1.0/validate/phone.action")
	public void validatePhone2(@Body SiValidatePhone validatePhone,
							 NCallback<ValidatePhoneData> callback);

	@Multipart
	@POST("/sicard/image/upload.do")
	public void upload(@Part("file") TypedFile file, NCallback<String> callback);

	/**
	 * Despite its Java name, the file argument is the link id that fills {linkid}.
	 */
	@POST("/sicard/image/download/{linkid}.do")
	public void download(@Path("linkid") String file,
			NCallback<String> callback);

	@POST("/bindcard/v1.0/add.do")
	public void addToList(@Body PersonInfoEntity entity,
			NCallback<PersonInfoEntity> callback);

	@POST("/bindcard/v1.0/list.do")
	public void getList(NCallback<List<PersonInfoEntity>> callback);

	@POST("/bindcard/v1.0/delete/{personid}.do")
	public void delModList(@Path("personid") String personId,
			NCallback<String> callback);

	@POST("/bindcard/v1.0/update.do")
	public void updateInsurance(@Body ModifyPersonInfoDto dto,
								NCallback<String> callback);

	@POST("/bindcard/v1.0/getById/{personid}.do")
	public void getInsurance(@Path("personid") String personId,
			NCallback<PersonInfoEntity> callback);

	@POST("/bindcard/v1.0/auth.do")
	public void auth(@Body PersonInfoEntity entity,
			NCallback<PersonInfoEntity> callback);

	/**
	 * Combines a JSON body with three path segments; all three strings and the body are sent in
	 * one request.
	 */
	@POST("/cup/daifu/v1.0/realAuth/{phone}/{accountNo}/{sms}.do")
	public void authByBank(@Body PersonInfoEntity entity,
			@Path("phone") String phone,
			@Path("accountNo") String accountNo,
			@Path("sms") String sms,
			NCallback<PersonInfoEntity> callback);

	/**
	 * Binding is by annotation name, so the Java parameter offlinePass fills {passOffLine}.
	 */
	@POST("/face/v1.0/authNo16/{personId}/{passOffLine}/{payPassword}/{type}.do")
	public void authByOffCode(@Path("personId") String personId,
			@Path("passOffLine") String offlinePass,
			@Path("payPassword") String payPassword,
			@Path("type") String type,
			NCallback<String> callback);

	/**
	 * The three updateAuthFlag endpoints differ only in trailing segments: this one adds the pay
	 * password, authByFace2 also adds the card number, and authByFaceOwn sends just person id and
	 * face token.
	 */
	@POST("/face/v1.0/updateAuthFlag/{personId}/{faceToken}/{payPassword}.do")
	public void authByFace(@Path("personId") String personId, @Path("faceToken") String faceToken,
					 @Path("payPassword") String payPassword,
					 NCallback<String> callback);

	@POST("/face/v1.0/updateAuthFlag/{personId}/{faceToken}/{payPassword}/{siCardNo}.do")
	public void authByFace2(@Path("personId") String personId, @Path("faceToken") String faceToken,
						 @Path("payPassword") String payPassword,
						 @Path("siCardNo") String siCardNo,
					NCallback<String> callback);

	@POST("/face/v1.0/updateAuthFlag/{personId}/{faceToken}.do")
	public void authByFaceOwn(@Path("personId") String personId, @Path("faceToken") String faceToken,
										NCallback<String> callback);




	/**
	 * Fetches a comparison result by the request id given in the path.
	 */
	@POST("/face/v2.0/photo/compare/result/{reqId}.do")
	public void getFaceResult(@Path("reqId") String reqId,
									NCallback<PhotoCompareResultResponse> callback);

	@POST("/face/v2.0/photo/compare.do")
	public void getFaceToken(@Body PhotoCompareRequest request,
									NCallback<PhotoCompareResponse> callback);

	/**
	 * Takes the same request and response types as getFaceToken; only the suffix differs.
	 */
	@POST("/face/v2.0/photo/compare.action")
	public void getFaceTokenLogout(@Body PhotoCompareRequest request,
								   NCallback<PhotoCompareResponse> callback);

	@POST("/bindcard/v1.0/getAuthPerson/{idCardNo}.do")
	public void getAuthStatus(@Path("idCardNo") String idCardNo,
			NCallback<PersonInfoEntity> callback);
	
	@POST("/bindcard/v2.0/getPersonCardList/{idCardNo}/{name}.do")
	public void getSiCardList(@Path("idCardNo") String idCardNo, @Path("name") String name,
								   NCallback<List<SiCardInfo>> callback);

	/**
	 * Same inputs and result type as getSiCardList, but against the v3.0 query path.
	 */
	@POST("/bindcard/v3.0/queryPersonCardList/{idCardNo}/{name}.do")
	public void getSiCardList3(@Path("idCardNo") String idCardNo,
							  @Path("name") String name,
							  NCallback<List<SiCardInfo>> callback);

	@POST("/bindcard/v1.0/enableBindNum.action")
	public void getInsuranceMaxNum(NCallback<Integer> callback);

	@POST("/bindcard/v1.0/setDefault/{personid}.do")
	public void setDefault(@Path("personid") String personId,
			NCallback<String> callback);

	/**
	 * The password to check is carried in the URL path.
	 */
	@POST("/bindcard/v2.0/validatePayPassword/{payPass}.do")
	public void verifyPwd(@Path("payPass") String payPass,
			NCallback<Boolean> callback);

	/**
	 * The old and new passwords are both path segments, in that order after the person id.
	 */
	@POST("/bindcard/v2.0/updatePass/{personId}/{oldPass}/{payPassword}.do")
	public void pwdChange(@Path("personId") String personId,
						  @Path("oldPass") String oldPass,
						  @Path("payPassword") String payPassword,
			NCallback<String> callback);

	@POST("/bindcard/v2.0/resetPass/{personId}/{faceToken}/{payPassword}.do")
	public void pwdReset(@Path("personId") String personId,
						 @Path("faceToken") String faceToken,
						 @Path("payPassword") String payPassword,
			NCallback<String> callback);

	/**
	 * Placeholder order here is name then idCardNo, the reverse of getSiCardList, so the arguments
	 * must follow this signature.
	 */
	@POST("/bindcard/v1.0/getSiStatus/{name}/{idCardNo}.do")
	public void getSitypeStatus(@Path("name") String name,
			@Path("idCardNo") String idCardNo,
			NCallback<Boolean> callback);

}

/*
 * Retrofit service interface for the social-insurance query endpoints. Each method sends a
 * bodyless POST to a path built by substituting its @Path arguments into the template. The parsed
 * response goes to the NCallback argument rather than being returned. The four list queries share
 * the same five path segments (date type, start date, end date, person id and page number) and
 * yield PaginationEntity pages of record objects. The remaining calls take only a person id or a
 * receipt id.
 */
package com.neusoft.gopayyt.siquery.data;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import retrofit.http.POST;
import retrofit.http.Path;

public interface FetchSiResult {
	/*
	 * 查询支出
	 */
	@POST("/person/v1.2/zc/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
	public void getExpensesList(@Path("datetype") String datetype,
			@Path("startdate") String startdate,
			@Path("enddate") String enddate, @Path("personid") String personid,
			@Path("pageno") String pageno,
			NCallback<PaginationEntity<SIAccountExpenseDTO>> callback);

	/*
	 * 查询汇入
	 */
	@POST("/person/v1.2/hr/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
	public void getReceiptsList(@Path("datetype") String datetype,
			@Path("startdate") String startdate,
			@Path("enddate") String enddate, @Path("personid") String personid,
			@Path("pageno") String pageno,
			NCallback<PaginationEntity<SIAccountTransferDTO>> callback);

	/*
	 * 查询缴费
	 */
	@POST("/person/v1.2/jf/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
	public void getPaycostList(@Path("datetype") String datetype,
			@Path("startdate") String startdate,
			@Path("enddate") String enddate, @Path("personid") String personid,
			@Path("pageno") String pageno,
			NCallback<PaginationEntity<SIAccountPayDTO>> callback);

	/**
	 * 挂失 /person/v1.2/lost/{personid}.do
	 */
	@POST("/person/v1.2/lost/{personid}.do")
	public void submitLoss(@Path("personid") String personid,
			NCallback<String> callback);

	/**
	 * 根据id查询基本信息
	 * 
	 * @param personid
	 * @param callback
	 */
	@POST("/bindcard/v1.0/getById/{personid}.do")
	public void getSiInfo(@Path("personid") String personid,
			NCallback<PersonInfoEntity> callback);

	/**
	 * 获取凭条信息 /receipt/v1.0/get/{id}.do
	 */
	@POST("/receipt/v1.0/get/{id}.do")
	public void getOrder(@Path("id") String id,
			NCallback<SiReceiptInfoDTO> callback);

	/**
	 * Fetches balance and chronic data together as one MgwCorePersonGetCommonInfo, from the v1.3
	 * path rather than the v1.2 or bindcard paths used above.
	 */
	@POST("/person/v1.3/accountinfo/{personid}.do")
	public void getBalance(@Path("personid") String personid,
			NCallback<MgwCorePersonGetCommonInfo> callback);

	/**
	 * Returns the same PersonInfoEntity type as getSiInfo, but from a person-path endpoint instead
	 * of the bindcard one.
	 */
	@POST("/person/v1.2/getcardmsg/{personid}.do")
	public void getSiInfoNoBalance(@Path("personid") String personid,
			NCallback<PersonInfoEntity> callback);

	/**
	 * Reads the lhjy total into PersonTotalArrearage; getFlexibleList below pages the individual
	 * lhjy items for the same person id.
	 */
	@POST("/person/v1.3/lhjy/total/{personid}.do")
	public void getFlexibleTotal(@Path("personid") String personid,
			NCallback<PersonTotalArrearage> callback);

	@POST("/person/v1.3/lhjy/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
	public void getFlexibleList(@Path("datetype") String datetype,
			@Path("startdate") String startdate,
			@Path("enddate") String enddate, @Path("personid") String personid,
			@Path("pageno") String pageno,
			NCallback<PaginationEntity<PersonArrearageItem>> callback);

}

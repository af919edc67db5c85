/*
 * Declares the registration endpoints for the REST adapter. Each method is a POST whose path
 * placeholders are filled from its @Path arguments. Results arrive asynchronously through the
 * NCallback parameter rather than as a return value.
 */
package com.neusoft.gopayyt.appoint.net;

import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;

import retrofit.http.POST;
import retrofit.http.Path;

public interface AppointmentNetOperate {
	/* 预约详情 */
	@POST("/register/v1.0/get/{id}.do")
	public void getDetail(@Path("id") String id,NCallback<HisRegisterEntity> call);

	/* 获取已预约数量 */
	@POST("/register/v1.1/regedcount.do")
	public void getCount(NCallback<Integer> call);

	/* 获取已预约列表 */
	@POST("/register/v1.2/list/{personid}/{pageno}.do")
	public void getList(@Path("personid") String personId,
			@Path("pageno") String pageNo,
			NCallback<PaginationEntity<HisRegisterEntity>> call);

	/* 取消预约 */
	@POST("/register/v1.0/cancel/{id}.do")
	public void cancelAppoint(@Path("id") String id, NCallback<String> call);
}

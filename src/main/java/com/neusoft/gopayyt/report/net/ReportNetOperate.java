package com.neusoft.gopayyt.report.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.report.data.CheckListResponse;
import com.neusoft.gopayyt.report.data.CheckResultsResponse;
import com.neusoft.gopayyt.report.data.ExamineResultResponse;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 功能：报告单网络操作定义
 */
public interface ReportNetOperate {

	/**
	 * 获取报告单列表
	 * @param hosId 医院编码
	 * @param cardNo 人员编号
	 * @param beginDate 开始日期
	 * @param endDate 结束日期
	 * @param callBack 返回结果
	 */
	@POST("/checkresult/v1.2/list/{hosid}/{personid}/{begindate}/{enddate}.do")
	void getList(@Path("hosid")String hosId,@Path("personid")String cardNo,
				 @Path("begindate")String beginDate,@Path("enddate")String endDate, NCallback<List<CheckListResponse>> callBack);

	/**
	 * 检验结果详情
	 * @param hosId  医院编码
	 * @param lisNo 验单号
	 * @param applyNo 申请单号
	 * @param personid 人员编号
	 * @param callBack 返回结果
	 */
	@POST("/checkresult/v1.2/get/{hosid}/{lisno}/{applyno}/{personid}.do")
	void getDetail(@Path("hosid")String hosId,@Path("lisno")String lisNo,
				   @Path("applyno")String applyNo,@Path("personid")String personid, NCallback<CheckResultsResponse> callBack);
	
	/**
	 * 获取检查结果
	 * 
	 * @param hosId
	 *            医院编码
	 * @param reportId
	 *            报告单编号
	 * @param callBack
	 *            返回结果定义
	 */
	@POST("/inPrePay/v1.0/getExamineResult/{hosId}/{reportId}.do")
	void getExamine(@Path("hosId")String hosId, @Path("reportId")String reportId,
					NCallback<ExamineResultResponse> callBack);
	
	/**
	 * 获取检查报告结果图片地址
	 * 
	 * @param hosId
	 *            医院编码
	 * @param reportId
	 *            报告单编号
	 * @param callBack
	 *            返回结果定义
	 */
	@POST("/inPrePay/v1.0/getChectPic/{hosId}/{reportId}.do")
	void getExaminePic(@Path("hosId")String hosId, @Path("reportId")String reportId, NCallback<String> callBack);
}

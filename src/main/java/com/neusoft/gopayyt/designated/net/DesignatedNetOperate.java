package com.neusoft.gopayyt.designated.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.designated.data.ComMzPubHosEntity;
import com.neusoft.gopayyt.designated.data.MzPubApplyInfoDto;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Each path value is substituted into the URL as given, so null or empty arguments yield a
 * malformed path segment.
 */
public interface DesignatedNetOperate {

	/**
	 * 获取民政服务机构数据
	 * @param hosArea 查询医院所在区
	 * @param callback
	 */
	@POST("/mzpubhos/getList/{hosarea}/{signtype}.do")
	public void getOrgList(@Path("hosarea") String hosArea,@Path("signtype") String signType,
			final NCallback<List<ComMzPubHosEntity>> callback);
	
	/**
	 * 获取区列表信息
	 * @param parentid
	 * @param callback
	 */
	@POST("/city/v1.0/list/{cityid}.ch")
	public void getArea(@Path("cityid") String parentid, final NCallback<List<AreaEntity>> callback);
	
	/**
	 * 申请民政服务
	 * @param personId 用户id
	 * @param hosNum 医院编码
	 * @param callback
	 */
	@POST("/person/v1.2/updateMzPubInfo/{personid}/{hosnum}.do")
	public void apply(@Path("personid") String personId, @Path("hosnum") String hosNum,
			final NCallback<String> callback);
	
	/**
	 * 获取申请状态
	 * @param personId 用户id
	 * @param callback
	 */
	@POST("/person/v1.2/queryMzPubApplyInfo/{personid}.do")
	public void getInfo(@Path("personid") String personId, final NCallback<MzPubApplyInfoDto> callback);

}

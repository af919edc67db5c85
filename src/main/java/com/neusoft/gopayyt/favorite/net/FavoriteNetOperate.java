/*
 * Declares the favourites web API as a Retrofit interface: each method posts to the path in its
 * annotation, filling the {...} segments from its @Path arguments and sending any @Body object as
 * the request body. Every method returns nothing and hands the parsed reply to the NCallback
 * passed last, so calls are asynchronous. The three paged lists put the page number in the path,
 * while the hospital and doctor lists take no page and return whole lists.
 */
package com.neusoft.gopayyt.favorite.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.function.favorite.data.FavorData;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * favor and favorDelete post to the same path; the operater segment selects the action, and only
 * the expected reply type differs, FavorData versus String.
 */
public interface FavoriteNetOperate {


	/**
	 * 根据输入参数做相应操作
	 */

	@POST("/favor/operate/{operater}/{type}.do")
	void favor(@Path("operater") String operater,
			   @Path("type") String type, @Body FavorData favorData,
			   NCallback<FavorData> callback);

	/**
	 * 重新购买
	 */
	@POST("/favor/operate/{qdid}/republish.do")
	void reBuy(@Path("qdid") String qdid, NCallback<String> callback);

	/**
	 * 收藏夹判断查询
	 */

	@POST("/favor/check/{type}.do")
	void favorCheck(@Path("type") String type,
					@Body FavorData favorData, NCallback<String> callback);


	/**
	 * 取消收藏
	 */
	@POST("/favor/operate/{operater}/{type}.do")
	void favorDelete(@Path("operater") String operater,
					 @Path("type") String type, @Body FavorData favorData,
					 NCallback<String> callback);

	/**
	 * 收藏的商品
	 */
	@POST("/favor/list/product/{pageno}.do")
	void getProductList(@Path("pageno") String pageno,
						NCallback<PaginationEntity<VProductListFilterEntity>> callback);

	/**
	 * 收藏的订单
	 */
	@POST("/favor/list/order/{pageno}.do")
	void getOrderList(@Path("pageno") String pageno,
					  NCallback<PaginationEntity<OrderResponseData>> callback);

	/**
	 * 收藏的门店
	 */
	@POST("/favor/list/shop/{pageno}.do")
	void getShopList(@Path("pageno") String pageno,
					 NCallback<PaginationEntity<StoreEntity>> callback);


	/**
	 * 我的收藏 医院列表
	 */
	@POST("/favorhos/v1.0/list.do")
	void getHosList(NCallback<List<HisHospitalEntity>> callback);

	/**
	 * 我的收藏 医生列表
	 */
	@POST("/favordoctor/v1.0/list.do")
	void getDocList(NCallback<List<HisDoctorEntity>> callback);
}

package com.neusoft.gopayyt.store.drugcart;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.drugcart.data.CartItemData;
import com.neusoft.gopayyt.function.drugcart.data.CartViewData;
import com.neusoft.gopayyt.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopayyt.global.Constants;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 获取远端药品列表数据
 */
public interface DrugcartListOperation {

    /**
     * 获取药品列表
     * 
     * @param childcode
     * @param callback
     */
    @GET("/cart/{cityid}/list.do")
    void getList(@Path("cityid") String childcode, NCallback<UserCartListResponseData> callback);

    /**
     * 修改药品列表
     * 
     * @param operate
     * @param cityId
     * @param item
     * @param callback
     */
    @POST("/cart/{operate}/{cityid}/modify.do")
    void operList(@Path("operate") Constants.CartOperationType operate, @Path("cityid") String cityId,
            @Body CartItemData item, NCallback<UserCartListResponseData> callback);

    /**
     * 批量修改药品列表
     * 
     * @param operate
     * @param cityId
     * @param list
     * @param callback
     */
    @POST("/cart/{operate}/{cityid}/butchmodify.do")
    void operListBatch(@Path("operate") Constants.CartOperationType operate,
            @Path("cityid") String cityId, @Body List<CartItemData> list,
            NCallback<UserCartListResponseData> callback);

    /**
     * 上传药品列表
     * 
     * @param childcode
     * @param list
     * @param callback
     */
    @POST("/cart/{cityid}/finish.do")
    void uploadList(@Path("cityid") String childcode, @Body List<CartItemData> list,
            NCallback<UserCartListResponseData> callback);

    /**
     * 清除远端全部购物车数据
     * 
     * @param callback
     */
    @POST("/cart/clear.do")
    void clearList(NCallback<UserCartListResponseData> callback);

    /**
     * 查看远端购物车数据
     * 
     * @param cityid
     * @param callback
     */
    @POST("/cart/v1.5.0/viewcart/{cityid}/list.do")
    void viewCartData(@Path("cityid") String cityid, NCallback<CartViewData> callback);
}

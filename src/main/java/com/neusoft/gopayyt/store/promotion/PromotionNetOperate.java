package com.neusoft.gopayyt.store.promotion;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.store.promotion.data.ECSplashScreenEntity;
import com.neusoft.gopayyt.store.promotion.data.EcPromotion;
import com.neusoft.gopayyt.store.promotion.data.ProductPromotionData;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 描述:获取广告图片和促销信息的网络操作类、请求方式为POST。
 *
 */
public interface PromotionNetOperate {

    /**
     * 根据城市编码获取广告图片列表
     */
    @POST("/splashscreen/getList/{cityid}.action")
    public void getAdImageList(@Path("cityid") String cityid, NCallback<List<ECSplashScreenEntity>> callback);

    /**
     * 查询指定商品的促销信息列表、
     */
    @POST("/promotion/{productids}/getpromotiontitles.do")
    public void getInfoForCart(@Path("productids") String productids, NCallback<List<ProductPromotionData>> callback);

    /**
     * 根据商品ID获取该商品的促销信息列表、
     */
    @POST("/promotion/{storeproductid}/getpromotion.action")
    public void getInfoForDetail(@Path("storeproductid") String storeproductid, NCallback<List<EcPromotion>> callback);

    /**
     * 根据城市编码获取购物车的促销信息列表、
     */
    @POST("/promotion/{cityid}/getcartpromotion.do")
    public void getMergeForCart(@Path("cityid") String cityid, NCallback<List<EcPromotion>> callback);
}

package com.neusoft.gopayyt.city;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.city.data.AreaEntity;

import java.util.List;

import retrofit.http.POST;

/**
 * 城市网络操作类
 */
public interface CityNetOperate {

    /**
     * 获取城市列表
     *
     * @param cb 回调处理
     */
    @POST("/city/list.ch")
    void getList(
            NCallback< List< AreaEntity >> cb);
}

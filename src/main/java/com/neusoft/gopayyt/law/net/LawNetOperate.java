/*
 * Declares the social insurance policy endpoints as a Retrofit interface: one call fetches the
 * policy categories, and two paged calls fetch a city's policy list, either across all categories
 * or within one. Each call is asynchronous and hands its result to the NCallback passed last
 * instead of returning it.
 */
package com.neusoft.gopayyt.law.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.law.data.SiPoliciesDto;
import com.neusoft.gopayyt.law.data.SiPolicyCategoryEntity;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

public interface LawNetOperate {
    // 查询政策分类
    @POST("/policycategory/v1.0/list.action")
    public void getType(NCallback<List<SiPolicyCategoryEntity>> back);

    // 获取政策新闻列表
    @POST("/policies/v1.0/list/{cityid}/{pageno}.action")
    public void getListNoType(@Path("cityid") String city,
            @Path("pageno") String page,
            NCallback<PaginationEntity<SiPoliciesDto>> back);

    /**
     * Same as the uncategorised list call, but with the category id as an extra path segment
     * between the city and the page number.
     */
    @POST("/policies/v1.0/list/{cityid}/{categoryid}/{pageno}.action")
    public void getListByType(@Path("cityid") String city,
            @Path("categoryid") String type, @Path("pageno") String page,
            NCallback<PaginationEntity<SiPoliciesDto>> back);
}

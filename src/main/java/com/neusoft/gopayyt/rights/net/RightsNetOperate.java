/*
 * Declares the Retrofit POST endpoints for rights and interests data. Each method fills the
 * placeholders in its URL from its String arguments and hands the parsed response to the
 * NCallback. The callback's generic type picks the response model. Most endpoints come in pairs: a
 * path containing "produce" answers with ComInterests, and the same path without it answers with a
 * more specific model.
 */
package com.neusoft.gopayyt.rights.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.rights.data.ComInterests;
import com.neusoft.gopayyt.rights.data.InServiceSiIncome;
import com.neusoft.gopayyt.rights.data.PersonRights;
import com.neusoft.gopayyt.rights.data.RetireSiIncome;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * description: 权益相关网络请求
 */
public interface RightsNetOperate {

    /**
     * The page number fills {pageno}, and the response is parsed as a PaginationEntity of
     * ComInterests items.
     */
    @POST("/interests/1.0/list/{pageno}.do")
    void getList(@Path("pageno") String pageno,
                 NCallback<PaginationEntity<ComInterests>> callback);

    @POST("/interests/consume/produce/{datetype}/{personId}/{start}/{end}.do")
    void getConsume(@Path("datetype") String datetype,
                    @Path("personId") String personid,
                    @Path("start") String startdate,
                    @Path("end") String enddate,
                    NCallback<ComInterests> callback);

    /**
     * Same path shape and arguments as getConsume without the "produce" segment; the result is
     * parsed as PersonRights.
     */
    @POST("/interests/consume/{datetype}/{personId}/{start}/{end}.do")
    void queryConsume(@Path("datetype") String datetype,
                      @Path("personId") String personid,
                      @Path("start") String startdate,
                      @Path("end") String enddate,
                      NCallback<PersonRights> callback);

    @POST("/interests/work/produce/{personId}.do")
    void getOnjob(@Path("personId") String personId,
                  NCallback<ComInterests> callback);

    @POST("/interests/work/{personId}.do")
    void queryOnjob(@Path("personId") String personId,
                    NCallback<InServiceSiIncome> callback);

    /**
     * The argument order here is personId, then datetype, which is the reverse of the consume
     * endpoints, so callers must not reuse that order.
     */
    @POST("/interests/retirement/produce/{personId}/{datetype}/{start}/{end}.do")
    void getRetire(@Path("personId") String personId, @Path("datetype") String datetype,
                    @Path("start") String startdate, @Path("end") String enddate,
                   NCallback<ComInterests> callback);

    /**
     * Same arguments and order as getRetire; the result is parsed as RetireSiIncome.
     */
    @POST("/interests/retirement/{personId}/{datetype}/{start}/{end}.do")
    void queryRetire(@Path("personId") String personId, @Path("datetype") String datetype,
                    @Path("start") String startdate, @Path("end") String enddate,
                    NCallback<RetireSiIncome> callback);

    /**
     * description: pdf
     */
    @POST("/interests/1.0/pdf/{code}.do")
    void viewPdf(@Path("code") String code,
                 NCallback<ComInterests> callback);
}

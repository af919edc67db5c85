/*
 * Retrofit interface for the queue lookups: each call POSTs to a path built from the given ids and
 * returns nothing, delivering the parsed list of SeenNoDto to the NCallback instead.
 */
package com.neusoft.gopayyt.waiting.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.waiting.data.SeenNoDto;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

public interface WaitingNetOperate {
    /**
     * 获取就诊信息列表
     *
     * @param personid 就诊患者ID
     */
    @POST("/register/v1.0/getSeenNoByPerson/{personid}.do")
    void getWaitList(@Path("personid") String personid, NCallback<List<SeenNoDto>> callback);

    /**
     * 获取医院就诊信息列表
     *
     * @param hosid    医院ID
     * @param personid 就诊患者ID
     */
    @POST("/register/v1.0/getSeenNoByHosAndPerson/{hosid}/{personid}.do")
    void getWaitListByHos(@Path("hosid") String hosid, @Path("personid") String personid, NCallback<List<SeenNoDto>> callback);

}

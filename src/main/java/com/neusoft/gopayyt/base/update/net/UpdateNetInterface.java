/*
 * Declares a Retrofit GET request that checks an app for updates; the void method is asynchronous
 * and hands the AppInfoEntity result to the callback.
 */
package com.neusoft.gopayyt.base.update.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.update.data.AppInfoEntity;

import retrofit.http.GET;
import retrofit.http.Path;

public interface UpdateNetInterface {

    /**
     * Path values fill the URL template, so appId "a1" with versionCode 5 requests
     * /app/a1/5/checkupdate.action.
     */
    @GET("/app/{appId}/{versionCode}/checkupdate.action")
    public void checkUpdate(@Path("appId") String appId,
                            @Path("versionCode") int versionCode,
                            NCallback<AppInfoEntity> callback);
}

/*
 * Defines Retrofit calls for POST, GET, PUT and DELETE in which each call supplies the full URL
 * and its headers. Each call returns the raw response body, which the caller reads and parses.
 */
package com.neusoft.si.j2clib.webview.inters;

import android.support.annotation.Nullable;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RequestNetInterface {
    @POST
    Call<ResponseBody> requestNetPost(
            @Url String url,
            @HeaderMap HashMap<String, String> headers,
            @Body RequestBody body
    );


    /**
     * GET sends no body; the entries of the parameter map are added to the URL as query string
     * pairs.
     */
    @GET
    Call<ResponseBody> requestNetGet(
            @Url String url,
            @HeaderMap HashMap<String, String> headers,
            @QueryMap @Nullable HashMap<String, String> parameters
    );

    @PUT
    Call<ResponseBody> requestNetPut(
            @Url String url,
            @HeaderMap HashMap<String, String> headers,
            @Body RequestBody body
    );

    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> requestNetDelete(
            @Url String url,
            @HeaderMap HashMap<String, String> headers,
            @Body RequestBody body
    );
}

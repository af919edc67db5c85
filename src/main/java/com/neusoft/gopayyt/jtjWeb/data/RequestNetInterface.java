/*
 * Declares a Retrofit service for POST, PUT, GET and DELETE calls, with the full URL and header
 * map supplied on each call. Each returns the raw ResponseBody, so callers parse the body
 * themselves; only POST and PUT carry a request body.
 */
package com.neusoft.gopayyt.jtjWeb.data;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface RequestNetInterface {
    @POST
    Call<ResponseBody> requestNetPost(@Url String url, @HeaderMap HashMap<String,String> map, @Body RequestBody requestBody);
    @PUT
    Call<ResponseBody> requestNetPut(@Url String url, @HeaderMap HashMap<String,String> map, @Body RequestBody requestBody);
    @GET
    Call<ResponseBody> requestNetGet(@Url String url, @HeaderMap HashMap<String,String> map);
    @DELETE
    Call<ResponseBody> requestNetDelete(@Url String url, @HeaderMap HashMap<String,String> map);
}

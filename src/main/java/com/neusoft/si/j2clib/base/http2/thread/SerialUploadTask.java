/*
 * Uploads files and form fields as one multipart POST on an AsyncTask worker thread and hands the
 * result, tagged with serialNum, to the callback on the main thread. doInBackground assembles the
 * parts, adds the headers and runs the call synchronously. It fills an UploadResponseEntity with
 * the URL-encoded body, a JSON object of response headers and a JSON status object, which
 * onPostExecute then delivers. Only an IOException marks the entity as an error.
 */
package com.neusoft.si.j2clib.base.http2.thread;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.base.http2.entity.UploadFileEntity;
import com.neusoft.si.j2clib.base.http2.entity.UploadResponseEntity;
import com.neusoft.si.j2clib.base.http2.inters.UploadAsyncCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SerialUploadTask extends AsyncTask<Void, Integer, UploadResponseEntity> {

    private static final String TAG = "SerialUploadTask";
    String serialNum;
    List<UploadFileEntity> uploadFileEntities;
    String url;
    Map<String, String> headers;
    Map<String, String> formMap;
    UploadAsyncCallback callback;

    public SerialUploadTask(String serialNum, String url, List<UploadFileEntity> uploadFileEntities,
                       Map<String, String> headers, Map<String, String> formMap, UploadAsyncCallback callback) {
        this.serialNum = serialNum;
        this.uploadFileEntities = uploadFileEntities;
        this.url = url;
        this.headers = headers;
        this.formMap = formMap;
        this.callback = callback;
    }

    @Override
    protected UploadResponseEntity doInBackground(Void... params) {
        // Connect times out after 30 seconds and read after 60; the write timeout is left at
        // OkHttp's default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // 构建请求
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // formMap, uploadFileEntities and headers must all be non-null; plain fields are added
        // before file parts, so they come first in the body.
        for (Map.Entry<String, String> entry : formMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // Each file part uses getName as the field name and getFileName as the reported filename,
        // typed multipart/form-data; the file at getFilePath is read when the request is sent.
        for (UploadFileEntity uploadFileEntity : uploadFileEntities) {
            builder.addFormDataPart(uploadFileEntity.getName()
                    , uploadFileEntity.getFileName()
                    , RequestBody.create(MediaType.parse("multipart/form-data")
                            , new File(uploadFileEntity.getFilePath())));
        }
        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
        Request request = requestBuilder.build();
        Response response = null;
        UploadResponseEntity entity = new UploadResponseEntity();
        try {
            // A blocking call is acceptable here because doInBackground runs off the main thread.
            response = okHttpClient.newCall(request).execute();
            String bodyStr = response.body().string();
            // The entity is marked as no error for any HTTP status, e.g. 500; callers must read
            // the code from the status JSON.
            entity.setError(false);
            entity.setResponseBodyStr(transferEncode(true, bodyStr));
            entity.setResponseHeadersStr(buildHeaderJsonStr(response.headers()));
            entity.setStatusStr(buildStatusJsonStr(response));
        } catch (IOException e) {
            entity.setError(true);
            entity.setErrorMsg(e.getLocalizedMessage());
        }
        return entity;
    }

    @Override
    protected void onPostExecute(UploadResponseEntity result) {
        // AsyncTask runs this on the main thread, so the callback may touch UI directly.
        callback.onResponse(serialNum, result);
    }

    /**
     * Always called with true here; UTF-8 URL encoding turns "a b&c" into "a+b%26c". If the
     * charset were rejected, the raw body is returned instead.
     */
    private String transferEncode(boolean encode, String responseBody) {
        if (encode) {
            try {
                return URLEncoder.encode(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getLocalizedMessage());
                return responseBody;
            }
        }
        return responseBody;
    }

    /**
     * Walks the headers by index over every name/value pair; fastjson's put replaces earlier keys,
     * so with two Set-Cookie headers only the last value survives.
     */
    private String buildHeaderJsonStr(Headers headers) {
        JSONObject headerObj = new JSONObject();
        int headerSize = headers.size();
        for (int i = 0; i < headerSize; i++) {
            try {
                headerObj.put(headers.name(i), headers.value(i));
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return headerObj.toString();
    }

    private String buildStatusJsonStr(Response response) {
        JSONObject statusObj = new JSONObject();
        // Produces, for example, {"code":200,"errormsg":"OK"}, with the reason phrase taken from
        // the response.
        statusObj.put("code", response.code());
        statusObj.put("errormsg", response.message());
        String result = statusObj.toJSONString();
        Log.d(TAG, "status: " + result);
        return result;
    }
}

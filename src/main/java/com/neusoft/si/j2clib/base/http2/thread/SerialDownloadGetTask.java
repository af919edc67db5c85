/*
 * Downloads one resource with an HTTP GET into a fixed folder in external storage and reports the
 * outcome through the callback, tagged with serialNum. execute builds the OkHttp client, copies
 * the headers onto the request and enqueues it, so the callback runs later on an OkHttp worker
 * thread, not the caller's. A 2xx body is streamed into a file named from the current time plus a
 * suffix chosen by Content-Type, and resourceId carries its absolute path. Transport failures,
 * copy exceptions and other statuses produce error entities instead.
 */
package com.neusoft.si.j2clib.base.http2.thread;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.si.j2clib.base.http2.code.ContentTypeCode;
import com.neusoft.si.j2clib.base.http2.entity.DownloadGetResponseEntity;
import com.neusoft.si.j2clib.base.http2.inters.DownloadGetAsyncCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SerialDownloadGetTask {
    private static final String TAG = "SerialDownloadGetTask";
    private static final String SAVE_DIR = "SerialDownloadGetTask";

    String serialNum;
    String url;
    Map<String, String> headers;
    DownloadGetAsyncCallback callback;
    OkHttpClient okHttpClient;

    /**
     * Seconds, applied to the connect, write and read timeouts alike.
     */
    private final long DEFAULT_TIMEOUT = 60;    // 超时时间

    public SerialDownloadGetTask(String serialNum, String url, Map<String, String> headers,
                            DownloadGetAsyncCallback callback) {
        this.serialNum = serialNum;
        this.url = url;
        this.headers = headers;
        this.callback = callback;
    }

    /**
     * Builds a fresh client on each call and replaces okHttpClient; headers must be non-null
     * because its entries are iterated.
     */
    public void execute() {
        // OkHttp 配置
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new LocalCookieJar()) // 向请求中加入cookie信息
                .build();
        Request.Builder builder = new Request.Builder().url(url);

        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Request request = builder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as timeouts or an unreachable host carry code "-1",
                // which keeps them apart from real HTTP status codes.
                callback.onResponse(serialNum, genErrorEntity(e.getLocalizedMessage(), "-1"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpStatus = response.code();
                // 根据HTTP状态码，判断是否请求响应失败
                if (httpStatus >= 200 && httpStatus < 300) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    // 储存下载文件的目录
                    final String savePath = isExistDir(SAVE_DIR);
                    Log.w(TAG, "存储下载目录：" + savePath);
                    try {
                        is = response.body().byteStream();
                        response.body().contentLength();
                        // The name is the current time in milliseconds plus a suffix, so two
                        // downloads in the same millisecond with the same type would get the same
                        // path.
                        String fileName = getFileNameFromResponse(response);
                        File file = new File(savePath, fileName);
                        Log.w(TAG, "最终路径：" + file);
                        fos = new FileOutputStream(file);
                        // Copies in 2048-byte chunks until read returns -1. Only len bytes are
                        // written, so a short final chunk, e.g. 500 bytes, leaves the buffer's
                        // stale tail out of the file.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        // 下载完成
                        DownloadGetResponseEntity entity = new DownloadGetResponseEntity();
                        entity.setError(false);
                        entity.setCode(String.valueOf(httpStatus));
                        // The caller receives the saved file's absolute path here, e.g.
                        // .../download/SerialDownloadGetTask/<millis>.download when no suffix
                        // matched.
                        entity.setResourceId(file.getAbsolutePath());
                        callback.onResponse(serialNum, entity);
                    } catch (Exception e) {
                        callback.onResponse(serialNum, genErrorEntity(e.getLocalizedMessage(), "-1"));
                    } finally {
                        // Each stream is closed in its own try, so a failing close of the input
                        // still lets the output stream be closed.
                        if (is != null)
                            try {
                                is.close();
                            } catch (IOException e) {
                                callback.onResponse(serialNum, genErrorEntity(e.getLocalizedMessage(), "-1"));
                            }
                        if (fos != null)
                            try {
                                fos.close();
                            } catch (IOException e) {
                                callback.onResponse(serialNum, genErrorEntity(e.getLocalizedMessage(), "-1"));
                            }
                    }
                } else {
                    // Non-2xx responses report an empty message and the status as the code, e.g.
                    // 404 gives "404".
                    callback.onResponse(serialNum, genErrorEntity("", String.valueOf(httpStatus)));
                }
            }
        });
    }

    /**
     * Looks up the whole Content-Type header string as a map key, so a value with extra parameters
     * matches only if that exact string is a key. A missing header defaults to "", which skips the
     * lookup and falls back to the "download" suffix.
     */
    private String getFileNameFromResponse(Response response) {
        String contentType = response.header("Content-Type", "");
        String suffix = "";
        if (!TextUtils.isEmpty(contentType)
                && ContentTypeCode.getInstance().getMap().containsKey(contentType)) {
            suffix = (String) ContentTypeCode.getInstance().getMap().get(contentType);
        }
        if (TextUtils.isEmpty(suffix)) {
            suffix = "download";
        }
        return System.currentTimeMillis() + "." + suffix;
    }

    /**
     * Error entities set error to true; the code is either "-1" for exceptions or the HTTP status
     * text.
     */
    private DownloadGetResponseEntity genErrorEntity(String errorMsg, String code) {
        DownloadGetResponseEntity entity = new DownloadGetResponseEntity();
        entity.setError(true);
        entity.setErrorMsg(errorMsg);
        entity.setCode(code);
        return entity;
    }

    /**
     * 判断下载目录是否存在，返回其绝对路径
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(
                Environment.getExternalStorageDirectory().getPath() + "/download/", saveDir);
        // mkdirs returns false both when the folder already exists and when it cannot be created;
        // createNewFile is then tried, and the absolute path is returned in every case.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        Log.w(TAG, "下载目录：" + savePath);
        return savePath;
    }
}

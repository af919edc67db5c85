package com.neusoft.gopayyt.base.http;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Image downloader of Universal Image Loader that fetches http(s) images through OkHttp instead of
 * HttpURLConnection; other schemes (file, assets, drawable, content) stay with the base class.
 */
public class OkHttpImageDownloader extends BaseImageDownloader {

    private OkHttpClient client;

    public OkHttpImageDownloader(Context context, OkHttpClient client) {
        super(context);
        this.client = client;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Request request = new Request.Builder().url(imageUri).build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        // A failed or bodiless response is closed before the throw so its connection is released.
        // A good response stays open for the loader to read and close.
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw new IOException("Image request failed: " + response.code() + " " + imageUri);
        }
        // contentLength is -1 when unknown. Values above Integer.MAX_VALUE wrap on the int cast.
        return new ContentLengthInputStream(body.byteStream(), (int) body.contentLength());
    }
}

/*
 * Extends TenWebView so that page requests for scripts, stylesheets and images can be answered
 * from the app's "local" assets folder instead of the network. Each constructor lists that folder
 * into the static resMap, which every instance shares, and genCustomWebviewClient installs the
 * nested client that reads it. When the web engine offers a request for interception, the client
 * checks whether the URL or path contains a bundled file name and, if so, answers with a stream
 * opened from "local/<name>". Otherwise the superclass response is returned unchanged.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.views.TenWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.HashMap;

public class AppTenWebView extends TenWebView {

    /**
     * Maps a lower-case extension, dot included, to the tag getFileType returns; the Lollipop
     * intercept compares tags by row index, so row order decides which content type each extension
     * is served with.
     */
    private static final String[][] MIME_MapTable = {
            //{后缀名，    类型标识}
            {".js", "type1"},
            {".css", "type2"},
            {".png", "type3"},
            {".jpg", "type4"}
    };
    //远程资源中资源的名字 : 本地资源的位置
    static HashMap<String, String> resMap = new HashMap<String, String>();

    public AppTenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor refills the shared static map; key and value are the same bare file
        // name, so building a second view only overwrites identical entries.
        String[] files = getfilesFromAssets(getContext(), "local");
        for (int i = 0; i < files.length; i++) {
            String path = files[i];
            Log.i("文件名字", path);
            resMap.put(path, path);
        }
    }

    public AppTenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String[] files = getfilesFromAssets(getContext(), "local");
        for (int i = 0; i < files.length; i++) {
            String path = files[i];
            Log.i("文件名字", path);
            resMap.put(path, path);
        }
    }

    public AppTenWebView(Context context) {
        super(context);
        String[] files = getfilesFromAssets(getContext(), "local");
        for (int i = 0; i < files.length; i++) {
            String path = files[i];
            Log.i("文件名字", path);
            resMap.put(path, path);

        }
    }

    //根据后缀名获得对应的类型标识。

    public String getFileType(String path) {
        // Returns an empty string for null, empty or extension-less paths and for extensions not
        // in the table; for example "/a/B.JPG" lower-cases to ".jpg" and matches the fourth row.
        String type = "";
        if (path == null || path.equals("")) {
            return type;
        }

        int lastDotIndex = path.lastIndexOf(".");
        if (lastDotIndex < 0) { //不存在
            return type;
        }
        String ex = path.substring(lastDotIndex, path.length()).toLowerCase();
        if (ex == "") {
            return type;
        }

        // The loop does not stop at a match, so if two rows shared an extension the later row
        // would win.
        for (int i = 0; i < MIME_MapTable.length; i++) {
            if (ex.equals(MIME_MapTable[i][0]))
                type = MIME_MapTable[i][1];
        }
        return type;
    }

    //取本地 某个文件夹下的所有文件名字
    public static String[] getfilesFromAssets(Context context, String fileAssetPath) {
        // The AssetManager lists names relative to fileAssetPath, which is why callers prefix
        // "local/" before opening a file.
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(fileAssetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String fileName : files) {
        }
        return files;
    }

    private class AppWebViewClient extends J2CBridgeWebViewClient {
        public AppWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        public AppWebViewClient(Context context, BridgeWebView webView) {
            super(context, webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            com.tencent.smtt.export.external.interfaces.WebResourceResponse webResourceResponse = null;
            if (Build.VERSION.SDK_INT >= 11) {
                // Starts from the superclass response so a URL with no bundled match is handled as
                // before.
                webResourceResponse = super.shouldInterceptRequest(view, url);
                // Every key is checked and a later match overwrites an earlier one, so when two
                // names occur in one URL the result depends on HashMap order; every match is
                // labelled JavaScript whatever its extension.
                for (String key : resMap.keySet()) {
                    //如果网址里有本地资源的名字,那么就把对应的文件返回回去
                    System.out.println("key= " + key + " and value= " + resMap.get(key));
                    // Matching is by substring, so "app.js" also matches "/v/myapp.js?x=1".
                    if (url.contains(resMap.get(key))) {
                        try {
                            webResourceResponse = new WebResourceResponse("application/x-javascript", "UTF-8", context.getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return webResourceResponse;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Only the URL path is used, so host and query string play no part in classifying or
            // matching.
            com.tencent.smtt.export.external.interfaces.WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, request);

            // For example "/static/app.css" yields the second row's tag, so only the stylesheet
            // branch can fire, serving text/css if resMap holds "app.css".
            String isFileRequest = getFileType(request.getUrl().getPath());
            Log.i("xyf", "------" + request.getUrl().getPath() + "-type-----" + isFileRequest);
            //本次请求的URL字符串
            String url = request.getUrl().getPath();

            for (String key : resMap.keySet()) {
                // Paths whose tag matches none of the four rows keep the superclass response.
                if (isFileRequest.equals(MIME_MapTable[0][1])) {
                    //如果网址里有本地资源的名字,那么就把对应的文件返回回去
                    if (url.contains(resMap.get(key))) {
                        try {
                            webResourceResponse = new WebResourceResponse("application/x-javascript", "UTF-8", context.getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (isFileRequest.equals(MIME_MapTable[1][1])) {
                    //如果网址里有本地资源的名字,那么就把对应的文件返回回去
                    if (url.contains(resMap.get(key))) {
                        try {
                            webResourceResponse = new WebResourceResponse("text/css", "UTF-8", context.getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (isFileRequest.equals(MIME_MapTable[2][1])) {
                    //如果网址里有本地资源的名字,那么就把对应的文件返回回去
                    if (url.contains(resMap.get(key))) {
                        try {
                            //获取本地图片
                            webResourceResponse = new WebResourceResponse(MimeTypeMap.getFileExtensionFromUrl(".png"), "utf-8", context.getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (isFileRequest.equals(MIME_MapTable[3][1])) {
                    //如果网址里有本地资源的名字,那么就把对应的文件返回回去
                    if (url.contains(resMap.get(key))) {
                        try {
                            //获取本地图片
                            webResourceResponse = new WebResourceResponse(MimeTypeMap.getFileExtensionFromUrl(".jpg"), "utf-8", context.getAssets().open("local/" + resMap.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return webResourceResponse;
        }
    }

    @Override
    protected J2CBridgeWebViewClient genCustomWebviewClient() {
        // Passes this view's context so the intercept methods can open assets through the client's
        // stored context.
        return new AppWebViewClient(getContext(), this);
    }
}

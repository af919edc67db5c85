/*
 * Hosts a web page in a fragment and answers the page's JavaScript bridge calls with native
 * actions. registerNativeMethod4J2J binds handler names to code that returns a token, opens PDF or
 * web screens, checks login, or relays a network request. Results go back to the page by loading
 * javascript: URLs that call J2J functions. A relayed request goes from the requestNet handler
 * through doCommonRequestNet to a Retrofit POST, and doHandleBackwardBusiSuccess or
 * doHandleBackwardBusiFail wraps the response or failure into three JSON strings. The static
 * mContext is shared by all instances and must be set before any handler or asset lookup runs,
 * either through newInstance or through the four-argument constructor.
 */
package com.neusoft.gopayyt.jtjWeb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.si.base.core.utils.StrUtil;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.jtjWeb.PdfActivity;
import com.neusoft.gopayyt.jtjWeb.adapter.ISRestAdapter;
import com.neusoft.gopayyt.jtjWeb.data.ModifyPhoneDTO;
import com.neusoft.gopayyt.jtjWeb.data.RequestNetInterface;
import com.neusoft.gopayyt.jtjWeb.data.StatusObjDTO;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: [ 常州 ]
 * <p>
 */
public class JTJWebViewFragmentCZ extends BaseSiWebViewFragment {
    private final String TAG="JTJWebViewFragmentCZ";
    /**
     * The page's requestMethod is compared against these with equals, so it must match exactly in
     * upper case.
     */
    private final String REQUEST_POST="POST";
    private final String REQUEST_GET="GET";
    private final String REQUEST_PUT="PUT";
    /**
     * Used as the key of the inner token returned by getSysInnerToken.
     */
    private static final String TOKEN = "token";
    /**
     * Static, so every instance sees the url most recently passed to getDestinationRootUrl.
     */
    private static String localURL = "";
    /**
     * Shared by all instances; each call to newInstance or to the four-argument constructor
     * overwrites it, so the most recently supplied context is used everywhere.
     */
    static Context mContext;
    /**
     * Android fragments need a public no-argument constructor so the framework can recreate them
     * from their arguments Bundle.
     */
    public JTJWebViewFragmentCZ() {
    }

    /**
     * Returns the file names directly under the given asset directory, or null when the listing
     * throws IOException.
     */
    public static String[] getfilesFromAssets(Context mContext, String webUrl) {
        AssetManager asset = mContext.getAssets();
        String[] files = null;
        try {
            files = asset.list(webUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String file_name : files) {
        }
        return files;
    }



    /**
     * Builds the fragment through the no-argument constructor and passes url, title and token in
     * the arguments Bundle under fixed keys. It also stores the context in the static field.
     * Unlike the four-argument constructor, it does not call getDestinationRootUrl.
     */
    public static JTJWebViewFragmentCZ newInstance(Context context, String url, String title, String token) {
        mContext = context;
        JTJWebViewFragmentCZ jtjWebViewFragmentCZ = new JTJWebViewFragmentCZ();
        Bundle param = new Bundle();
        param.putSerializable("INTENT_PARAM_URL", url);
        param.putSerializable("INTENT_PARAM_TITLE", title);
        param.putSerializable("TOKEN", token);
        jtjWebViewFragmentCZ.setArguments(param);
        return jtjWebViewFragmentCZ;
    }
    /**
     * Sets mContext first because getDestinationRootUrl reads it to open the asset manager. The
     * url is then recorded, and the names under the "local" asset folder are loaded into resMap.
     */
    @SuppressLint("ValidFragment")
    public JTJWebViewFragmentCZ(Context context, String url, String title, String token) {
        mContext = context;
        getDestinationRootUrl(url);
    }

    @Override
    protected void registerNativeMethod4J2J() {
        // The parent's handlers are registered first. Any name registered again below takes this
        // class's handler.
        super.registerNativeMethod4J2J();
        setActionBarBackFunctionWeb();
        myWebView.registerHandler("Native.requestGetToken4Changzhou", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {
                // If getToken throws, token stays null and the string concatenation passes the
                // literal text null to the page.
                String token = null;
                try {
                    token = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = "javascript:J2J.onGetTokenSuccessed4Changzhou('" + token + "')";
                myWebView.loadUrl(url);
            }
        });
        myWebView.registerHandler("Native.requestNet", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {
                try {
                    JSONObject requestJson = JSONObject.parseObject(param);
                    // "common" sends the request on to doCommonRequestNet. Any other serialNum is
                    // decoded as a ModifyPhoneDTO and only "pdf" or "topdf" act on it, so other
                    // values do nothing. Every exception in this handler is caught and only
                    // printed.
                    if (requestJson.containsKey("serialNum") && requestJson.getString("serialNum").equals("common")){
                        doCommonRequestNet(requestJson);
                    }else{
                        ModifyPhoneDTO mDto=  JsonUtil.decode(param, ModifyPhoneDTO.class);
                        // The "pdf" case passes both the document url and the API url to
                        // PdfActivity.
                        if (mDto.getSerialNum().equals("pdf")) {
                            Intent intent = new Intent(mContext, PdfActivity.class);
                            intent.putExtra("url", mDto.getRequestUrl());
                            intent.putExtra("requestApiUrl", mDto.getRequestApiUrl());
                            startActivity(intent);
                        }else if(mDto.getSerialNum().equals("topdf")) {
                            Intent intent = new Intent(mContext, PdfActivity.class);
                            intent.putExtra("url", mDto.getRequestUrl());
                            // Instead of an API url, "topdf" passes a type marker to PdfActivity.
                            intent.putExtra("PdfActivity.TYPE", "PdfActivity.TYPE.PUB");
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
        myWebView.registerHandler("Native.registerJ2JReadyCallback", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {
                // The TokenParam is concatenated into the script, so the text the page receives is
                // whatever that object's toString produces.
                myWebView.loadUrl("javascript:J2J.j2jReadyCallback(" + getSysInnerToken() + ")");
            }
        });
        myWebView.registerHandler("Native.onGetTokenSuccessed4Changzhou", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {

            }
        });
        myWebView.registerHandler("Native.requestNetUrl", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {
              com.alibaba.fastjson.JSONObject jo=  com.alibaba.fastjson.JSONObject.parseObject(param);
                // Reads the target address from the "param" field of the page's JSON. The new web
                // screen reuses this fragment's title and gets an empty string as its last
                // argument.
                String url = jo.getString("param");
                try {
                    JTJAppSiWebViewActivity.startJ2CActivity(mContext,url,title,"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        myWebView.registerHandler("Native.requestMedical", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {

            }
        });
        myWebView.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {
                String url = "javascript:J2J.requestISLoginSuccessed(" + "'" + false + "'" + ")";
                myWebView.loadUrl(url);
            }
        });
        myWebView.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String param, CallBackFunction callBackFunction) {
                // A logged-in user gets 'yes' back at once. Otherwise the union login screen
                // starts and the page gets no callback from this call.
                if (LoginModel.hasLogin()) {
                    String url = "javascript:J2J.requestISLoginSuccessed(" + "'" + "yes" + "'" + ")";
                    myWebView.loadUrl(url);
                } else {
                    LoginManager.startUnionLogin(mContext);
                }
            }
        });
    }

    /**
     * Passes an HTTP response back to the page, whatever its status code. The status carries
     * response.code() beside the fixed error message.
     */
    private void doHandleBackwardBusiSuccess(Response<ResponseBody> response)  {
        try {
            StatusObjDTO mStatusObjDTO = new StatusObjDTO();
            mStatusObjDTO.setCode(response.code());
            mStatusObjDTO.setErrormsg("操作失败");
            String headerJsonStr = buildHeaderJsonStr(response.headers());
            String resBodyStr = "{}";
            if (null != response.body()) {
                // The body is read fully into a String, and a null body becomes an empty JSON
                // object. If the text is not a JSON object, parseObject throws, the catch below
                // swallows the error, and the page gets no callback.
                resBodyStr = new String(response.body().bytes());
            }
            com.alibaba.fastjson.JSONObject statusObjWarper = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject resObjWarper = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject headerObjWarper = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject statusObj = com.alibaba.fastjson.JSONObject.parseObject(mStatusObjDTO.toString());
            com.alibaba.fastjson.JSONObject resBodyObj = com.alibaba.fastjson.JSONObject.parseObject(resBodyStr);
            com.alibaba.fastjson.JSONObject headerObj = com.alibaba.fastjson.JSONObject.parseObject(headerJsonStr);

            statusObjWarper.put("statusObject", statusObj);
            resObjWarper.put("responseBody", resBodyObj);
            headerObjWarper.put("responseHeaders", headerObj);
            // Each wrapper is escaped so that it can sit inside a single-quoted JS string. The
            // "','" joins close and reopen the quotes, so the url below becomes
            // onRequestNetSuccessed('{"statusObject":…}','{"responseBody":…}','{"responseHeaders":…}')
            // with three arguments.
            String param = StrUtil.escapeJsString(statusObjWarper.toString()) + "','" + StrUtil.escapeJsString(resObjWarper.toString()) + "','" + StrUtil.escapeJsString(headerObjWarper.toString());
            String url = "javascript:J2J.onRequestNetSuccessed('" + param + "')";
            myWebView.loadUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A transport failure also reaches the page through onRequestNetSuccessed, with status code
     * 999 and empty body and header objects. The throwable itself is not passed on.
     */
    private void doHandleBackwardBusiFail(Throwable t) {
        try {
            StatusObjDTO mStatusObjDTO = new StatusObjDTO();
            mStatusObjDTO.setCode(999);// 我们自己定义的
            mStatusObjDTO.setErrormsg("操作失败");
            String headerJsonStr = "{}";
            String resBodyStr = "{}";
            com.alibaba.fastjson.JSONObject statusObjWarper = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject resObjWarper = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject headerObjWarper = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject statusObj = com.alibaba.fastjson.JSONObject.parseObject(mStatusObjDTO.toString());
            com.alibaba.fastjson.JSONObject resBodyObj = com.alibaba.fastjson.JSONObject.parseObject(resBodyStr);
            com.alibaba.fastjson.JSONObject headerObj = com.alibaba.fastjson.JSONObject.parseObject(headerJsonStr);
            statusObjWarper.put("statusObject", statusObj);
            resObjWarper.put("responseBody", resBodyObj);
            headerObjWarper.put("responseHeaders", headerObj);
            String param = statusObjWarper.toString() + "','" + resObjWarper.toString() + "','" + headerObjWarper.toString();
            String url = "javascript:J2J.onRequestNetSuccessed('" + param + "')";
            myWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用接口
     */
    private void doCommonRequestNet(JSONObject requestJson) {
        try {
            String requestApiUrl = requestJson.getString("requestApiUrl");
            System.out.println("requestApiUrl-------------" + requestApiUrl);
            String urlSuffix = "";
            String urlPrefix = "";
            String[] split = requestApiUrl.split("://");
            for (int i = 0; i < split.length; i++) {
                System.out.println("-------------" + split[i]);
                urlPrefix = split[0];
                urlSuffix = split[1];
            }
            // The adapter is built from the part after the scheme. If create returns null, the
            // method returns without showing a dialog or calling the page back.
            final ISRestAdapter mAdapter = new ISRestAdapter(mContext, urlSuffix,
                    RequestNetInterface.class);
            RequestNetInterface mRequestNetInterfaceDTO = (RequestNetInterface) mAdapter
                    .create();
            if (null == mRequestNetInterfaceDTO) {
                return;
            }
            final String realUrl = urlPrefix + "://" + urlSuffix + requestJson.getString("requestUrl");
            // Only the POST branch sends anything. requestHeaders must be a JSON object string
            // that decodes into a String-to-String map, and requestBody is sent as UTF-8 JSON
            // text.
            if (requestJson.getString("requestMethod").equals(REQUEST_POST)) {
                // The dialog is shown before enqueue and is dismissed in both callbacks before the
                // result is forwarded, so it never stays open after a POST has been sent.
                loadingDialog.show();
                Call<ResponseBody> resultObjCall = mRequestNetInterfaceDTO
                        .requestNetPost(realUrl,
                                JsonUtil.decode(requestJson.getString("requestHeaders"),new TypeReference<HashMap<String, String>>(){}),
                                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),requestJson.getString("requestBody")));
                resultObjCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        doHandleBackwardBusiSuccess(response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        doHandleBackwardBusiFail(t);
                    }
                });
            } else if (requestJson.getString("requestMethod").equals(REQUEST_GET)) {

            } else if (requestJson.getString("requestMethod").equals(REQUEST_PUT)) {

            }
        } catch (Exception e) {
            // Any failure while building or sending the request ends here without a callback to
            // the page. The dialog is closed only if it is showing.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Copies headers into a JSON object in order. When a name repeats, put replaces the earlier
     * value, so only the last value for each name is kept.
     */
    private String buildHeaderJsonStr(Headers headers) {
        int size = headers.size();
        JSONObject j = new JSONObject();
        for (int i = 0; i < size; i++) {
            String key = headers.name(i);
            String value = headers.value(i);
            try {
                j.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return j.toString();
    }

    /**
     * Records url in the static localURL and registers every file name under the "local" assets
     * folder in resMap, with the name as both key and value. The url is returned unchanged. It
     * reads mContext, so a context must already be set.
     */
    public static String getDestinationRootUrl(String url) {
        localURL = url;
        String[] strings = getfilesFromAssets(mContext, "local");
        for (int i =0; i < strings.length; i++){
            String value =strings[i];
            Log.i("文件名字",value);
            resMap.put(value,value);
        }
        return url;
    }


    @Override
    public TokenParam getSysInnerToken() {
        TokenParam mInnerToken = new TokenParam();
        mInnerToken.setTokenKey(TOKEN);
        String token = "";
        mInnerToken.setTokenValue(token);
        return mInnerToken;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public <T> void setData(T data) {

    }
}

/*
 * Hosts a bridged web page and answers its native calls. After the base class registers its
 * handlers, registerNativeMethod4J2C binds named bridge handlers on the shared field myWebView,
 * and every reply goes through that field. Most handlers answer by loading a javascript: URL that
 * calls a J2J function in the page, not through the bridge callback. Native.requestNet with
 * serialNum common is routed by requestMethod to doPost, doGet, doPut or doDelete, which build a
 * Retrofit service through ISRestAdapter and enqueue the call. Both outcomes end in
 * doHandleBackwardBusiSuccess or doHandleBackwardBusiFail, which pass status, body and headers to
 * J2J.onRequestNetSuccessed as three quoted JSON arguments.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.si.base.core.utils.StrUtil;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.jtcweb.data.PersonInfo;
import com.neusoft.gopayyt.jtcweb.data.PersonInfoBase;
import com.neusoft.gopayyt.jtjWeb.PdfActivity;
import com.neusoft.gopayyt.jtjWeb.adapter.ISRestAdapter;
import com.neusoft.gopayyt.jtjWeb.data.ModifyPhoneDTO;
import com.neusoft.gopayyt.jtjWeb.data.RequestNetInterface;
import com.neusoft.gopayyt.jtjWeb.data.StatusObjDTO;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.webview.AppTenWebView;
import com.neusoft.gopayyt.orderscan.ScannerActivity;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopayyt.report.ReportListActivity;
import com.neusoft.gopayyt.siquery.SiQueryActivity;
import com.neusoft.gopayyt.waiting.IntelligentWaitingActivity;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.j2jlib.webview.bean.ParamResult;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppTenView extends TenView {
    /**
     * These are matched against the page's requestMethod with equals, so only these exact
     * upper-case spellings are dispatched; any other value, such as post, sends no request and
     * gets no reply.
     */
    private final String REQUEST_POST = "POST";
    private final String REQUEST_GET = "GET";
    private final String REQUEST_PUT = "PUT";
    private final String REQUEST_DELETE = "DELETE";

    /**
     * Set in registerNativeMethod4J2C before any handler is registered, and used by every handler
     * and response callback to push javascript: calls back into the page.
     */
    TenWebView myWebView;
    /**
     * Created in registerNativeMethod4J2C; within this class it is only dismissed, in the catch of
     * doCommonRequestNet, and only when it is showing.
     */
    DrugLoadingDialog loadingDialog;

    public AppTenView(Context context) {
        super(context);
    }

    public AppTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTenView(Context context,String url,String appId,String title,int titleBackgroundColor,String titleTextColor) {
        super(context,url,appId,title,titleBackgroundColor,titleTextColor);
    }

    @Override
    protected TenWebView genAndInitWebview(LayoutInflater inflater) {
        // The layout's root view must be an AppTenWebView, or this cast throws ClassCastException
        // while the view is built.
        AppTenWebView appTenWebView = (AppTenWebView) inflater.inflate(R.layout.view_appten_webview,null);
        return appTenWebView;
    }

    @Override
    protected void registerNativeMethod4J2C() {
        // Keeps the handlers the base class registers; myWebView is read only after that call
        // returns, and the handlers below are added to the same web view.
        super.registerNativeMethod4J2C();
        myWebView = getTenWebView();
        loadingDialog = DrugLoadingDialog.createProgrssDialog(mContext);
        // Replies by calling J2J.onGetTokenSuccessed4Changzhou with the JSON from getToken inside
        // single quotes. If getToken throws, token stays null and the page receives the text null;
        // the bridge callback function is never used.
        myWebView.registerHandler("Native.requestGetToken4Changzhou", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String token = null;
                try {
                    token = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String finalToken = token;
                String url = "javascript:J2J.onGetTokenSuccessed4Changzhou('"
                        + finalToken + "')";
                myWebView.loadUrl(url);
            }
        });

        /**
         * 调用网厅的能力
         */
        myWebView.registerHandler("Native.requestNetUrl", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // param holds the URL to open. It is handed to
                // JTJAppSiWebViewActivity.startJ2CActivity with this view's titleName, and any
                // exception from the launch is only logged.
                JSONObject jsonObject = JSONObject.parseObject(data);
                String requestUrl = jsonObject.getString("param");
                try {
                    JTJAppSiWebViewActivity.startJ2CActivity
                            (mContext,
                                    requestUrl,
                                    titleName,
                                    "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 调用网厅的能力
         */
        myWebView.registerHandler("Native.requestNet", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // containsKey guards the equals call, so only serialNum common is treated as a
                    // generic HTTP call; every other message is decoded as a ModifyPhoneDTO.
                    if (jsonObject.containsKey("serialNum") && jsonObject.getString("serialNum").equals("common")) {
                        doCommonRequestNet(jsonObject);
                    } else {
                        ModifyPhoneDTO modifyPhoneDTO = JsonUtil.decode(data, ModifyPhoneDTO.class);
                        // pdf passes both the document URL and requestApiUrl to PdfActivity; topdf
                        // passes the URL plus the type extra PdfActivity.TYPE.PUB instead; any
                        // other serialNum does nothing.
                        if (modifyPhoneDTO.getSerialNum().equals("pdf")) {
                            Intent pdfIntent = new Intent(mContext, PdfActivity.class);
                            pdfIntent.putExtra("url", modifyPhoneDTO.getRequestUrl());
                            pdfIntent.putExtra("requestApiUrl", modifyPhoneDTO.getRequestApiUrl());
                            mContext.startActivity(pdfIntent);
                        } else if (modifyPhoneDTO.getSerialNum().equals("topdf")) {
                            Intent pdfIntent = new Intent(mContext, PdfActivity.class);
                            pdfIntent.putExtra("url", modifyPhoneDTO.getRequestUrl());
                            pdfIntent.putExtra("PdfActivity.TYPE", "PdfActivity.TYPE.PUB");
                            mContext.startActivity(pdfIntent);
                        }
                    }
                } catch (Exception e) {
                    // Parse, decode and launch failures are only logged, so the page gets no reply
                    // for a message it cannot use.
                    e.printStackTrace();
                }

            }
        });

        myWebView.registerHandler("Native.registerJ2JReadyCallback", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The TokenParam is concatenated without quotes, so the page evaluates whatever
                // text that object's toString yields as the argument of J2J.j2jReadyCallback.
                String url = "javascript:J2J.j2jReadyCallback("
                        + getSysInnerToken() + ")";
                myWebView.loadUrl(url);
            }
        });

        myWebView.registerHandler("Native.requestMedical", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //处理跳app
                JSONObject jsonObject = JSONObject.parseObject(data);
                // param selects a native screen; an unknown value falls to default and does
                // nothing, and no reply is sent to the page in any case.
                String requestUrl = jsonObject.getString("param");
                switch (requestUrl) {
                    // Hospital registration opens at once with from set to REG; the other screens
                    // except med_zyfw are started inside a LoginAgent handed to LoginManager.run.
                    case "med_xsgh":
                        Intent register = new Intent();
                        register.setClass(mContext, HospitalListActivity.class);
                        register.putExtra("from", "REG");
                        register.putExtra("title",
                                mContext.getString(R.string.register_hospital_title));
                        mContext.startActivity(register);
                        break;
                    case "med_znhz":
                        LoginManager.run(mContext, new LoginAgent() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, IntelligentWaitingActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    case "med_ddgl":
                        LoginManager.run(mContext, new LoginAgent() {
                            @Override
                            public void execute() {
                                Intent order = new Intent();
                                order.setClass(mContext, OrderManagementActivity.class);
                                mContext.startActivity(order);
                            }
                        });
                        break;
                    case "med_bgcx":
                        LoginManager.run(mContext, new LoginAgent() {
                            @Override
                            public void execute() {
                                Intent report = new Intent();
                                report.setClass(mContext, ReportListActivity.class);
                                mContext.startActivity(report);
                            }
                        });
                        break;
                    case "med_ylzhxx":
                        LoginManager.run(mContext, new LoginAgent() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, SiQueryActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    case "med_mzjf":
                        LoginManager.run(mContext, new LoginAgent() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ClinicPaymentListActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    case "med_gysmf":
                        LoginManager.run(mContext, new LoginAgent() {
                            @Override
                            public void execute() {
                                // Uses startActivityForResult with request code 11, so the scan
                                // result goes to the hosting activity's onActivityResult; mContext
                                // must be a JTJAppSiWebViewActivity or the cast throws.
                                Intent in = new Intent();
                                in.setClass(mContext, ScannerActivity.class);
                                ((JTJAppSiWebViewActivity) mContext).startActivityForResult(in, 11);
                            }
                        });
                        break;
                    case "med_zyfw":
                        // This service only shows the not-open toast; nothing is launched.
                        Toast.makeText(mContext,
                                R.string.main_title_not_open,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "med_wdsc":
                        LoginManager.run(mContext, new LoginAgent() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, FavoriteActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        myWebView.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When logged in, the page is told yes through J2J.requestISLoginSuccessed;
                // otherwise the union login is started and nothing is sent to the page from here.
                if (LoginModel.hasLogin()) {
                    myWebView.loadUrl("javascript:J2J.requestISLoginSuccessed('yes')");
                } else {
                    //未登录
                    LoginManager.startUnionLogin(mContext);
                }
            }
        });

        myWebView.registerHandler("Native.setNativeTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // This is the only handler that completes the bridge callback, with null,
                    // after the title is set. A decode failure is swallowed and the callback never
                    // fires.
                    ParamResult paramResult = JsonUtil.decode(data, ParamResult.class);
                    setActionBarTitle(paramResult.getParam());
                    function.onCallBack(null);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds the argument for J2J.j2jReadyCallback: key token, with the value of the local
     * access_token; it reads nothing from the logged-in session.
     */
    public TokenParam getSysInnerToken() {
        TokenParam tokenParam = new TokenParam();
        String access_token = "";
        String tokenKey = "token";
        tokenParam.setTokenKey(tokenKey);
        tokenParam.setTokenValue(access_token);
        return tokenParam;
    }

    /**
     * Serialises the session for the Changzhou token reply. The user's PersonInfo is reshaped,
     * then wrapped in a PersonInfoBase together with the stored access token and encoded as JSON.
     */
    public String getToken() throws Exception{
        PersonInfo personInfo = LoginModel.Instance(mContext).transferUserToPersonInfo();
        // With no logged-in user, personInfo stays null and is encoded as such. readLoginAuthDTO
        // must still return an object, or getToken throws.
        if (personInfo != null) {
            personInfo.setToken_type("bearer");

            PersonInfo.AssociatedPerson person = null;

            List<PersonInfo.AssociatedPerson> aperlist = new ArrayList<>();
            // Keeps at most the first associated person and replaces the list with it, so a user
            // with three associated persons is sent with one.
            if(personInfo.getAssociatedPersons() != null&&personInfo.getAssociatedPersons().size() >0){
                person = personInfo.getAssociatedPersons().get(0);
                aperlist.add(person);
            }

            personInfo.setAssociatedPersons(aperlist);

            //生成family数据
            List<PersonInfo.FamilyExpand> familylist = new ArrayList<>();
            PersonInfo.FamilyExpand family = new PersonInfo.FamilyExpand();
            // The single family entry takes aid and personNo from that first person when there is
            // one, the ID card number from the login account and the auth level from
            // readGFUserLevel.
            family.setAid(person!=null?String.valueOf(person.getId()):"");
            family.setIdCardNo(LoginModel.getLoginAccount());
            family.setPersonNo(person!=null?person.getPersonNumber():"");
            family.setAuthLevel(LoginModel.readGFUserLevel().toString());
            familylist.add(family);

            personInfo.setFamilyexpand(familylist);

        }

        String access_token = LoginModel.readLoginAuthDTO().getToken();

        PersonInfoBase personInfoBase = new PersonInfoBase();
        personInfoBase.setToken(access_token);
        personInfoBase.setPersonInfo(personInfo);
        return JsonUtil.encode(personInfoBase).toString();
    }

    private void doCommonRequestNet(JSONObject jsonObject) {
        try {
            // A missing requestMethod makes getString return null and equals throw. The catch then
            // only closes the loading dialog if it is showing, so the page receives no reply.
            if (jsonObject.getString("requestMethod").equals(REQUEST_POST)) {
                doPost(jsonObject);
            } else if (jsonObject.getString("requestMethod").equals(REQUEST_GET)) {
                doGet(jsonObject);
            } else if (jsonObject.getString("requestMethod").equals(REQUEST_PUT)) {
                doPut(jsonObject);
            } else if (jsonObject.getString("requestMethod").equals(REQUEST_DELETE)) {
                doDelete(jsonObject);
            }
        } catch (Exception e) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    private void doPost(JSONObject jsonObject) {
        try {
            String requestApiUrl = jsonObject.getString("requestApiUrl");
            System.out.println("requestApiUrl-------------" + requestApiUrl);
            // Splits the base at ://, so scheme https with remainder h:8443/a gives protocol https
            // and apiUrl h:8443/a. Without :// there is no second element; indexing it throws, the
            // catch below only logs, and the page gets no reply.
            String[] apiUrl_split = requestApiUrl.split("://");
            String apiUrl = "";
            String protocol = "";
            for (int i = 0; i < apiUrl_split.length; i++) {
                System.out.println("-------------" + apiUrl_split[i]);
                protocol = apiUrl_split[0];
                apiUrl = apiUrl_split[1];
            }
            ISRestAdapter<RequestNetInterface> restAdapter = new ISRestAdapter<>(mContext, apiUrl, RequestNetInterface.class);
            RequestNetInterface mModel_requestNet = restAdapter.create();
            // A null service from create() ends the call with no request sent and no reply to the
            // page.
            if (mModel_requestNet == null) {
                return;
            }
            // requestHeaders is decoded into a String-to-String map; requestBody is sent unchanged
            // with the application/json UTF-8 media type.
            Call<ResponseBody> call = mModel_requestNet.requestNetPost(protocol + "://" + apiUrl + jsonObject.getString("requestUrl"),
                    JsonUtil.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() { /*空实现*/ }),
                    RequestBody.create
                            (MediaType.parse("application/json; charset=utf-8"),
                                    jsonObject.getString("requestBody")));

            // Retrofit runs the call asynchronously. Any HTTP response, including error statuses,
            // reaches the success handler; only transport failures reach the fail handler.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    doHandleBackwardBusiSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    doHandleBackwardBusiFail(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doGet(JSONObject jsonObject) {
        try {

            // Unlike POST, PUT and DELETE, GET builds the full URL first and derives the adapter
            // base from it as host:port through castAPIUrl.
            String url = jsonObject.getString("requestApiUrl") + jsonObject.getString("requestUrl");
            // A malformed URL makes castAPIUrl throw MalformedURLException, which the catch below
            // logs, so no request is sent.
            String apiUrl = castAPIUrl(url);
            ISRestAdapter<RequestNetInterface> restAdapter = new ISRestAdapter<>(mContext, apiUrl, RequestNetInterface.class);
            RequestNetInterface mModel_requestNet = restAdapter.create();
            if (mModel_requestNet == null) {
                return;
            }
            Call<ResponseBody> call = mModel_requestNet.requestNetGet(url,
                    JsonUtil.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() { /*空实现*/ }));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    doHandleBackwardBusiSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    doHandleBackwardBusiFail(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDelete(JSONObject jsonObject) {
        try {
            // Same base split as doPost; DELETE sends only the decoded headers and no body.
            String requestApiUrl = jsonObject.getString("requestApiUrl");
            System.out.println("requestApiUrl-------------" + requestApiUrl);
            String[] apiUrl_split = requestApiUrl.split("://");
            String apiUrl = "";
            String protocol = "";
            for (int i = 0; i < apiUrl_split.length; i++) {
                System.out.println("-------------" + apiUrl_split[i]);
                protocol = apiUrl_split[0];
                apiUrl = apiUrl_split[1];
            }
            ISRestAdapter<RequestNetInterface> restAdapter = new ISRestAdapter<>(mContext, apiUrl, RequestNetInterface.class);
            RequestNetInterface mModel_requestNet = restAdapter.create();
            if (mModel_requestNet == null) {
                return;
            }

            Call<ResponseBody> call = mModel_requestNet.requestNetDelete(protocol + "://" + apiUrl + jsonObject.getString("requestUrl"),
                    JsonUtil.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() { /*空实现*/ }));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    doHandleBackwardBusiSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    doHandleBackwardBusiFail(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doPut(JSONObject jsonObject) {
        try {
            // Same as doPost, but calls requestNetPut; the body is sent with the same JSON media
            // type.
            String requestApiUrl = jsonObject.getString("requestApiUrl");
            System.out.println("requestApiUrl-------------" + requestApiUrl);
            String[] apiUrl_split = requestApiUrl.split("://");
            String apiUrl = "";
            String protocol = "";
            for (int i = 0; i < apiUrl_split.length; i++) {
                System.out.println("-------------" + apiUrl_split[i]);
                protocol = apiUrl_split[0];
                apiUrl = apiUrl_split[1];
            }
            ISRestAdapter<RequestNetInterface> restAdapter = new ISRestAdapter<>(mContext, apiUrl, RequestNetInterface.class);
            RequestNetInterface mModel_requestNet = restAdapter.create();
            if (mModel_requestNet == null) {
                return;
            }

            Call<ResponseBody> call = mModel_requestNet.requestNetPut(protocol + "://" + apiUrl + jsonObject.getString("requestUrl"),
                    JsonUtil.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() { /*空实现*/ }),
                    RequestBody.create
                            (MediaType.parse("application/json; charset=utf-8"),
                                    jsonObject.getString("requestBody")));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    doHandleBackwardBusiSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    doHandleBackwardBusiFail(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 由url得到 host:port
     */
    private String castAPIUrl(String url) throws MalformedURLException {
        // Keeps only host and port and drops scheme and path. A URL with host h and no explicit
        // port has getPort() equal to -1, so https gives h:443 and http gives h:80; an explicit
        // port such as 8080 is kept.
        URL uri = new URL(url);
        String scheme = uri.getProtocol();
        String host = uri.getHost();
        int port = uri.getPort();
        String apiUrl = host + ":" + (port != -1 ? port : uri.getDefaultPort());
        return apiUrl;
    }

    /**
     * headers网络请求的header数据
     *
     * @return
     */
    private String buildHeaderJsonStr(Headers headers) {
        // Headers are written in order into one JSON object, so a repeated header name keeps only
        // its last value; a response with no headers gives {}.
        JSONObject headerJson = new JSONObject();
        int len = headers.size();
        for (int i = 0; i < len; i++) {
            try {
                headerJson.put(headers.name(i), headers.value(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return headerJson.toString();
    }

    private void doHandleBackwardBusiSuccess(Response<ResponseBody> response) {
        try {

            // The status code is the HTTP code, while errormsg is always the same fixed failure
            // text, so the page must judge success from the code.
            StatusObjDTO statusDTO = new StatusObjDTO();
            statusDTO.setCode(response.code());
            statusDTO.setErrormsg("操作失败");

            String headStr = buildHeaderJsonStr(response.headers());
            String bodyStr = "{}";
            Object result;
            // Body text comes from the success body, else the error body, else {}. Each body is
            // read once here, because an OkHttp body can be consumed only a single time.
            if (response.body() != null) {
                result = new String(response.body().bytes());
                bodyStr = result.toString();
            } else if (response.errorBody() != null) {

                result = response.errorBody().string();
                bodyStr = result.toString();
            } else {

                bodyStr = "{}";
                result = bodyStr;
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            JSONObject jsonObject3 = new JSONObject();
            JSONObject jsonStatusDTO = JSONObject.parseObject(statusDTO.toString());
            Object jsonBody = result;
            JSONObject jsonHeader = null;
            // The body is handed back as a JSON object when it parses as one, else as an array,
            // else as the raw string, so a reply of [1,2] arrives as an array and plain text stays
            // text.
            try {
                jsonBody = JSONObject.parseObject(bodyStr);
            } catch (Exception e) {
                try {
                    jsonBody = JSONArray.parseArray(bodyStr);
                } catch (Exception e2) {
                    // 既不是JSON对象也不是数组，按原字符串返回
                }

            }
            jsonHeader = JSONObject.parseObject(headStr);
            jsonObject.put("statusObject", jsonStatusDTO);
            jsonObject2.put("responseBody", jsonBody);
            jsonObject3.put("responseHeaders", jsonHeader);
            // Each part is escaped for a JS string and the parts are joined by ',' so the final
            // call reads J2J.onRequestNetSuccessed('status','body','headers') with three separate
            // arguments.
            result = StrUtil.escapeJsString(jsonObject.toString()) + "','" + StrUtil.escapeJsString(jsonObject2.toString()) + "','" + StrUtil.escapeJsString(jsonObject3.toString());

            String finalResult = result.toString();

            String url = "javascript:J2J.onRequestNetSuccessed(" +
                    "'" + finalResult + "')";
            myWebView.loadUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a transport failure through the same J2J.onRequestNetSuccessed call as a response.
     * It sends code 999, the fixed failure text and empty body and header objects, so the page can
     * tell failures apart only by the code.
     */
    private void doHandleBackwardBusiFail(Throwable t) {
        try {

            StatusObjDTO statusDTO = new StatusObjDTO();
            statusDTO.setCode(999);
            statusDTO.setErrormsg("操作失败");

            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            JSONObject jsonObject3 = new JSONObject();
            JSONObject jsonStatusDTO = JSONObject.parseObject(statusDTO.toString());
            JSONObject jsonBody = JSONObject.parseObject("{}");
            JSONObject jsonHeader = JSONObject.parseObject("{}");

            jsonObject.put("statusObject", jsonStatusDTO);
            jsonObject2.put("responseBody", jsonBody);
            jsonObject3.put("responseHeaders", jsonHeader);

            // Joined with ',' in the same three-argument shape as the success path, but without
            // escapeJsString.
            Object result = jsonObject.toString() + "','" + jsonObject2.toString() + "','" + jsonObject3.toString();

            String finalResult = result.toString();

            String url = "javascript:J2J.onRequestNetSuccessed(" +
                    "'" + finalResult + "')";
            myWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

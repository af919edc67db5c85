/*
 * Exchanges the authorization code passed in the launching intent for a login result, then opens
 * the web content once a person is settled. doPost sends the code as a form POST and decodes the
 * reply into personInfo and a token, both kept in fxhPersonInfo and published through the static
 * mPersonInfo. With no associated persons it falls back to the base handleTenview. With exactly
 * one it builds the root TenView itself. With several it calls getList with the bearer token,
 * shows a selection dialog through showList, and checkPersonID builds the root view for the chosen
 * entry. A 401 or other non-200 reply, or a transport failure, shows a toast and finishes the
 * activity.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.util.JsonUtil;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.inters.J2CContainerInterface;
import com.neusoft.si.j2clib.webview.inters.RequestNetInterface;
import com.neusoft.si.j2clib.webview.persons.PersonAdapter;
import com.neusoft.si.j2clib.webview.persons.PersonSf;
import com.neusoft.si.j2clib.webview.views.TenView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SimpleSiWebView4YunActivity extends TenBaseSiWebViewActivity {
    private final String TAG = "SimpleSiWebView4YunActivity";
    private PopupWindow window;
    /**
     * Login identity decoded in doPost; checkPersonID later replaces its associated-person list
     * with the single chosen entry, so it must be set before the dialog is used.
     */
    private PersonInfo personInfo;
    /**
     * Seconds, used for each of the connect, write and read timeouts of both HTTP clients.
     */
    private long DEFAULT_TIMEOUT = 60;
    /**
     * Static, so it outlives this activity instance; it is assigned in every successful 200 branch
     * of doPost before any root view is created.
     */
    public static FxhPersonInfo mPersonInfo;
    /**
     * Holds the access token read by getList for its Authorization header, so getList must run
     * only after doPost's 200 branch has filled it.
     */
    private FxhPersonInfo fxhPersonInfo;

    private String CODE = "";
    private AlertDialog alertDialog1;
    /**
     * Person selection dialog; kept as a field so checkPersonID can dismiss it after a pick and
     * onDestroy can dismiss it if it is still open.
     */
    private Dialog selDialog;
    /**
     * Raw associated persons from the login reply; checkPersonID matches dialog rows against these
     * ids, so it is set before getList is called.
     */
    private List<AssociatedPersonsa> mPerList;

    /**
     * Launches this activity with the page URL, title, title-visibility flag and the authorization
     * code that doPost exchanges.
     */
    public static void startJ2CActivity(Context context, String url, String title, Boolean hiddenTitle, String code) {
        Intent intentMain = new Intent();
        intentMain.setClass(context, SimpleSiWebView4YunActivity.class);
        intentMain.putExtra("INTENT_PARAM_URL", url);
        intentMain.putExtra("INTENT_PARAM_CODE", code);
        intentMain.putExtra("INTENT_PARAM_TITLE", title);
        intentMain.putExtra("INTENT_PARAM_HIDDEN_TITLE", hiddenTitle);
        context.startActivity(intentMain);
    }

    /**
     * Same as the overload above, but also passes a color under INTENT_PARAM_COLOR for the base
     * activity to read.
     */
    public static void startJ2CActivity(Context context, String url, String title, Boolean hiddenTitle, String code, int color) {
        Intent intentMain = new Intent();
        intentMain.setClass(context, SimpleSiWebView4YunActivity.class);
        intentMain.putExtra("INTENT_PARAM_URL", url);
        intentMain.putExtra("INTENT_PARAM_CODE", code);
        intentMain.putExtra("INTENT_PARAM_TITLE", title);
        intentMain.putExtra("INTENT_PARAM_HIDDEN_TITLE", hiddenTitle);
        intentMain.putExtra("INTENT_PARAM_COLOR", color);
        context.startActivity(intentMain);
    }

    /**
     * Replaces the base behavior so nothing is displayed until the login exchange in doPost has
     * finished; the base version is called later only when there are no associated persons.
     */
    @Override
    public void handleTenview() {
        doPost();
    }

    private void doPost() {
        //获取授权码
        CODE = getIntent().getStringExtra("INTENT_PARAM_CODE");
        try {
            HashMap<String, String> headers = new HashMap<>();
            String mediaType = "application/x-www-form-urlencoded; charset=utf-8";
            // Single-field form body; for a code of abc the body sent is code=abc.
            String requestStr = "code=" + CODE;
            // Asks the server for an uncompressed response body.
            headers.put("Accept-Encoding", "identity");
            RequestBody body = RequestBody.create(MediaType.parse(mediaType), requestStr);
            // Built on each call; TLS socket factory, trust manager and hostname verifier all come
            // from SSLSocketFactoryUtils.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//设置读取超时时间
                    .sslSocketFactory(SSLSocketFactoryUtils.createSSLSocketFactory(), SSLSocketFactoryUtils.createTrustAllManager())
                    .hostnameVerifier(new SSLSocketFactoryUtils.TrustAllHostnameVerifier())
                    .build();

            // The base URL comes from a string resource, and the request path below is resolved
            // against it.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.core_http_url_yun))
                    .client(okHttpClient)
                    .build();

            RequestNetInterface requestNetInterface = retrofit.create(RequestNetInterface.class);
            Call<ResponseBody> call = requestNetInterface.requestNetPost("/uaa/api/third/login", headers, body);
            // Asynchronous; with Retrofit on Android the callbacks run on the main thread, which
            // the toasts and view changes inside depend on.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "response 为空", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    // An expired login ends the activity, since no token can be obtained.
                    if (response.code() == 401) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "登录过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.code() == 200) {
                        fxhPersonInfo = new FxhPersonInfo();
                        try {
                            //从返回的response中获取到内容即对应的json数据
                            String result = response.body().string();

                            // Decodes the body with fastjson into PersonReceive; a malformed body
                            // throws and lands in the catch below, which finishes the activity.
                            final PersonReceive receive = JsonUtil.decode(result, PersonReceive.class);
                            personInfo = new PersonInfo();
                            personInfo.setName(receive.getName());
                            personInfo.setMobile(receive.getMobile());
                            personInfo.setIdNumber(receive.getIdNumber());
                            // Stored before branching because the several-persons path reads this
                            // token in getList.
                            fxhPersonInfo.setToken(receive.getAccessToken());

                            if ((receive.getAssociatedPersons() != null) && (receive.getAssociatedPersons().size() > 0)) {
                                // The branch is chosen by the number of associated persons: 0 or a
                                // null list goes to the else below, 1 opens the page directly, and
                                // 2 or more asks the user to pick one.
                                if (receive.getAssociatedPersons().size() == 1) {
                                    // The single entry is copied field by field from the
                                    // AssociatedPersonsa type into AssociatedPersons, the type
                                    // PersonInfo holds.
                                    AssociatedPersonsa associatedPersonsa = receive.getAssociatedPersons().get(0);
                                    AssociatedPersons associatedPersons = new AssociatedPersons();
                                    associatedPersons.setId(associatedPersonsa.getId());
                                    associatedPersons.setName(associatedPersonsa.getName());
                                    associatedPersons.setPersonNumber(associatedPersonsa.getPersonNumber());
                                    List<AssociatedPersons> mlist = new ArrayList<>();
                                    mlist.add(associatedPersons);
                                    personInfo.setAssociatedPersons(mlist);
                                    fxhPersonInfo.setPersonInfo(personInfo);
                                    mPersonInfo = fxhPersonInfo;

                                    // Call parameters for the root view, identical to those built
                                    // in checkPersonID; the key oepntype is kept as written
                                    // because genTenView receives this object.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", URL);
                                    jsonObject.put("id", "root");
                                    jsonObject.put("param", "");
                                    jsonObject.put("oepntype", 0);
                                    jsonObject.put("titleName", TITLE);
                                    jsonObject.put("hiddenTitle", HIDDEN_TITLE);
                                    // Creates the root YbbTenView, pushes it on the base view
                                    // stack, then displays the top of the stack, which is that
                                    // view.
                                    SimpleSiWebView4YunActivity.this.addTenToStack(SimpleSiWebView4YunActivity.this.genTenView(SimpleSiWebView4YunActivity.this, SimpleSiWebView4YunActivity.this, jsonObject));
                                    SimpleSiWebView4YunActivity.this.disPlayTenView(SimpleSiWebView4YunActivity.this.peekTenFromStack());

                                    // tenViewNow is expected to refer to the view just displayed;
                                    // its timers and resume state are started here because the
                                    // activity's own resume has already passed by the time this
                                    // async callback runs.
                                    SimpleSiWebView4YunActivity.this.tenViewNow.tenResumeTimers();
                                    SimpleSiWebView4YunActivity.this.tenViewNow.tenOnResume();
                                } else {
                                    fxhPersonInfo.setPersonInfo(personInfo);
                                    mPersonInfo = fxhPersonInfo;

                                    // Keeps the raw list so the dialog's pick can be matched by
                                    // id, then fetches the display list for this id number.
                                    mPerList = receive.getAssociatedPersons();
                                    getList(receive.getIdNumber());
                                }

                            } else {
                                //返回联合用户信息为空
                                //数据填充为空
                                personInfo.setAssociatedPersons(null);
                                fxhPersonInfo.setPersonInfo(personInfo);
                                mPersonInfo = fxhPersonInfo;
                                // With no associated persons, the base handleTenview opens the
                                // page; the two calls after it rely on it having set tenViewNow.
                                SimpleSiWebView4YunActivity.super.handleTenview();
                                SimpleSiWebView4YunActivity.this.tenViewNow.tenResumeTimers();
                                SimpleSiWebView4YunActivity.this.tenViewNow.tenOnResume();
                            }

                        } catch (Exception e) {
                            // Covers body reading, decoding and view setup errors; the message is
                            // shown and the activity closes.
                            Toast.makeText(SimpleSiWebView4YunActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            finish();
                        }
                    } else {
                        // Any other status, for example 500, is shown as the bare number before
                        // finishing.
                        Toast.makeText(SimpleSiWebView4YunActivity.this, response.code() + "", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(SimpleSiWebView4YunActivity.this, "前置请求失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SimpleSiWebView4YunActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected TenView genTenView(J2CContainerInterface mContext, Context context, JSONObject callParams) {
        // Every view this activity creates, both through this class and through the base class's
        // calls to genTenView, is a YbbTenView sized to fill its FrameLayout parent.
        YbbTenView tenView = new YbbTenView(mContext, context, callParams);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tenView.setLayoutParams(fl);
        return tenView;
    }

    /**
     * Shows the rows returned by getList in a dialog; tapping a row hands its position to
     * checkPersonID.
     */
    public void showList(final List<PersonSf> dto) {
        //弹框加载布局
        View view = LayoutInflater.from(this).inflate(R.layout.j2clib_list_person_identity, null, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkPersonID(dto, position);
            }
        });
        list.setAdapter(new PersonAdapter(dto, this));

        selDialog = new Dialog(this);
        selDialog.setContentView(view);
        // Cancelling with back or a tap outside finishes the activity, because no page can open
        // without a chosen person.
        selDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        selDialog.show();
    }

    /**
     * Looks up the tapped row's id in mPerList; on a match it stores that one person in
     * personInfo, closes the dialog and builds and shows the root view exactly as the one-person
     * branch of doPost does.
     */
    private void checkPersonID(List<PersonSf> dto, int position) {
        for (int i = 0; i < mPerList.size(); i++) {
            // Compares by id with equals, so a null id in mPerList would throw here; a row with no
            // match in mPerList leaves the dialog open.
            if (mPerList.get(i).getId().equals(dto.get(position).getId())) {
                AssociatedPersonsa associatedPersonsa = mPerList.get(i);
                AssociatedPersons associatedPersons = new AssociatedPersons();
                associatedPersons.setId(associatedPersonsa.getId());
                associatedPersons.setName(associatedPersonsa.getName());
                associatedPersons.setPersonNumber(associatedPersonsa.getPersonNumber());
                List<AssociatedPersons> mList = new ArrayList<>();
                mList.add(associatedPersons);
                personInfo.setAssociatedPersons(mList);
                selDialog.dismiss();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", URL);
                jsonObject.put("id", "root");
                jsonObject.put("param", "");
                jsonObject.put("oepntype", 0);
                jsonObject.put("titleName", TITLE);
                jsonObject.put("hiddenTitle", HIDDEN_TITLE);
                SimpleSiWebView4YunActivity.this.addTenToStack(SimpleSiWebView4YunActivity.this.genTenView(SimpleSiWebView4YunActivity.this, SimpleSiWebView4YunActivity.this, jsonObject));
                SimpleSiWebView4YunActivity.this.disPlayTenView(SimpleSiWebView4YunActivity.this.peekTenFromStack());

                SimpleSiWebView4YunActivity.this.tenViewNow.tenResumeTimers();
                SimpleSiWebView4YunActivity.this.tenViewNow.tenOnResume();
            }
        }

    }

    /**
     * Second request, made only for several associated persons: a GET with the bearer token that
     * returns the list shown in the selection dialog.
     */
    private void getList(String idNumber) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> parameters = new HashMap<>();
            headers.put("Accept-Encoding", "identity");
            // For a token abc the header value is bearer abc.
            headers.put("Authorization", "bearer " + fxhPersonInfo.getToken());
            // Passed as query parameters together with the person's id number.
            parameters.put("applySrc", "2");
            parameters.put("idNumber", idNumber);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//设置读取超时时间
                    .sslSocketFactory(SSLSocketFactoryUtils.createSSLSocketFactory(), SSLSocketFactoryUtils.createTrustAllManager())
                    .hostnameVerifier(new SSLSocketFactoryUtils.TrustAllHostnameVerifier())
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.core_http_url_yun))
                    .client(okHttpClient)
                    .build();

            RequestNetInterface requestNetInterface = retrofit.create(RequestNetInterface.class);
            Call<ResponseBody> call = requestNetInterface.requestNetGet("/mobile/ehrss-si-person/api/homepage/person/baseInfo/forMultiple", headers, parameters);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "response 为空", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    if (response.code() == 401) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "登录过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.code() == 200) {
                        try {
                            String result = response.body().string();
                            // Expects the body to be a JSON array of PersonSf objects; it is
                            // copied into a new ArrayList before being shown.
                            List<PersonSf> mlist = new ArrayList<>(JSONArray.parseArray(result, PersonSf.class));
                            showList(mlist);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // As in doPost, any status other than 200 or 401 is shown as a number and
                        // the activity finishes.
                        Toast.makeText(SimpleSiWebView4YunActivity.this, response.code() + "", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(SimpleSiWebView4YunActivity.this, "前置请求失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SimpleSiWebView4YunActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it was ever created, so it does not outlive the activity's
        // window.
        if (null != selDialog)
            selDialog.dismiss();
    }
}

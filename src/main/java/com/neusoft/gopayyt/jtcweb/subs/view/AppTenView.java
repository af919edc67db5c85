/*
 * Web content view that swaps in the app's own web view layout and registers three JavaScript
 * bridge handlers that the loaded page can call. Each handler answers by loading a javascript: URL
 * that invokes a J2C callback in the page, rather than through the callback function it is given.
 * The token handler serialises the login token and a trimmed person record to JSON. The liveness
 * handler asks for camera and storage permission, runs face capture and returns the result as
 * base64. Every constructor stores context because the handlers and face capture use it.
 */
package com.neusoft.gopayyt.jtcweb.subs.view;

import android.Manifest;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyy.jsbridge.HyyBridgeHandler;
import com.hyy.jsbridge.HyyCallBackFunction;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.baiduface.manager.BdFaceAgent;
import com.neusoft.gopayyt.baiduface.manager.BdFaceManager;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.jtcweb.data.PersonInfo;
import com.neusoft.gopayyt.jtcweb.data.PersonInfoBase;
import com.neusoft.gopayyt.jtcweb.subs.webview.AppTenWebView;
import com.neusoft.gopayyt.payment.icbc.Icbc2PayJ2CAgent;
import com.neusoft.ncp.j2c.android.permission.Action;
import com.neusoft.ncp.j2c.android.permission.AndPermission;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.j2clib.webview.inters.J2CContainerInterface;
import com.neusoft.si.j2clib.webview.views.TenView;
import com.neusoft.si.j2clib.webview.views.TenWebView;

import java.util.ArrayList;
import java.util.List;

public class AppTenView extends TenView {
    Context context;
    TenWebView myWebView;
    private DrugLoadingDialog loadingDialog;
    private Icbc2PayJ2CAgent icbcPayAgent;

    public AppTenView(J2CContainerInterface jcci, Context context, JSONObject jsonObject) {
        super(jcci, context, jsonObject);
        this.context = context;
    }

    public AppTenView(Context context) {
        super(context);
        this.context = context;
    }

    public AppTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected TenWebView genAndInitWebview(LayoutInflater layoutInflater) {
        // The cast requires the root of the app_ten_webview layout to be an AppTenWebView;
        // otherwise it throws ClassCastException.
        AppTenWebView aj2CWebView = (AppTenWebView) layoutInflater.inflate(R.layout.app_ten_webview, null);
        return aj2CWebView;
    }

    @Override
    protected void registerNativeMethod4J2C() {
        // The base registrations run first. myWebView is assigned before any handler is created,
        // and every handler below answers through it.
        super.registerNativeMethod4J2C();
        myWebView = getTenWebView();

        //获取登录token
        myWebView.registerHandler("Native.requestGetToken4Nanning", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // If getToken throws, the stack trace is printed and the page receives the literal
                // text null, since concatenating a null String yields "null".
                String token = null;
                try {
                    token = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The token JSON is passed to the page callback as a single-quoted string literal.
                String url = "javascript:J2C.onGetTokenSuccessed4NanNing('" + token + "')";
                myWebView.loadUrl(url);
            }
        });

        //获取登录状态
        myWebView.registerHandler("Native.requestISLogin", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // Replies yes on every call without reading any login state.
                String url = "javascript:J2C.requestISLoginSuccessed('" + "yes" + "')";
                myWebView.loadUrl(url);
            }
        });

        //活体检测
        myWebView.registerHandler("Native.requestSurvival", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // Face capture starts only from the granted callback. A denial shows a toast and
                // sends the page no reply.
                AndPermission.with(context).runtime()
                        .permission(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                startFaceDetectNew();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Toast.makeText(context, "请开启相应权限", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .start();

            }
        });
    }


    /**
     * BdFaceManager is initialised before every capture. On success the result is stored under the
     * key base64, so the page receives a quoted string such as '{"base64":"..."}'. onFail and
     * onCancel only defer to the base agent and send nothing to the page.
     */
    private void startFaceDetectNew() {
        BdFaceManager.init(context);
        BdFaceManager.faceRun(context, new BdFaceAgent() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject newOb = new JSONObject();
                newOb.put("base64", result);
                String encodeJson ="'" + newOb.toJSONString() + "'";
                String url = "javascript:J2C.onrequestSurvivalSuccessed(" + encodeJson + ")";
                myWebView.loadUrl(url);

            }

            @Override
            public void onFail(String code) {
                super.onFail(code);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        });
    }

    /**
     * Builds the JSON handed to the page: the token from the stored login auth data, plus the
     * person record from the login model, which may be null. The associated-person list is cut to
     * at most its first entry. One family entry is added holding that entry's id and number, or
     * empty strings if there is none, with the login account as id card number and the user level
     * as text. For example, three associated persons leave only the first, and its id 12 becomes
     * aid "12".
     */
    public String getToken() throws Exception {
        PersonInfo personInfo = LoginModel.Instance(context).transferUserToPersonInfo();
        if (personInfo != null) {
            personInfo.setToken_type("bearer");
            List<PersonInfo.AssociatedPerson> associatedPersons = new ArrayList<>();
            PersonInfo.AssociatedPerson associatedPerson = null;
            if (personInfo.getAssociatedPersons() != null && personInfo.getAssociatedPersons().size() > 0) {
                associatedPerson = personInfo.getAssociatedPersons().get(0);
                associatedPersons.add(associatedPerson);
            }
            personInfo.setAssociatedPersons(associatedPersons);
            List<PersonInfo.FamilyExpand> familyExpands = new ArrayList<>();
            PersonInfo.FamilyExpand familyExpand = new PersonInfo.FamilyExpand();
            familyExpand.setAid(associatedPerson != null ? String.valueOf(associatedPerson.getId()) : "");
            familyExpand.setIdCardNo(LoginModel.getLoginAccount());
            familyExpand.setPersonNo(associatedPerson != null ? associatedPerson.getPersonNumber() : "");
            familyExpand.setAuthLevel(LoginModel.readGFUserLevel().toString());
            familyExpands.add(familyExpand);
            personInfo.setFamilyexpand(familyExpands);
        }

        String tokenid = LoginModel.readLoginAuthDTO().getToken();

        PersonInfoBase personInfoBase = new PersonInfoBase();
        personInfoBase.setToken(tokenid);
        personInfoBase.setPersonInfo(personInfo);
        return JsonUtil.encode(personInfoBase).toString();
    }
}

/*
 * Hosts web pages in an activity built from TenView panels and passes native events back into the
 * page. Static launchers put the URL, title and id into intent extras using the base class's keys,
 * and can append the user's token and insurance identity as a query string. Title bar taps reach
 * the page by loading a javascript: URL that calls J2J.onTitleBarFunctionInvoked with a JSON
 * argument, sent to tenViewNow, the panel currently held by the base class. A scan result returned
 * under request code 11 goes either to YtjLoginActivity or to a server lookup that opens
 * OrderScanActivity.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.views.AppTenView;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.views.RootTenView;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.views.TenView;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;
import com.neusoft.gopayyt.orderscan.data.QrCodeDto;
import com.neusoft.gopayyt.orderscan.data.QrResult;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopayyt.ytj.YtjLoginActivity;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Header;

/**
 *交通局 非 root 父节点 web 视图类
 */
public class JTJAppSiWebViewActivity extends TenBaseSiWebViewActivity {
    private final String TAG = JTJAppSiWebViewActivity.class.getSimpleName();

    /** static start j2cbl web 非 root 二级 activity
     *
     * @param context
     * @param url
     * @param titleName
     * @param id
         */
    public static void startJ2CActivity(Context context,
                                        String url,String titleName,String id) {
        // The id extra is given by the caller here and later reaches genTenView, where it decides
        // which panel type is built.
        Intent intent = new Intent();
        intent.setClass(context, JTJAppSiWebViewActivity.class);
        intent.putExtra(INTENT_PARAM_URL, url);
        intent.putExtra(INTENT_PARAM_TITLE, titleName);
        intent.putExtra(INTENT_PARAM_ID, id);
        context.startActivity(intent);
    }

    /**
     * Builds the panel for one page, always sized to fill its FrameLayout parent in both
     * directions.
     */
    @Override
    protected TenView genTenView(Context context, String url, String id, String batchId,
                                 int tag, String titleName) {

        // Only the exact id "actionbar_icon_search" gets a RootTenView; any other id, including
        // the empty one from startActivityWithParams, gets an AppTenView.
        if("actionbar_icon_search".equals(id)){
            RootTenView view = new RootTenView(this,url,id,batchId,tag,titleName);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            return view;
        }
        AppTenView view = new AppTenView(this,url,id,batchId,tag,titleName);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * "我的"点击监听
     */
    public void handleMeProcess() {

        try {
            // The JSON is {"functionId":"ME"}, so the page receives the same call shape as a
            // search tap, with a fixed id.
            JSONObject jo = new JSONObject();
            jo.put("functionId", "ME");
            tenViewNow.getTenWebView().loadUrl(
                    "javascript:J2J.onTitleBarFunctionInvoked(" + jo.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 搜索点击监听
     */
    public void handleSearchProcess(String functionId) {
        // The soft keyboard is closed first so it does not stay over the page once the search
        // action is handed to the script.
        hideInputMethod();

        try {
            JSONObject jo = new JSONObject();
            jo.put("functionId", functionId);
            tenViewNow.getTenWebView().loadUrl(
                    "javascript:J2J.onTitleBarFunctionInvoked(" + jo.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The base class handles its own results first; this override only adds handling for
        // request code 11.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 ){
            if (resultCode == RESULT_OK){
                String code = data.getStringExtra("value");
                if (code!=null){
                    // A value with the "YTJ$$" prefix is passed on whole, prefix included; for
                    // example "YTJ$$abc" goes to YtjLoginActivity, while "abc" is sent to the
                    // order lookup.
                    if (code.startsWith("YTJ$$")){
                        ytjLogin(code);
                    } else {
                        orderByScan(code);
                    }
                }
            }
        }
    }

    /**
     * 一体机登录
     *
     * @param code
     */
    private void ytjLogin(final String code){
        // The agent's execute body starts YtjLoginActivity with the scanned code in the "ytjCode"
        // extra; when execute runs is decided by LoginManager.
        LoginManager.run(this, new LoginAgent() {
            @Override
            public void execute() {
                Intent ytjLogin = new Intent();
                ytjLogin.setClass(JTJAppSiWebViewActivity.this, YtjLoginActivity.class);
                ytjLogin.putExtra("ytjCode", code);
                startActivity(ytjLogin);
            }
        });
    }

    /**
     * Sends the scanned text to the server and, on a non-null reply, opens OrderScanActivity with
     * the reply's order entity under "MedStoreOrderEntity".
     */
    private void orderByScan(String codeValue){
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        OrderScanNetOperate operate = new NRestAdapter<OrderScanNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class).setCookie(cookieStore).create();
        // If the REST adapter yields no service, the scan is dropped without any message to the
        // user.
        if (operate == null) {
            return;
        }

        QrCodeDto qrCodeDto = new QrCodeDto();
        qrCodeDto.setQrCodeStr(codeValue);
        operate.queryCode(qrCodeDto, new NCallback<QrResult>(this, QrResult.class) {
            @Override
            public void onSuccess(int s, List<Header> headers, QrResult qrResult) {
                if (qrResult != null){
                    Intent go2Scan = new Intent();
                    go2Scan.setClass(JTJAppSiWebViewActivity.this,OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", qrResult.getMedStoreOrderEntity());
                    go2Scan.putExtras(bundle);
                    startActivity(go2Scan);
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int errorType, String message, Throwable error) {
                //表明是预期的错误, code范围要放大
                if (errorType > -10 && errorType<10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(JTJAppSiWebViewActivity.this, message, Toast.LENGTH_LONG).show();
                }
                // The message is logged for every failure, whether or not a toast was shown.
                LogUtil.e(JTJAppSiWebViewActivity.class.getSimpleName(), message);
            }
        });
    }

    /**
     * static 启动Activity
     * @param context
     * @param url
     * @param titleName
     * @param isAttachInsuranceInfo 是否添加医保用户信息
     */
    public static void startActivityWithParams(Context context, String url, String titleName, boolean isAttachInsuranceInfo){
        // Starts empty so the URL is left unchanged when no insurance info is asked for or none is
        // stored.
        String urlNew = "";
        if (isAttachInsuranceInfo){
            PersonInfoEntity insurance = InsuranceUtils.getInsurance(context);
            if (insurance != null){
                // With token "t1", id number "123" and name "A" this gives
                // "?tokenid=t1&aac002=123&aac003=A"; the values are inserted as they are, without
                // URL encoding.
                urlNew = MessageFormat.format("?tokenid={0}&aac002={1}&aac003={2}",LoginModel.readLoginAuthDTO().getToken(),insurance.getIdCardNo(),insurance.getName());
            }
        }

        Intent intent = new Intent();
        intent.setClass(context, JTJAppSiWebViewActivity.class);
        // The query is appended directly, so the given url is expected to carry no query string of
        // its own.
        intent.putExtra(INTENT_PARAM_URL, url+urlNew);
        intent.putExtra(INTENT_PARAM_TITLE, titleName);
        intent.putExtra(INTENT_PARAM_ID, "");
        context.startActivity(intent);
    }
}

/*
 * Web screen that plugs AppTenView into the base web container. Its static launchers pack the page
 * URL, title and options into intent extras that the base class reads. genTenView is the base's
 * hook for creating the content view, which here fills its parent. startActivityWithParams can
 * append the login token and the insured person's id number and name as a query string before
 * launching.
 */
package com.neusoft.gopayyt.jtcweb.subs.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.gopayyt.jtcweb.subs.view.AppTenView;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.inters.J2CContainerInterface;
import com.neusoft.si.j2clib.webview.views.TenView;

import java.text.MessageFormat;

public class AppSiWebViewActivity extends TenBaseSiWebViewActivity {
    private final String TAG = "JTJAppSiWebViewActivity";

    /**
     * Same as the four-argument launcher with the hidden-title flag set to false, so the title bar
     * is shown.
     */
    public static void startJ2CActivity(final Context act, String httpUrl, String title) {
        Intent intent = new Intent();
        intent.setClass(act, AppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", httpUrl);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_HIDDEN_TITLE", false);
        act.startActivity(intent);
    }

    public static void startJ2CActivity(final Context act, String httpUrl, String title, boolean INTENT_PARAM_HIDDEN_TITLE) {
        Intent intent = new Intent();
        intent.setClass(act, AppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", httpUrl);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_HIDDEN_TITLE", INTENT_PARAM_HIDDEN_TITLE);
        act.startActivity(intent);
    }

    @Override
    protected TenView genTenView(J2CContainerInterface jcci, Context context, JSONObject jsonObject) {
        AppTenView jtcTenView = new AppTenView(AppSiWebViewActivity.this,this,jsonObject);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        jtcTenView.setLayoutParams(params);
        return jtcTenView;
    }

    /**
     * 在url后拼接人员信息后打开webview页面
     * @param httpUrl 跳转url
     * @param title 跳转页面标题
     * @param needPersonInfo url拼接人员信息标记（true为拼接人员信息）
     */
    public static void startActivityWithParams(final Context act, String httpUrl, String title,boolean needPersonInfo) {
        //url中需要拼接的参数
        String updateParame = "";
        // If no person is cached, the URL is sent unchanged even when needPersonInfo is true.
        // Otherwise a URL ending in /page becomes /page?tokenid=T&aac002=ID&aac003=NAME, with the
        // token taken from the stored login data.
        if (needPersonInfo) {
            PersonInfoEntity mPerson = InsuranceUtils.getInsurance(act);
            //个人信息
            if (mPerson!=null){
                updateParame = MessageFormat.format("?tokenid={0}&aac002={1}&aac003={2}",
                        LoginModel.readLoginAuthDTO().getToken(), mPerson.getIdCardNo(),mPerson.getName());
            }
        }
        Intent intent = new Intent();
        intent.setClass(act, AppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", httpUrl + updateParame);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        // Unlike the other launchers, this one sets an empty ID extra and never sets the
        // hidden-title extra.
        intent.putExtra(INTENT_PARAM_ID ,"");
        act.startActivity(intent);
    }

    public static final String INTENT_PARAM_ID = "INTENT_PARAM_ID";

}

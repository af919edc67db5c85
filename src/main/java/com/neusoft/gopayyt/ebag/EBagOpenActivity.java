/*
 * Screen for opening an electronic wallet: it reads the person info from the launching intent,
 * shows the name, and takes a mobile number typed by the user. A tap on the button validates the
 * number, then sends it with the person id to the server; a non-null string reply is opened as
 * HTML in the wallet web view. When a result with request code 18 and RESULT_OK comes back, the
 * person info is returned to the caller with RESULT_OK and the screen closes; back returns
 * RESULT_CANCELED.
 */
package com.neusoft.gopayyt.ebag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ebag.data.EBagOpenRequest;
import com.neusoft.gopayyt.ebag.net.EBagNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 *开通电子钱包界面
 */
public class EBagOpenActivity extends SiActivity {
    private RelativeLayout layoutMain;
    private RelativeLayout layoutTitle;
    private TextView textViewName;
    private EditText editTextPhone;//手机号
    private TextView textViewRuleStr;
    private Button   buttonEbag;//开通电子钱包

    private DrugLoadingDialog loadingDialog;

    /**
     * Set from the intent extra; getOpenBag reads its id, and onActivityResult sends it back to
     * the caller.
     */
    private PersonInfoEntity personInfo = null;//个人信息

    /**
     * 方法的功能概述.<openactivity的生命周期-create方法>
     *
     * @param savedInstanceState
     *            保存的实例参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebag_open);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化view的方法.
     */
    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewName = (TextView) findViewById(R.id.textViewName);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        textViewRuleStr = (TextView) findViewById(R.id.textViewRuleStr);
        buttonEbag = (Button) findViewById(R.id.buttonEbag);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /**
     * 初始化数据的方法.
     */
    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar()
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EBagOpenActivity.this.onBackPressed();
                    }
                }, getResources().getString(R.string.ebag_main_open_ebag));
        putInsuranceData(personInfo);
        textViewRuleStr.setText(buildSpannableString());//服务条例
        // Without LinkMovementMethod the clickable span would draw but not respond to taps.
        textViewRuleStr.setMovementMethod(LinkMovementMethod.getInstance());//必须设置，不然点不中
    }

    /**
     * 初始化事件的方法.
     */
    @Override
    protected void initEvent() {
        buttonEbag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is trimmed before checking, so surrounding spaces neither fail the
                // check nor reach the server.
                String phone = editTextPhone.getText().toString().trim();
                //校验手机号
                if(! checkPhone(phone)){
                    return;
                }
                //开通电子钱包
                getOpenBag(phone);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, RESULT_CANCELED is set so a caller using
        // startActivityForResult sees the flow as abandoned.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        // May be null when the extra is missing; putInsuranceData then leaves the name empty.
        personInfo = (PersonInfoEntity)intent.getSerializableExtra("PersonInfoEntity");
    }

    /**
     * 自定义服务条例显示内容
     *
     * @return SpannableStringBuilder descr:SpannableString
     */
    private SpannableStringBuilder buildSpannableString() {
        String rules = getString(R.string.ebag_main_rule);
        SpannableStringBuilder builder = new SpannableStringBuilder(rules);

        ClickableSpan ruleAgent = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(EBagOpenActivity.this,EBagAgreementActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.blue_orginal));
                ds.setUnderlineText(false);
            }
        };
        //设置不同点击区域
        int numLen = rules.length() ;
        // The clickable range runs from index 2 to the end of the string, so the first two
        // characters stay plain text; a tap opens the agreement screen.
        builder.setSpan(ruleAgent, 2, numLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 手机号校验
     * @param phone
     * @return
     */
    protected boolean checkPhone(String phone){
        //手机号
        boolean isPhone = StrUtil.isNotEmpty(phone);
        // Both checks run up front, but the empty case is reported first: an empty input shows
        // only the no-phone message, not the length error.
        boolean isPhoneLen = StrUtil.isMobileNoLength(phone);
        if (!isPhone) {
            Toast.makeText(this, getString(R.string.error_account_no_phone), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isPhoneLen) {
            Toast.makeText(this, getString(R.string.error_account_error_phone), Toast.LENGTH_LONG).show();
            return false;
        }
        // Both flags are already known true by this point, so this returns true.
        return isPhone && isPhoneLen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 18 with RESULT_OK, the person info is bundled back under its extra key
        // and this screen closes as a success.
        if ((requestCode == 18) && (resultCode == RESULT_OK)) {
            //返回界面操作
            Intent intent = new Intent();
            Bundle bundle= new Bundle();
            bundle.putSerializable("PersonInfoEntity",personInfo);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 开通电子钱包
     * @param phone 手机号
     */
    private void getOpenBag(String phone) {
        // 初始化业务数据
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        // A fresh cookie-backed adapter per request; if creation yields null the call is dropped
        // before the loader is shown.
        EBagNetOperate mNetOperate = new NRestAdapter<>(this, baseUrl, EBagNetOperate.class).setCookie(cookieStore).create();
        if (mNetOperate == null) {
            return;
        }
        // loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        EBagOpenRequest openRequest = new EBagOpenRequest();
        openRequest.setMobile(phone);

        openRequest.setPersonId(personInfo.getId());
        //开通电子钱包
        mNetOperate.openBag(openRequest, new NCallback<String>(EBagOpenActivity.this, String.class) {
            @Override
            public void onSuccess(int httpStatusCode, List<Header> headers, String dataStr) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null reply only hides the loader; a non-null one opens the web view with the
                // string as page HTML and title value 0.
                if (dataStr != null) {
                    //进入b/s界面
                    Intent intent = new Intent();
                    intent.setClass(EBagOpenActivity.this,EBagWebviewActivity.class);
                    intent.putExtra("HOME_PAGE_HTML",dataStr);
                    intent.putExtra("HOME_PAGE_TITLE",0);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int httpStatusCode, List<Header> headers, int errorCode, String promotNote, Throwable error) {
                // Only error codes from -9 to 9 with a non-empty note are toasted; every failure
                // is logged and the loader hidden.
                if ((errorCode > -10) && (errorCode < 10) && StrUtil.isNotEmpty(promotNote)) {
                    Toast.makeText(EBagOpenActivity.this,promotNote,Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EBagOpenActivity.class.getSimpleName(), promotNote);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 设置医保信息
     * @param personInfo
     */
    private void putInsuranceData(PersonInfoEntity personInfo){
        if(personInfo == null){
            return;
        }
        if(personInfo.getName() != null) {
            textViewName.setText(personInfo.getName());
        }
        // Reassigns the same object the caller passed, so the field matches what is shown.
        this.personInfo = personInfo;
    }

    public static void startActivity(Context activity, PersonInfoEntity personInfo){
        Intent intent = new Intent();
        intent.setClass(activity, EBagOpenActivity.class);
        intent.putExtra("PersonInfoEntity",personInfo);
        activity.startActivity(intent);
    }

    /**
     * Request code 18 is the code this screen's onActivityResult reacts to.
     */
    public static void startActivityForResult(Activity activity, PersonInfoEntity personInfo){
        Intent intent = new Intent();
        intent.setClass(activity, EBagOpenActivity.class);
        intent.putExtra("PersonInfoEntity",personInfo);
        activity.startActivityForResult(intent, 18);
    }
}

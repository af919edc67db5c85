/*
 * Claims the card for a person with only an offline code and no password. onCreate sets the
 * default code type and then calls initView, initData and initEvent; initData reads codeType and
 * personInfo from the Intent and chooses the hint and example image. The submit button runs
 * checkNull and then verifyCodeBind. verifyCodeBind sends the person id, the code and a type flag
 * through a cookie-backed REST client. On success it updates the stored insurance data and returns
 * the new record to the caller with RESULT_OK.
 */
package com.neusoft.gopayyt.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**
 * 线下码签约界面（家属）
 */
public class LocalEcardOfflineOwnActivity extends SiActivity {
    /**
     * 证件号码
     */
    private EditText editTextCode;
    /**
     * 确认按钮
     */
    private Button buttonSubmit;
    /**
     * 本地卡签约类型
     */
    private int codeType;
    /**
     * 提示图片
     */
    private ImageView imageViewEg;
    /**
     * Loading UI
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * 被签约人信息
     */
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_offline_own);
        // The same value as the Intent fallback in getIntentData, which overwrites it.
        codeType = 1;

        // initData needs the views bound by initView, so the order is fixed.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextCode = (EditText) findViewById(R.id.editTextCode);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        imageViewEg = (ImageView) findViewById(R.id.imageViewEg);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // 获取Intent数据
        getIntentData();

        String title;
        // The title is the same for either type. codeType 1 shows the first hint and the example
        // image, and any other value shows the alternate hint and hides the image.
        if(codeType == 1) {
            title = getResources().getString(R.string.ecard_entry_title_own);
            editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint));
            imageViewEg.setVisibility(ImageView.VISIBLE);
        }else{
            title = getResources().getString(R.string.ecard_entry_title_own);
            editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint2));
            imageViewEg.setVisibility(ImageView.GONE);
        }
        // 导航栏
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed hides the keyboard and sets RESULT_CANCELED.
                onBackPressed();
            }
        },title);
    }

    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // Only the code field exists here, so validation and the request use just that
                // value.
                if (checkNull()){
                    String code = editTextCode.getText().toString().trim();
                    hideInputMethod();
                    verifyCodeBind(code);
                }

            }
        });
        //输入焦点
        editTextCode.setFocusable(true);
        editTextCode.setFocusableInTouchMode(true);
        editTextCode.requestFocus();
    }



    /**
     * 获取Intent的数据
     */
    private void getIntentData(){
        // 获取Intent实体
        Intent intent = getIntent();
        // A missing Intent or a missing personInfo extra cancels the screen with RESULT_CANCELED.
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
        // 签约类型
        codeType = intent.getIntExtra("codeType", 1);
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
        if (personInfo == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 校验数据，为空，长度等校验
     */
    protected boolean checkNull() {
        String code = editTextCode.getText().toString().trim();
        // Only non-emptiness after trim is checked, so input made only of spaces fails and shows
        // the toast that matches codeType.
        boolean isCodeOK = !StrUtil.isEmpty(code);
        if (!isCodeOK) {
            if (codeType == 1){
                Toast.makeText(LocalEcardOfflineOwnActivity.this, getString(R.string.insurance_pwd_off_err),
                        Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(LocalEcardOfflineOwnActivity.this, getString(R.string.insurance_pwd_off_err2),
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return isCodeOK;
    }

    /**
     * 返回方法重写
     */
    @Override
    public void onBackPressed() {
        hideInputMethod();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Http接口：验证线下码分。
     */
    public void verifyCodeBind(String idcardcode) {
        // A new cookie-backed client is built on each call. If it cannot be created, the method
        // returns before the loading dialog appears.
        PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardOfflineOwnActivity.this);
        final EcardNetOperate ecardNetOperate = (EcardNetOperate) new NRestAdapter(LocalEcardOfflineOwnActivity.this, HttpHelper.loadBaseHttpUrl(LocalEcardOfflineOwnActivity.this), EcardNetOperate.class).setCookie(cookieStore).create();
        if (ecardNetOperate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Http请求:验证线下码
        ecardNetOperate.signEcardCodeOwn(personInfo.getId(), idcardcode, (codeType == 1 ? "1" : "0"), new NCallback<PersonInfoEntity>(LocalEcardOfflineOwnActivity.this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, PersonInfoEntity data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null body shows the failure toast and leaves the screen open for another try.
                if (data != null) {
                    Toast.makeText(LocalEcardOfflineOwnActivity.this, "申领成功！", Toast.LENGTH_LONG).show();
                    personInfo = data;
                    // 若最的保险是被绑定人，就更新
                    if (InsuranceUtils.hasSelectedInsurance(LocalEcardOfflineOwnActivity.this)) {
                        PersonInfoEntity current = InsuranceUtils.getInsurance(LocalEcardOfflineOwnActivity.this);
                        if (personInfo.getId().equals(current.getId())) {
                            InsuranceUtils.saveInsurance(LocalEcardOfflineOwnActivity.this, personInfo);
                        }
                    }

                    // 当前为本人等级
                    if(String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        //保存等级信息
                        LoginModel.Instance(LocalEcardOfflineOwnActivity.this).saveUserLevel("l2");
                        //保存额外信息
                        AuthExtra authEx = new AuthExtra("999999999", "油田家属");
                        LoginModel.Instance(LocalEcardOfflineOwnActivity.this).saveAuthExtra(authEx);
                        personInfo.setAuthChannel("1");
                        InsuranceUtils.saveSelf(LocalEcardOfflineOwnActivity.this, personInfo);
                    }

                    // The caller receives the updated record under the key "PersonInfoEntity".
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("PersonInfoEntity", personInfo);
                    intent.putExtras(mBundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(LocalEcardOfflineOwnActivity.this, "申领失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable e) {
                // Only errorCode values -9..9 with a non-empty message are toasted; all errors are
                // logged, and the dialog is hidden.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(errorMsg)) {
                        Toast.makeText(LocalEcardOfflineOwnActivity.this, errorMsg.trim(), Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(LocalEcardOfflineOwnActivity.class, errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}

/*
 * Lets the user enter an offline verification code plus a new six-digit password, then sends them
 * to the server either to claim the card for a person or to reset that person's password, as
 * chosen by the isApply extra of the launching Intent. onCreate sets defaults and then runs
 * initView to bind the widgets, initData to read the Intent and pick the title, hint and tip
 * visibility, and initEvent to wire the submit button. On submit, checkNull validates the fields
 * and then verifyCodeBind or verifyCodeReset builds a cookie-backed REST client, shows the shared
 * loading dialog and sends the RSA-encrypted password. Success returns the person record to the
 * caller with RESULT_OK, and back navigation returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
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
 * 线下码验证界面（申领和密码重置）
 */
public class LocalEcardOfflineActivity extends SiActivity {
    /**
     * 证件号码
     */
    private EditText editTextCode;
    /**
     * 密码
     */
    private EditText editTextPwd;
    /**
     * 密码再次输入
     */
    private EditText editTextPwdConfirm;
    /**
     * 确认按钮
     */
    private Button buttonSubmit;
    /**
     * 本地卡签约类型
     */
    private int codeType;
    /**
     * 是否是申领
     */
    private boolean isApply;
    /**
     * 提示布局
     */
    private LinearLayout layoutTip;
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
        setContentView(R.layout.activity_local_ecard_offline);
        // Same values as the Intent fallbacks in getIntentData, which overwrites both before
        // anything reads them.
        codeType = 1;
        isApply = true;

        // Order matters: initData sets hints and visibility on views that initView must have bound
        // first.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextCode = (EditText) findViewById(R.id.editTextCode);
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextPwdConfirm = (EditText) findViewById(R.id.editTextPwdConfirm);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        layoutTip = (LinearLayout) findViewById(R.id.layoutTip);
        imageViewEg = (ImageView) findViewById(R.id.imageViewEg);
        // One dialog is shared by both request methods: it is shown before a request and hidden in
        // every callback.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // 获取Intent数据
        getIntentData();

        // Apply mode uses the entry title and shows the tip layout. Reset mode uses the menu title
        // and hides it. Within apply mode, codeType 1 gives the first hint and shows the example
        // image, and any other value gives the alternate hint and hides the image.
        String title;
        // 申领界面
        if (isApply){
                if (codeType == 1){
                    title = getResources().getString(R.string.ecard_entry_title);
                    editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint));
                    layoutTip.setVisibility(LinearLayout.VISIBLE);
                    imageViewEg.setVisibility(ImageView.VISIBLE);
                }else {
                    title = getResources().getString(R.string.ecard_entry_title);
                    editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint2));
                    layoutTip.setVisibility(LinearLayout.VISIBLE);
                    imageViewEg.setVisibility(ImageView.GONE);
                }
        } else {
            // In reset mode the tip layout and example image are hidden for either code type; only
            // the hint follows codeType.
            if (codeType == 1){
                title = getResources().getString(R.string.ecard_info_menu_2);
                editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint));
                layoutTip.setVisibility(LinearLayout.GONE);
                imageViewEg.setVisibility(ImageView.GONE);
            }else {
                title = getResources().getString(R.string.ecard_info_menu_2);
                editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint2));
                layoutTip.setVisibility(LinearLayout.GONE);
                imageViewEg.setVisibility(ImageView.GONE);
            }
        }
        // 导航栏
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the back arrow through onBackPressed hides the keyboard and sets
                // RESULT_CANCELED, just as the system back key does.
                onBackPressed();
            }
        }, title);
    }

    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                if (checkNull()){
                    // The trimmed values are read again because checkNull returns only a boolean;
                    // the password sent is the same trimmed text whose length checkNull checked.
                    String code = editTextCode.getText().toString().trim();
                    String pwd = editTextPwd.getText().toString().trim();
                    hideInputMethod();
                    // isApply, fixed by getIntentData, decides whether the code claims the card or
                    // resets the password.
                    if (isApply){
                        // 申领
                        verifyCodeBind(code,pwd);
                    }else{
                        // 重置
                        verifyCodeReset(code,pwd);
                    }
                }

            }
        });
        //输入焦点
        editTextCode.setFocusable(true);
        editTextCode.setFocusableInTouchMode(true);
        // Puts the cursor in the code field when the screen opens.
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
        // 是否是申领
        isApply = intent.getBooleanExtra("isApply", true);
        // The id of this person is sent with every request, and on a successful claim the field is
        // replaced by the record the server returns.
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
        // Checks run in a fixed order, and only the first failure shows a toast and returns false:
        // empty code (the message depends on codeType), empty password, empty confirmation, a
        // mismatch, then a confirmation that is not six characters long. For example, "12345"
        // typed twice passes the equality check but fails the length check. Because values are
        // trimmed, " 123456 " counts as six characters.
        String code = editTextCode.getText().toString().trim();
        String pwd = editTextPwd.getText().toString().trim();
        String pwdConfim = editTextPwdConfirm.getText().toString().trim();
        boolean isCodeOK = StrUtil.isNotEmpty(code);
        boolean isPwdOK = StrUtil.isNotEmpty(pwd);
        boolean isPwdConfimOK = StrUtil.isNotEmpty(pwdConfim);
        boolean isSame = pwd.equals(pwdConfim);
        boolean isSixLong = pwdConfim.length() == 6;
        if (!isCodeOK) {
            if (codeType == 1){
                Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.insurance_pwd_off_err),
                        Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.insurance_pwd_off_err2),
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
        if (!isPwdOK) {
            Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.error_account_no_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isPwdConfimOK) {
            Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.error_account_no_repwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isSame) {
            Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.error_account_diff_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isSixLong) {
            Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.insurance_pwd_change_err1),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // Reaching this line means every check above passed, so this always yields true.
        return isCodeOK && isPwdOK && isSame && isSixLong;
    }

    /**
     * 返回方法重写
     */
    @Override
    public void onBackPressed() {
        // Keyboard hidden and RESULT_CANCELED set before the default back handling finishes the
        // activity.
        hideInputMethod();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Http接口：验证线下码分。执行申领。
     */
    public void verifyCodeBind(String idcardcode, String pwd) {
        // The cookie store supplies the persisted session cookies, and a new adapter is built on
        // each call from the base URL. If create returns null, the method returns before the
        // dialog is shown, so nothing is sent and nothing is displayed.
        PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardOfflineActivity.this);
        final EcardNetOperate ecardNetOperate = (EcardNetOperate) new NRestAdapter(LocalEcardOfflineActivity.this, HttpHelper.loadBaseHttpUrl(LocalEcardOfflineActivity.this), EcardNetOperate.class).setCookie(cookieStore).create();
        if (ecardNetOperate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Http请求:验证线下码，申领处理
        ecardNetOperate.signEcardCode(personInfo.getId(), idcardcode, PasswordUtil.encryptByRSA(pwd), (codeType == 1 ? "1" : "0"), new NCallback<PersonInfoEntity>(LocalEcardOfflineActivity.this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, PersonInfoEntity data) {
                // The dialog is hidden first, whatever the response holds.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null body counts as failure: a toast is shown and the screen stays open so the
                // user can retry.
                if (data != null) {
                    Toast.makeText(LocalEcardOfflineActivity.this, "申领成功！", Toast.LENGTH_LONG).show();
                    personInfo = data;
                    // 若最的保险是被绑定人，就更新
                    if (InsuranceUtils.hasSelectedInsurance(LocalEcardOfflineActivity.this)) {
                        PersonInfoEntity current = InsuranceUtils.getInsurance(LocalEcardOfflineActivity.this);
                        if (personInfo.getId().equals(current.getId())) {
                            InsuranceUtils.saveInsurance(LocalEcardOfflineActivity.this, personInfo);
                        }
                    }
                    // 当前为本人等级
                    if(String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        //保存等级信息
                        LoginModel.Instance(LocalEcardOfflineActivity.this).saveUserLevel("l2");
                        //保存额外信息
                        AuthExtra authEx = new AuthExtra("211199", "油田职工");
                        LoginModel.Instance(LocalEcardOfflineActivity.this).saveAuthExtra(authEx);
                        personInfo.setAuthChannel("1");
                        InsuranceUtils.saveSelf(LocalEcardOfflineActivity.this, personInfo);
                    }
                    // The caller reads the updated record under the key "PersonInfoEntity".
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("PersonInfoEntity", personInfo);
                    intent.putExtras(mBundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(LocalEcardOfflineActivity.this, "申领失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable e) {
                // The server message is toasted only when errorCode lies in -9..9 and the message
                // is non-empty; for example code 3 shows its message, while code 404 is only
                // logged. The screen stays open in either case.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(errorMsg)) {
                        Toast.makeText(LocalEcardOfflineActivity.this, errorMsg.trim(), Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(LocalEcardOfflineActivity.class, errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Http接口：验证线下码分。执行密码重置。
     */
    public void verifyCodeReset(String idCardCode, String pwd) {
        // Same client setup and null handling as verifyCodeBind, but no code-type flag is sent.
        PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardOfflineActivity.this);
        final EcardNetOperate ecardNetOperate = (EcardNetOperate) new NRestAdapter(LocalEcardOfflineActivity.this, HttpHelper.loadBaseHttpUrl(LocalEcardOfflineActivity.this), EcardNetOperate.class).setCookie(cookieStore).create();
        if (ecardNetOperate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Http请求:验证线下码，重置处理
        ecardNetOperate.pwdResetCode(personInfo.getId(), idCardCode, PasswordUtil.encryptByRSA(pwd), new NCallback<String>(LocalEcardOfflineActivity.this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only the exact string "OK" shows the success toast. Either way the screen
                // finishes with RESULT_OK and the unchanged personInfo, because a reset returns no
                // new record.
                if ("OK".equals(data)) {
                    Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.insurance_pwd_reset_success),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LocalEcardOfflineActivity.this, getString(R.string.insurance_pwd_reset_err),
                            Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("PersonInfoEntity", personInfo);
                intent.putExtras(mBundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable e) {
                // Same failure handling as in verifyCodeBind: errorCode -9..9 with a non-empty
                // message is toasted, any other error is only logged, and the dialog is hidden.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(errorMsg)) {
                        Toast.makeText(LocalEcardOfflineActivity.this, errorMsg.trim(), Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(LocalEcardOfflineActivity.class, errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}

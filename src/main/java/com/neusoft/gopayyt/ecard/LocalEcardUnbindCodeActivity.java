/*
 * Lets the user type a code that unbinds the electronic credential of the person passed in the
 * launching intent, then returns that person, updated, to the caller. onCreate runs initView,
 * initData and initEvent in that order. initData reads codeType and personInfo from the intent,
 * and the submit listener hands the trimmed code to unbindByCode. On an "OK" reply the auth fields
 * are cleared, the stored records are synced and the entity goes back with RESULT_OK. Back press
 * returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**
 * function： 本地卡信息 离线解邦
 **/
public class LocalEcardUnbindCodeActivity extends SiActivity {
    private EditText editTextCode;
    private Button buttonSubmit;
    private LinearLayout layoutTip;
    /**
     * Defaults to 1 and picks the hint and the empty-input error text; any other value from the
     * intent selects the alternate strings.
     */
    private	int codeType = 1;
    /**
     * Its id is sent with the code, it is changed in place on success, and it is returned as the
     * result.
     */
    private PersonInfoEntity personInfo;
    private DrugLoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initData, because initData sets the hint on the field that
        // initView looks up.
        setContentView(R.layout.activity_local_ecard_offline_own);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextCode=findViewById(R.id.editTextCode);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        layoutTip = findViewById(R.id.layoutTip);
        this.layoutTip.setVisibility(View.GONE);
        // One dialog is created here and reused by every submit.
        this.loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Must run before the branch below, since codeType comes from the intent.
        getIntentData();
        String title ;
        // Both branches use the same title; only the hint differs.
        if (codeType==1){
            title = getResources().getString(R.string.ecard_info_menu_3);
            editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint));
        }else {
            title = getResources().getString(R.string.ecard_info_menu_3);
            editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint2));
        }
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, title);
    }

    @Override
    protected void initEvent() {
        this.buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // A blank field shows a toast and sends no request.
                if (checkNull()){
                    String code = editTextCode.getText().toString().trim();
                    hideInputMethod();
                    unbindByCode(code);
                }
            }
        });
        // 获取焦点
        editTextCode.setFocusable(true);
        editTextCode.setFocusableInTouchMode(true);
        // Focus goes to the code field when the screen opens.
        editTextCode.requestFocus();
    }



    private void getIntentData(){
        Intent intent = getIntent();
        if(intent == null ){
            onBackPressed();
        }
        // A missing extra leaves the default of 1.
        codeType = intent.getIntExtra("codeType", 1);
        // 病人信息
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
        // With no person there is no id to send, so the screen is closed through onBackPressed,
        // which reports RESULT_CANCELED.
        if(personInfo==null){
            onBackPressed();
        }
    }

    /**
     *  是否为空
     **/
    protected boolean checkNull() {
        // The text is trimmed first, so input made only of spaces counts as empty.
        if (StrUtil.isEmpty(editTextCode.getText().toString().trim())) {
            Toast.makeText(LocalEcardUnbindCodeActivity.this, getString(codeType == 1
                    ? R.string.insurance_pwd_off_err : R.string.insurance_pwd_off_err2), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        hideInputMethod();
        // The result is set before super.onBackPressed, so the caller receives the cancel code.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    //解绑电子凭证
    public void unbindByCode( String code) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardUnbindCodeActivity.this);
        // Each call builds a fresh adapter with a new cookie store on the base URL.
        EcardNetOperate ecardNetOperate = new NRestAdapter<>(LocalEcardUnbindCodeActivity.this,
                HttpHelper.loadBaseHttpUrl(LocalEcardUnbindCodeActivity.this), EcardNetOperate.class).setCookie(cookieStore).create();
        // If no adapter is created, nothing is sent and no dialog is shown.
        if (ecardNetOperate == null) {
            return;
        }
        if ((this.loadingDialog != null) && (!this.loadingDialog.isShow())) {
            this.loadingDialog.showLoading(null);
        }
        // Sends the person's id with the code, and the reply body is read as a String.
        ecardNetOperate.unbindByCode(personInfo.getId(), code, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int i, List<Header> list, String msg) {
                // The dialog is hidden before the reply is checked, so it closes on both outcomes.
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }
                // Only the exact body "OK" counts as success. Any other body, including null,
                // shows the failure toast and keeps the screen open for a retry.
                if ("OK".equals(msg)) {
                    Toast.makeText(LocalEcardUnbindCodeActivity.this, "解除关联成功！", Toast.LENGTH_LONG).show();
                    personInfo.setAuth(false);
                    personInfo.setMgwId(null);
                    personInfo.setAuthChannel(null);
                    // The saved selected insurance is overwritten only when it has the same id as
                    // this person.
                    if (InsuranceUtils.hasSelectedInsurance(LocalEcardUnbindCodeActivity.this)) {
                        PersonInfoEntity localPerson = InsuranceUtils.getInsurance(LocalEcardUnbindCodeActivity.this);
                        if (personInfo.getId().equals(localPerson.getId())) {
                            InsuranceUtils.saveInsurance(LocalEcardUnbindCodeActivity.this, personInfo);
                        }
                    }
                    // Relation is stored as the string form of the enum ordinal, so it is compared
                    // against String.valueOf(self.ordinal()).
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        LoginModel.Instance(LocalEcardUnbindCodeActivity.this).saveUserLevel("l1");
                        InsuranceUtils.saveSelf(LocalEcardUnbindCodeActivity.this, personInfo);
                    }

                    // The updated entity is returned under the key "PersonInfoEntity" before the
                    // screen finishes.
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("PersonInfoEntity", personInfo);
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(LocalEcardUnbindCodeActivity.this, "解除关联失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int http_code, String msg, Throwable ex) {
                // The server message is shown only for http_code from -9 through 9 and a non-empty
                // msg. For example, 404 shows no toast and is only logged.
                if ((http_code > -10) && (http_code < 10) && (StrUtil.isNotEmpty(msg))) {
                    Toast.makeText(LocalEcardUnbindCodeActivity.this, msg.trim(), Toast.LENGTH_LONG).show();
                }
                LogUtil.e(LocalEcardUnbindCodeActivity.class, msg);
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

}

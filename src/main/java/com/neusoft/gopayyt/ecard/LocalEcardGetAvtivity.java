/*
 * Walks a user through getting an electronic credential as a series of on-screen steps: a face
 * liveness check, then (in transfer mode) a six-digit password, then a done screen. The isSitype
 * flag read from the Intent picks the path. In transfer mode, a successful face check reveals the
 * next layout, whose button opens the password layout that submits signEcard. In self-application
 * mode, a successful face check calls signEcardOwn directly and the step indicator shows only two
 * steps. Four RelativeLayouts are shown one at a time while stepView marks progress, and the
 * faceToken from the check is sent with either request. On success the server's person record
 * replaces personInfo, is stored locally, and processDone returns it to the caller.
 */
package com.neusoft.gopayyt.ecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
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
import com.neusoft.gopayyt.ecard.liveutils.LiveAgent;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.ecard.stepview.StepIndexView;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Header;

public class LocalEcardGetAvtivity extends SiActivity {
    // 是否是自动转移电子凭证
    private boolean isSitype = true;
    // 是否进行了活体认证
    private boolean isLiveDone = false;
    // 是否进行了密码设置
    private boolean isPwdDone = false;
    // 密码是否以掩码显示
    private boolean isHidden = true;

    /**
     * Progress indicator; moved to index 1 or 2 as each stage succeeds.
     */
    private StepIndexView stepView;

    private RelativeLayout layoutPrefix;
    private Button buttonPrefix;

    private RelativeLayout layoutNext;
    private Button buttonNext;

    private RelativeLayout layoutPwd;
    private EditText editTextPwd;
    private EditText editTextPwdConfirm;
    private ImageView imageDelPwd;
    private ImageView imageHidePwd;
    private ImageView imageDelPwd1;
    private ImageView imageHidePwd1;
    private Button buttonPwd;

    private RelativeLayout layoutDone;
    private Button buttonDone;

    /**
     * Set by the face-check success callback and sent with both signEcard and signEcardOwn; it
     * stays null until a check succeeds.
     */
    private String faceToken;

    private DrugLoadingDialog loadingDialog;

    /**
     * Comes from the "personInfo" Intent extra. Its name and ID number feed the face check and its
     * id goes into both requests. After a successful request it is replaced by the server's
     * record, which processDone hands back.
     */
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_get);
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        this.stepView = (StepIndexView) this.findViewById(R.id.stepView);

        this.layoutPrefix = (RelativeLayout) this.findViewById(R.id.layoutPrefix);
        this.buttonPrefix = (Button) this.findViewById(R.id.buttonPrefix);

        this.layoutNext = (RelativeLayout) this.findViewById(R.id.layoutNext);
        this.buttonNext = (Button) this.findViewById(R.id.buttonNext);

        this.layoutPwd = (RelativeLayout) this.findViewById(R.id.layoutPwd);

        this.editTextPwd = (EditText) this.findViewById(R.id.editTextPwd);
        this.editTextPwdConfirm = (EditText) this.findViewById(R.id.editTextPwdConfirm);
        this.imageDelPwd = (ImageView) this.findViewById(R.id.imageDelPass);
        this.imageHidePwd = (ImageView) this.findViewById(R.id.imageHidePwd);
        this.imageDelPwd1 = (ImageView) this.findViewById(R.id.imageDelPass1);
        this.imageHidePwd1 = (ImageView) this.findViewById(R.id.imageHidePwd1);
        this.buttonPwd = (Button) this.findViewById(R.id.buttonPwd);

        this.layoutDone = (RelativeLayout) this.findViewById(R.id.layoutDone);
        this.buttonDone = (Button) this.findViewById(R.id.buttonDone);

        // Created once and reused; both requests show it before sending and hide it in either
        // callback.
        this.loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Must run first, because isSitype decides the title and the step list below.
        this.getIntentData();

        String actionbarTitle = "";
        if (this.isSitype) {
            // 自动转移
            actionbarTitle = this.getString(R.string.ecard_entry_title);
        } else {
            // 参保人自主申领
            actionbarTitle = this.getString(R.string.ecard_entry_title_own);
            // 隐藏密码设置
            List<Integer> steps = new ArrayList<Integer>(Arrays.asList(R.string.ecard_stepview_str1,
                    R.string.ecard_stepview_str2));
            // Replaces the step labels with two entries, so the indicator shows no password step
            // in self-application mode.
            stepView.setList(steps);
        }
        // Starts at the first step; the prefix layout alone is visible until the face check
        // succeeds.
        this.stepView.setCurrent(0, 1);
        // 默认显示前缀步骤
        this.layoutPrefix.setVisibility(View.VISIBLE);
        this.layoutNext.setVisibility(View.GONE);
        this.layoutPwd.setVisibility(View.GONE);
        this.layoutDone.setVisibility(View.GONE);

        // The back arrow goes through onBackPressed, so it follows the same finish-or-cancel rules
        // as the system back key.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, actionbarTitle);
    }

    @Override
    protected void initEvent() {
        this.buttonPrefix.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The person's name and ID number are passed to LiveAgent for the face check.
                String name = personInfo.getName();
                String idNo = personInfo.getIdCardNo();
                LiveAgent agent = new LiveAgent(LocalEcardGetAvtivity.this, name, idNo) {
                    @Override
                    protected void onProcessSuccess(String faceId) {
                        // Stored before the branch so that both the immediate signEcardOwn call
                        // and the later signEcard call send it.
                        faceToken = faceId;
                        if (isSitype) {
                            isLiveDone = true;
                            // 活体认证成功，进入下一步骤
                            stepView.setCurrent(1, 0);
                            layoutPrefix.setVisibility(View.GONE);
                            layoutNext.setVisibility(View.VISIBLE);
                            layoutPwd.setVisibility(View.GONE);
                            layoutDone.setVisibility(View.GONE);
                        } else {
                            // 自主申领，调用申领逻辑，申领成功后即获得电子凭证
                            signEcardOwn();
                        }
                    }

                    @Override
                    protected void onProcessError(int errcode, String errmsg) {
                        // A message is shown only when errcode lies strictly between -10 and 10
                        // and the text is non-empty. For example, errcode 3 with text shows a
                        // toast, while errcode 10 or -10 shows nothing.
                        if (errcode > -10 && errcode < 10 && StrUtil.isNotEmpty(errmsg)) {
                            Toast.makeText(LocalEcardGetAvtivity.this, errmsg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    protected void onProcessCancel() {
                        // 不提示
                    }
                };
                // Starts the check; the result arrives through the three overrides above.
                agent.process();
            }
        });
        this.buttonNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This button is reachable only after a successful face check in transfer mode, so
                // faceToken is already set here.
                stepView.setCurrent(1, 1);
                layoutPrefix.setVisibility(View.GONE);
                layoutNext.setVisibility(View.GONE);
                layoutPwd.setVisibility(View.VISIBLE);
                layoutDone.setVisibility(View.GONE);
            }
        });

        this.editTextPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // The clear icon is visible only while the field holds text. It reads the field
                // itself rather than the callback's argument.
                if (LocalEcardGetAvtivity.this.editTextPwd.getText().length() > 0) {
                    LocalEcardGetAvtivity.this.imageDelPwd.setVisibility(View.VISIBLE);
                } else {
                    LocalEcardGetAvtivity.this.imageDelPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.imageDelPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field fires the watcher above, which hides this icon again.
                LocalEcardGetAvtivity.this.editTextPwd.setText(null);
            }
        });
        this.editTextPwdConfirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (LocalEcardGetAvtivity.this.editTextPwdConfirm.getText().length() > 0) {
                    LocalEcardGetAvtivity.this.imageDelPwd1.setVisibility(View.VISIBLE);
                } else {
                    LocalEcardGetAvtivity.this.imageDelPwd1.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.imageDelPwd1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first field: clearing triggers the watcher, which hides
                // imageDelPwd1.
                LocalEcardGetAvtivity.this.editTextPwdConfirm.setText(null);
            }
        });
        // One listener is shared by both eye icons, so the two fields always switch between masked
        // and plain together. isHidden records the current mode.
        OnClickListener listener1 = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isHidden) {
                    LocalEcardGetAvtivity.this.imageHidePwd.setImageResource(R.drawable.ico_pass_show);
                    LocalEcardGetAvtivity.this.imageHidePwd1.setImageResource(R.drawable.ico_pass_show);
                    LocalEcardGetAvtivity.this.editTextPwd.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                    LocalEcardGetAvtivity.this.editTextPwdConfirm.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                    isHidden = false;
                } else {
                    LocalEcardGetAvtivity.this.imageHidePwd.setImageResource(R.drawable.ico_pass_hide);
                    LocalEcardGetAvtivity.this.imageHidePwd1.setImageResource(R.drawable.ico_pass_hide);
                    LocalEcardGetAvtivity.this.editTextPwd.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                    LocalEcardGetAvtivity.this.editTextPwdConfirm.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                    isHidden = true;
                }
                // Puts the caret after the last character of each field once the display mode has
                // changed.
                LocalEcardGetAvtivity.this.editTextPwd.setSelection(LocalEcardGetAvtivity.this.editTextPwd.getText().length());
                LocalEcardGetAvtivity.this.editTextPwdConfirm.setSelection(LocalEcardGetAvtivity.this.editTextPwdConfirm.getText().length());
            }
        };
        this.imageHidePwd.setOnClickListener(listener1);
        this.imageHidePwd1.setOnClickListener(listener1);
        this.buttonPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before validation toasts or the loading dialog appear.
                hideInputMethod();
                if (checkPwdNull()) {
                    // Trimmed the same way as in checkPwdNull, so the value that was validated is
                    // the one sent.
                    String pwd = LocalEcardGetAvtivity.this.editTextPwd.getText().toString().trim();
                    signEcard(pwd);
                }
            }
        });

        this.buttonDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                processDone();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once the flow has finished, back returns the record with RESULT_OK instead of
        // cancelling. Self-application is finished when isLiveDone is set, which only
        // signEcardOwn's success does. Transfer mode also needs isPwdDone from signEcard's
        // success.
        if (!isSitype && isLiveDone) {
            processDone();
            return;
        }
        if (isSitype && isLiveDone && isPwdDone) {
            processDone();
            return;
        }
        this.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    // 获取Intent数据
    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            this.onBackPressed();
        }
        // isSitype defaults to true when the extra is absent, so transfer mode is the default.
        this.personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
        this.isSitype = intent.getBooleanExtra("isSitype", true);

        // Without a person record there is nothing to check or apply for, so the activity ends
        // with RESULT_CANCELED.
        if (this.personInfo == null) {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false: first field
     * empty, confirmation empty, the two differ, confirmation not exactly 6 characters. For
     * example, "123456"/"654321" fails the equality check before length is tested, "12345"/"12345"
     * fails the length check, and " 123456 " passes because both values are trimmed.
     */
    protected boolean checkPwdNull() {
        String pwdStr = editTextPwd.getText().toString().trim();
        String pwdRstr = editTextPwdConfirm.getText().toString().trim();

        boolean b_pwd = StrUtil.isNotEmpty(pwdStr);
        boolean b_rpwd = StrUtil.isNotEmpty(pwdRstr);
        boolean b_equal = pwdStr.equals(pwdRstr);
        boolean b_len = pwdRstr.length() == 6;

        if (!b_pwd) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        } else if (!b_rpwd) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
            return false;
        } else if (!b_equal) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
            return false;
        } else if (!b_len) {
            Toast.makeText(this, getString(R.string.insurance_pwd_change_err1), Toast.LENGTH_LONG).show();
            return false;
        } else return b_pwd && b_rpwd && b_equal && b_len;
    }

    // 自动转移电子凭证申领方法调用
    private void signEcard(String pwd) {
        // Builds a REST client for EcardNetOperate on the stored base URL with a persistent cookie
        // store. If create returns null, the method returns silently before the loading dialog is
        // shown.
        PersistentCookieStore store = new PersistentCookieStore(this);
        EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class).setCookie(store).create();
        if (ecardNetOperate == null) {
            return;
        }
        // The guard avoids showing the dialog twice if it is already up.
        if (this.loadingDialog != null && !this.loadingDialog.isShow()) {
            this.loadingDialog.showLoading(null);
        }
        String personId = this.personInfo.getId();
        // Sends the person id, the face token, and the password after PasswordUtil's RSA
        // encryption; the plain password is never passed on.
        ecardNetOperate.signEcard(personId, this.faceToken, PasswordUtil.encryptByRSA(pwd),
                new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity personInfoEntity) {
                        // The switch to the done layout happens on any success, even with an empty
                        // body. Only the local storage below depends on personInfoEntity being
                        // non-null.
                        isPwdDone = true;
                        // 密码设置成功，进入电子凭证成功界面
                        stepView.setCurrent(2, 0);
                        layoutPrefix.setVisibility(View.GONE);
                        layoutNext.setVisibility(View.GONE);
                        layoutPwd.setVisibility(View.GONE);
                        layoutDone.setVisibility(View.VISIBLE);

                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        if (personInfoEntity != null) {
                            Toast.makeText(LocalEcardGetAvtivity.this, "申领成功！", Toast.LENGTH_LONG).show();
                            personInfo = personInfoEntity;
                            // The stored selected insurance record is overwritten only when it
                            // belongs to the same person id.
                            if (InsuranceUtils.hasSelectedInsurance(LocalEcardGetAvtivity.this)) {
                                PersonInfoEntity info = InsuranceUtils.getInsurance(LocalEcardGetAvtivity.this);
                                if (personInfo.getId().equals(info.getId())) {
                                    InsuranceUtils.saveInsurance(LocalEcardGetAvtivity.this, personInfo);
                                }
                            }
                            // The server's relation is compared against PersonRelation.self's
                            // ordinal written as a decimal string. When it matches, the record is
                            // treated as the user's own: login level and auth extra are saved,
                            // authChannel is set to "0", and the record is stored as self.
                            if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                                LoginModel.Instance(LocalEcardGetAvtivity.this).saveUserLevel("l2");
                                LoginModel.Instance(LocalEcardGetAvtivity.this).saveAuthExtra(
                                        new AuthExtra("211199", "油田职工"));
                                personInfo.setAuthChannel("0");
                                InsuranceUtils.saveSelf(LocalEcardGetAvtivity.this, personInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errcode, String errmsg,
                                          Throwable throwable) {
                        if (errcode > -10 && errcode < 10 && StrUtil.isNotEmpty(errmsg)) {
                            Toast.makeText(LocalEcardGetAvtivity.this, errmsg, Toast.LENGTH_LONG).show();
                        }
                        // Logged whatever the errcode, even when no toast was shown.
                        LogUtil.e(LocalEcardGetAvtivity.class.getSimpleName(), errmsg);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // The password layout stays visible, so the user can edit and resubmit;
                        // back keeps cancelling until this becomes true.
                        isPwdDone = false;
                    }
                });
    }

    // 参保人自主申领方法调用
    private void signEcardOwn() {
        // Same client setup and null-client early return as signEcard, but no password is sent,
        // and success sets isLiveDone rather than isPwdDone.
        PersistentCookieStore store = new PersistentCookieStore(this);
        EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class).setCookie(store).create();
        if (ecardNetOperate == null) {
            return;
        }
        if (this.loadingDialog != null && !this.loadingDialog.isShow()) {
            this.loadingDialog.showLoading(null);
        }
        String personId = this.personInfo.getId();

        ecardNetOperate.signEcardOwn(personId, this.faceToken, new NCallback<PersonInfoEntity>(LocalEcardGetAvtivity.this,
                new TypeReference<PersonInfoEntity>() {
                }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity personInfoEntity) {
                isLiveDone = true;
                // 申领成功，进入电子凭证成功界面
                stepView.setCurrent(1, 0);
                layoutPrefix.setVisibility(View.GONE);
                layoutNext.setVisibility(View.GONE);
                layoutPwd.setVisibility(View.GONE);
                layoutDone.setVisibility(View.VISIBLE);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // Storage follows the same rules as in signEcard: update the selected insurance
                // only for the same id, and save self data only for the self relation.
                if (personInfoEntity != null) {
                    Toast.makeText(LocalEcardGetAvtivity.this, "申领成功！", Toast.LENGTH_LONG).show();
                    personInfo = personInfoEntity;
                    if (InsuranceUtils.hasSelectedInsurance(LocalEcardGetAvtivity.this)) {
                        PersonInfoEntity info = InsuranceUtils.getInsurance(LocalEcardGetAvtivity.this);
                        if (personInfo.getId().equals(info.getId())) {
                            InsuranceUtils.saveInsurance(LocalEcardGetAvtivity.this, personInfo);
                        }
                    }
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        LoginModel.Instance(LocalEcardGetAvtivity.this).saveUserLevel("l2");
                        LoginModel.Instance(LocalEcardGetAvtivity.this).saveAuthExtra(
                                new AuthExtra("999999999", "油田家属"));
                        personInfo.setAuthChannel("0");
                        InsuranceUtils.saveSelf(LocalEcardGetAvtivity.this, personInfo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errcode, String errmsg, Throwable throwable) {
                if (errcode > -10 && errcode < 10 && StrUtil.isNotEmpty(errmsg)) {
                    Toast.makeText(LocalEcardGetAvtivity.this, errmsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(LocalEcardGetAvtivity.class.getSimpleName(), errmsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The prefix layout is still visible, so the user can run the face check again;
                // back keeps returning RESULT_CANCELED meanwhile.
                isLiveDone = false;
            }
        });
    }

    /**
     * Returns the current personInfo under the key "PersonInfoEntity", which differs from the
     * "personInfo" key read on entry, then finishes with RESULT_OK. After a successful request
     * this is the server's updated record.
     */
    private void processDone() {
        Intent resultIntent = new Intent();
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("PersonInfoEntity", personInfo);
        resultIntent.putExtras(resultBundle);
        this.setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }
}

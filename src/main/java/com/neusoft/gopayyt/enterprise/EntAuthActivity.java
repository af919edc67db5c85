/*
 * Drives a company authorization screen: the user enters a company code and picks an insurance
 * type on a second screen, and the company name is fetched whenever the code field loses focus or
 * a type is chosen. Requesting a code first validates the form with checkCompany and then sends
 * the company data. On an "OK" reply a Timer counts down from 60 and posts each second to a
 * main-thread Handler that relabels the button. Submitting validates again, adds the typed SMS
 * code and calls auth, which on "OK" flags the stored member info as authorized and finishes with
 * RESULT_OK. The fields companyName and siTypeEntity are shared state, read by validation and by
 * fillEntity.
 */
package com.neusoft.gopayyt.enterprise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.ComMemberInfo;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceOrgSelectActivity;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 单位授权：输入单位编号并选择险种后查询单位名称，向单位经办人预留手机发送验证码，验证后完成授权
 */
public class EntAuthActivity extends SiActivity {

    /**
     * Request code passed to startActivityForResult for the insurance type picker;
     * onActivityResult reads a result only when this code matches.
     */
    private static final int REQUEST_CODE_SITYPE = 2;

    // 单位编号
    private EditText editTextCompanyCode;
    // 险种类型
    private RelativeLayout layoutSiType;
    private TextView textViewSiType;
    // 单位名称
    private TextView textViewCompanyName;
    // 经办人编号
    private EditText editTextOperator;
    // 验证码
    private EditText editTextSMS;
    private Button buttonGetCode;
    private Button buttonSubmit;

    private DrugLoadingDialog loadingDialog;

    // 已选择险种
    private SITypeEntity siTypeEntity;
    // 查询到的单位名称
    private String companyName;

    // 发送短信计时器
    private Handler handler;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Countdown start in seconds. Each countdown task copies it, so the button shows 60 down to 0,
     * one step per second.
     */
    private int allTime = 60;

    /**
     * 授权请求：单位授权信息加短信验证码
     */
    public static class CompanyAuthRequest extends CompanyAuthInfoEntity {

        /**
         * Adds the SMS code to the authorization fields, so fillEntity fills it the same way as
         * the plain entity used when sending the code.
         */
        private static final long serialVersionUID = 7043552841376702901L;

        /**
         * 短信验证码
         */
        private String captcha;

        public String getCaptcha() {
            return captcha;
        }

        public void setCaptcha(String captcha) {
            this.captcha = captcha;
        }
    }

    /**
     * initEvent attaches listeners to the views that initView looks up, so the views must be found
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_auth);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextCompanyCode = (EditText) findViewById(R.id.editTextCompanyCode);
        layoutSiType = (RelativeLayout) findViewById(R.id.layoutSiType);
        textViewSiType = (TextView) findViewById(R.id.textViewSiType);
        textViewCompanyName = (TextView) findViewById(R.id.textViewCompanyName);
        editTextOperator = (EditText) findViewById(R.id.editTextOperator);
        editTextSMS = (EditText) findViewById(R.id.editTextSMS);
        buttonGetCode = (Button) findViewById(R.id.buttonGetCode);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Back in the title bar closes the screen and hands the caller RESULT_CANCELED.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, getString(R.string.scr1_ent_auth_title));
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        // 倒计时显示处理
        handler = new Handler() {
            // The handler is created in onCreate on the main thread, so ticks posted from the
            // Timer thread are handled there and can touch the button; msg.what carries the
            // seconds left.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every tick, zero included, first shows the resend text with the seconds left. At
                // zero the timer is then cancelled, the get-code label replaces that text and the
                // button becomes clickable again.
                buttonGetCode.setText(MessageFormat.format(getString(R.string.scr1_sms_resend), msg.what));
                if (msg.what == 0) {
                    timer.cancel();
                    buttonGetCode.setText(getString(R.string.scr1_sms_get));
                    buttonGetCode.setClickable(true);
                }
            }
        };

        // 选择险种
        layoutSiType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EntAuthActivity.this, InsuranceOrgSelectActivity.class);
                // The chosen type comes back in onActivityResult under REQUEST_CODE_SITYPE.
                startActivityForResult(intent, REQUEST_CODE_SITYPE);
            }
        });

        // 单位编号输入完成后查询单位名称
        editTextCompanyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the code field starts the name lookup. getCompanyName itself skips the
                // call while the code is blank or no type is chosen.
                if (!hasFocus) {
                    getCompanyName();
                }
            }
        });

        buttonGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation must pass before sending, because fillEntity reads siTypeEntity
                // without a null check.
                hideInputMethod();
                if (checkCompany()) {
                    sendSMS();
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                if (!checkCompany()) {
                    return;
                }
                // The SMS code is checked only here; checkCompany ignores it, so requesting a code
                // needs no captcha.
                if (StrUtil.isEmpty(editTextSMS.getText().toString().trim())) {
                    Toast.makeText(EntAuthActivity.this, getString(R.string.scr1_sms_empty), Toast.LENGTH_LONG).show();
                    return;
                }
                auth();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result is ignored on cancel or when no data comes back. A new type starts a
        // fresh name lookup, since the name depends on both code and type.
        if (requestCode == REQUEST_CODE_SITYPE && resultCode == RESULT_OK && data != null) {
            siTypeEntity = (SITypeEntity) data.getSerializableExtra("SITypeEntity");
            if (siTypeEntity != null) {
                textViewSiType.setText(siTypeEntity.getName());
                getCompanyName();
            }
        }
    }

    /**
     * 单位信息校验
     */
    private boolean checkCompany() {
        // Checks run in order and stop at the first failure, each with its own toast: code,
        // insurance type, looked-up name, then operator ID. A missing name also restarts the
        // lookup, so a later tap can pass once the name arrives.
        if (StrUtil.isEmpty(editTextCompanyCode.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.scr1_ent_auth_code_empty), Toast.LENGTH_LONG).show();
            return false;
        }
        if (siTypeEntity == null) {
            Toast.makeText(this, getString(R.string.scr1_ent_auth_sitype_empty), Toast.LENGTH_LONG).show();
            return false;
        }
        if (StrUtil.isEmpty(companyName)) {
            Toast.makeText(this, getString(R.string.scr1_ent_auth_name_empty), Toast.LENGTH_LONG).show();
            getCompanyName();
            return false;
        }
        if (StrUtil.isEmpty(editTextOperator.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.scr1_ent_auth_operator_empty), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a new REST client for each request from the app's base URL, with a persistent cookie
     * store attached; each caller checks the result for null before using it.
     */
    private EnterpriseNetOperate createOperate() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        return new NRestAdapter<EnterpriseNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EnterpriseNetOperate.class)
                .setCookie(cookieStore).create();
    }

    /**
     * Copies the trimmed form values, the cached name and the type code into the entity.
     * siTypeEntity must be non-null, which checkCompany ensures before both callers get here.
     */
    private void fillEntity(CompanyAuthInfoEntity entity) {
        entity.setCompanyCode(editTextCompanyCode.getText().toString().trim());
        entity.setSiType(siTypeEntity.getCode());
        entity.setCompanyName(companyName);
        entity.setOperatorId(editTextOperator.getText().toString().trim());
    }

    /**
     * 根据单位编号、险种查询单位名称
     */
    private void getCompanyName() {
        final String code = editTextCompanyCode.getText().toString().trim();
        // Without both a code and a type no lookup is made, and the previous name stays.
        if (StrUtil.isEmpty(code) || siTypeEntity == null) {
            return;
        }
        EnterpriseNetOperate operate = createOperate();
        if (operate == null) {
            return;
        }
        // The name is cleared before the request, so checkCompany rejects the form until a fresh
        // name arrives; a failed lookup leaves it empty.
        companyName = null;
        textViewCompanyName.setText(null);
        showLoading();
        operate.getNameByCode(code, siTypeEntity.getCode(), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String name) {
                hideLoading();
                companyName = name;
                textViewCompanyName.setText(name);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                hideLoading();
                // A server message is shown only for error codes -9 to 9 and only when it has
                // text; all others are just logged. For example, errorCode 3 with a message shows
                // a toast, while 500 does not.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(EntAuthActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EntAuthActivity.class, msg);
            }
        });
    }

    /**
     * 校验单位与经办人并发送验证码
     */
    private void sendSMS() {
        EnterpriseNetOperate operate = createOperate();
        if (operate == null) {
            return;
        }
        CompanyAuthInfoEntity entity = new CompanyAuthInfoEntity();
        fillEntity(entity);

        // The button is disabled before the request so repeated taps cannot send twice. Each
        // failure path makes it clickable again, and success leaves it disabled until the
        // countdown reaches zero.
        buttonGetCode.setClickable(false);
        showLoading();
        operate.checkAndSendSMS(entity, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                hideLoading();
                // Any reply other than "OK" (case ignored) counts as refusal, and the button
                // becomes clickable again.
                if (!"OK".equalsIgnoreCase(response)) {
                    buttonGetCode.setClickable(true);
                    Toast.makeText(EntAuthActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(EntAuthActivity.this, getString(R.string.scr1_sms_sent), Toast.LENGTH_LONG).show();
                // Each successful send creates a new Timer. With no delay and a 1000 ms period it
                // produces 61 ticks, 60 down to 0; then the task cancels itself and the handler
                // cancels the timer.
                timer = new Timer();
                timerTask = new TimerTask() {
                    // A per-task copy of allTime, so every send restarts at 60.
                    int remaining = allTime;

                    @Override
                    public void run() {
                        Message msg = new Message();
                        // Posts the value before decrementing it; after the 0 tick, remaining is
                        // -1 and the task stops.
                        msg.what = remaining--;
                        handler.sendMessage(msg);
                        if (remaining < 0) {
                            this.cancel();
                        }
                    }
                };
                timer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                hideLoading();
                buttonGetCode.setClickable(true);
                // Same -9 to 9 filter as in getCompanyName before the server message is shown.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(EntAuthActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EntAuthActivity.class, msg);
            }
        });
    }

    /**
     * 提交授权
     */
    private void auth() {
        EnterpriseNetOperate operate = createOperate();
        if (operate == null) {
            return;
        }
        // Refills from the current form, so edits made after the code was sent go into this
        // request, along with the captcha.
        CompanyAuthRequest request = new CompanyAuthRequest();
        fillEntity(request);
        request.setCaptcha(editTextSMS.getText().toString().trim());

        showLoading();
        operate.auth(request, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                hideLoading();
                // Only an "OK" reply (case ignored) counts as success. The locally saved member
                // info is flagged only when it exists; then the screen closes with RESULT_OK.
                if ("OK".equalsIgnoreCase(response)) {
                    // 已有授权单位
                    ComMemberInfo extInfo = LoginModel.Instance(EntAuthActivity.this).getExtInfo();
                    if (extInfo != null) {
                        extInfo.setEntAuth(true);
                        LoginModel.Instance(EntAuthActivity.this).saveExtInfo(extInfo);
                    }
                    Toast.makeText(EntAuthActivity.this, getString(R.string.scr1_ent_auth_success), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(EntAuthActivity.this, getString(R.string.scr1_ent_auth_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                hideLoading();
                // Same -9 to 9 message filter as the other callbacks.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(EntAuthActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EntAuthActivity.class, msg);
            }
        });
    }

    /**
     * Both loading helpers check the dialog's state first, so overlapping requests neither show it
     * twice nor hide an already hidden dialog.
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so the Timer thread stops posting to a handler whose
        // screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }
}

/*
 * Registers an account from a name, an ID-card number, a mobile number with an SMS code, and a
 * password. The get-code button validates the number, asks for confirmation in a dialog and
 * requests an SMS. On an "OK" reply, a Timer counts down 60 seconds through a Handler that
 * relabels the button. Submit runs checkNull and then chains two calls: the code is verified
 * first, and only an "OK" reply leads to regist. The loading dialog stays up across both calls and
 * is hidden at each end point. On success, a dialog opens the login flow and closes this screen.
 */
package com.neusoft.gopayyt.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.IdcardUtils;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.data.BaseUser;
import com.neusoft.gopayyt.function.account.data.SMSPushData;
import com.neusoft.gopayyt.function.account.data.SMSVarifyData;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 详细描述:注册账户（姓名、身份证号、手机号短信验证、登录密码）
 */
public class RegisterActivity extends SiActivity {

    // 添加布局成员
    private EditText editTextName;
    private EditText editTextIDCard;
    private EditText editTextPhoneNo;
    private EditText editTextPhoneSMS;
    private Button buttonGetCode;
    private EditText editTextPwd;
    private EditText editTextPwdConfirm;
    private CheckBox checkBoxAgreement;
    private TextView textViewAgreement;
    private Button buttonSubmit;

    // 等待框
    private DrugLoadingDialog loadingDialog;

    // 发送短信计时器
    private Handler handler;
    /**
     * timer and timerTask belong to the current countdown and are cancelled in onDestroy. Each
     * successful send replaces them with a new pair.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Countdown length in seconds, and the first number the button shows.
     */
    private int allTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // 获取布局组件
        this.initView();
        // 初始化处理
        this.initData();
        // 初始化事件
        this.initEvent();
    }

    @Override
    protected void initView() {
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextIDCard = (EditText) findViewById(R.id.editTextIDCard);
        editTextPhoneNo = (EditText) findViewById(R.id.editTextPhoneNo);
        editTextPhoneSMS = (EditText) findViewById(R.id.editTextPhoneSMS);
        buttonGetCode = (Button) findViewById(R.id.buttonGetCode);
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextPwdConfirm = (EditText) findViewById(R.id.editTextPwdConfirm);
        checkBoxAgreement = (CheckBox) findViewById(R.id.checkBoxAgreement);
        textViewAgreement = (TextView) findViewById(R.id.textViewAgreement);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        // 等待框
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.scr1_register_title));
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        // 倒计时显示处理
        handler = new Handler() {
            // The Handler is created on the main thread, so messages posted from the Timer's
            // background thread are handled there, where views may be changed. msg.what carries
            // the seconds left.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                buttonGetCode.setText(MessageFormat.format(getString(R.string.scr1_sms_resend), msg.what));
                // At zero the timer is stopped and the button's label and clickability are
                // restored. The timer task also cancels itself once its counter drops below zero.
                if (msg.what == 0) {
                    timer.cancel();
                    buttonGetCode.setText(getString(R.string.activity_register_getcode));
                    buttonGetCode.setClickable(true);
                }
            }
        };

        buttonGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = editTextPhoneNo.getText().toString().trim();
                if (!checkPhone(number)) {
                    return;
                }
                sendSMSCode(number);
            }
        });

        // 注册条款
        textViewAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideInputMethod();
                // Only input that passes every local check reaches the server.
                if (checkNull()) {
                    varifyCode();
                }
            }
        });
    }

    /**
     * 判空
     */
    protected boolean checkNull() {
        // Checks run in field order and stop at the first failure, each with its own toast, so the
        // user sees one error at a time.
        String name = editTextName.getText().toString().trim();
        // The ID number is upper-cased here, and regist sends it in the same form.
        String idCard = editTextIDCard.getText().toString().toUpperCase().trim();
        String phoneNumber = editTextPhoneNo.getText().toString().trim();
        String smsCode = editTextPhoneSMS.getText().toString().trim();
        String pwd = editTextPwd.getText().toString().trim();
        String pwdConfirm = editTextPwdConfirm.getText().toString().trim();

        if (StrUtil.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.activity_register_name_hint), Toast.LENGTH_LONG).show();
            return false;
        }
        if (StrUtil.isEmpty(idCard)) {
            Toast.makeText(this, getString(R.string.insurance_addmod_idcard_hint0), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!IdcardUtils.validateCard(idCard)) {
            Toast.makeText(this, getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!checkPhone(phoneNumber)) {
            return false;
        }
        if (StrUtil.isEmpty(smsCode)) {
            Toast.makeText(this, getString(R.string.error_account_no_verify), Toast.LENGTH_LONG).show();
            return false;
        }
        // A non-empty code must still pass isExtraLenghNum with length 6 before anything is sent.
        if (!StrUtil.isExtraLenghNum(smsCode, 6)) {
            Toast.makeText(this, getString(R.string.error_account_error_verify), Toast.LENGTH_LONG).show();
            return false;
        }
        if (StrUtil.isEmpty(pwd)) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (StrUtil.isEmpty(pwdConfirm)) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
            return false;
        }
        // The passwords are compared after trimming, and regist encrypts that same trimmed value.
        if (!pwd.equals(pwdConfirm)) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!PasswordUtil.isPasswordSafe(pwd)) {
            Toast.makeText(this, getString(R.string.error_account_rule_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!checkBoxAgreement.isChecked()) {
            Toast.makeText(this, getString(R.string.scr1_register_agreement_err), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 手机号相关校验
     */
    protected boolean checkPhone(String phoneNumber) {
        // Both checks run before branching. An empty number shows the no-phone message, any other
        // failure shows the format message, and the method returns true only if both checks pass.
        boolean phoneExistFlg = StrUtil.isNotEmpty(phoneNumber);
        boolean phoneFlg = StrUtil.isMobileNoLength(phoneNumber);
        if (!phoneExistFlg) {
            Toast.makeText(this, getString(R.string.error_account_no_phone), Toast.LENGTH_LONG).show();
        } else if (!phoneFlg) {
            Toast.makeText(this, getString(R.string.error_account_error_phone), Toast.LENGTH_LONG).show();
        }
        return (phoneFlg && phoneExistFlg);
    }

    /**
     * 发送短信验证码确认
     */
    private void sendSMSCode(final String number) {
        // The confirmation shows the masked number. Only the positive button sends the request,
        // and the dialog cannot be dismissed with back or by touching outside it.
        new MaterialDialog.Builder(this)
                .title(R.string.activity_register_getcode)
                .content(getResources().getString(R.string.activity_register_sendto) + StrUtil.getMaskedMobileNo(number))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getVerify(number);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * 获取验证码
     */
    private void getVerify(final String phoneNo) {
        // The button is disabled at once to block repeated sends. Every failure path re-enables
        // it, and on success it stays disabled until the countdown reaches 0.
        buttonGetCode.setClickable(false);
        AccountUnify service = new NRestAdapter<AccountUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), AccountUnify.class).create();
        if (service == null) {
            buttonGetCode.setClickable(true);
            return;
        }

        SMSPushData data = new SMSPushData();
        data.setMobile(phoneNo);
        // 短信模板及参数（应用名称）由服务端填充短信内容
        data.setTemplateId(6);
        List<Map<String, String>> codeList = new ArrayList<>();
        Map<String, String> codeMsg = new HashMap<>();
        codeMsg.put("key", "company");
        codeMsg.put("value", getString(R.string.app_name));
        codeList.add(codeMsg);
        data.setParams(codeList);

        showLoading(getString(R.string.scr1_sms_sending));
        service.sendSMS(data, new NCallback<String>(this, String.class) {

            @Override
            public void onSuccess(int id, List<Header> headers, String response) {
                hideLoading();
                // Only a case-insensitive "OK" counts as sent. Any other reply re-enables the
                // button and shows the push-unavailable message.
                if (!"OK".equalsIgnoreCase(response)) {
                    buttonGetCode.setClickable(true);
                    Toast.makeText(RegisterActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                    return;
                }
                // 获取验证码成功，开始倒计时
                timer = new Timer();
                timerTask = new TimerTask() {
                    // The counter is posted before it is decremented, so the button shows 60 down
                    // to 0, one second apart, for 61 messages in all. After 0 is posted the
                    // counter is -1 and the task cancels itself.
                    int remaining = allTime;

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = remaining--;
                        handler.sendMessage(msg);
                        if (remaining < 0) {
                            this.cancel();
                        }
                    }
                };
                // A delay of 0 shows the first number immediately, then one message follows every
                // 1000 ms.
                timer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onFailure(int id, List<Header> headers, int code, String response, Throwable e) {
                buttonGetCode.setClickable(true);
                hideLoading();
                // The server message is shown only for codes from -9 to 9 with non-empty text.
                // Everything else is only logged.
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(response)) {
                    Toast.makeText(RegisterActivity.this, response, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(RegisterActivity.class, response);
            }
        });
    }

    /**
     * 校验短信验证码，通过后注册
     */
    private void varifyCode() {
        AccountUnify service = new NRestAdapter<AccountUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), AccountUnify.class).create();
        if (service == null) {
            return;
        }
        // The code is kept in a final local so regist receives exactly the value that was
        // verified.
        final String smsCode = editTextPhoneSMS.getText().toString().trim();
        SMSVarifyData data = new SMSVarifyData();
        data.setMobile(editTextPhoneNo.getText().toString().trim());
        data.setCode(smsCode);

        showLoading(null);
        service.varifySMSCode(data, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int id, List<Header> headers, String response) {
                // On "OK" the loading dialog stays open while regist continues. It is hidden here
                // only on the other outcomes.
                if ("OK".equalsIgnoreCase(response)) {
                    regist(smsCode);
                } else {
                    hideLoading();
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_account_error_verify), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int id, List<Header> headers, int code, String response, Throwable e) {
                hideLoading();
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(response)) {
                    Toast.makeText(RegisterActivity.this, response, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(RegisterActivity.class, response);
            }
        });
    }

    /**
     * 注册
     */
    private void regist(String smsCode) {
        AccountUnify service = new NRestAdapter<AccountUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), AccountUnify.class).create();
        // The loading dialog from varifyCode is still showing, so this early exit has to hide it.
        if (service == null) {
            hideLoading();
            return;
        }
        BaseUser user = new BaseUser();
        user.setUsername(editTextName.getText().toString().trim());
        user.setIdNumber(editTextIDCard.getText().toString().toUpperCase().trim());
        user.setPhone(editTextPhoneNo.getText().toString().trim());
        // 密码与登录相同，RSA加密后提交
        user.setPassword(PasswordUtil.encryptByRSA(editTextPwd.getText().toString().trim()));

        service.regist(smsCode, user, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int id, List<Header> headers, String response) {
                hideLoading();
                if ("OK".equalsIgnoreCase(response)) {
                    showSuccessDialog();
                } else {
                    Toast.makeText(RegisterActivity.this, getString(R.string.scr1_register_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int id, List<Header> headers, int code, String response, Throwable e) {
                hideLoading();
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(response)) {
                    Toast.makeText(RegisterActivity.this, response, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(RegisterActivity.class, response);
            }
        });
    }

    /**
     * 注册成功弹窗，前往登录
     */
    private void showSuccessDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.scr1_register_success_title)
                .content(R.string.scr1_register_success)
                .positiveText(R.string.activity_findpwd_jump)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Opening the login flow and then finishing takes the register screen out
                        // of the back stack.
                        LoginManager.startUnionLogin(RegisterActivity.this);
                        RegisterActivity.this.finish();
                    }
                })
                .cancelable(false).show();
    }

    /**
     * Both methods check isShow, so repeated calls do nothing.
     */
    public void showLoading(String msg) {
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(msg);
        }
    }

    public void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    @Override
    public void finish() {
        // Every way of closing the screen hides the soft keyboard first, including the back button
        // and finishing after registration.
        super.hideInputMethod();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the Timer thread from posting to the Handler after the screen is
        // destroyed.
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

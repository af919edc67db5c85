/*
 * Lets a logged-in user change the login password by confirming an SMS code sent to the login
 * phone and entering the old password and the new one twice. onCreate runs initView, initData and
 * initEvent in that order, because initEvent wires listeners onto the views that initView looks
 * up. Requesting a code goes from the code button through checkPhone and a confirmation dialog to
 * getVerify. When the server answers "OK", a Timer posts countdown messages to the handler, which
 * relabels the button. Submitting runs checkNull and then submitPasswdData, and the timer,
 * timerTask and handler fields are shared by getVerify, the handler and onDestroy.
 */
package com.neusoft.gopayyt.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.CzauthSendByMobile;
import com.neusoft.gopayyt.account.data.PasswordData;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 详细描述:修改登录密码
 */
public class ModPwdActivity extends SiActivity {

    // 添加布局成员
    private EditText editTextPhoneNo;
    private EditText editTextPhoneSMS;
    private Button buttonGetCode;
    private EditText editTextOriginalPwd;
    private EditText editTextPwd;
    private EditText editTextPwdConfirm;
    private Button buttonSubmit;

    // 等待框
    private DrugLoadingDialog loadingDialog;

    // 发送短信计时器
    private Handler handler;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Countdown length in seconds: the countdown task fires every 1000 ms and sends one tick per
     * second, starting from this value.
     */
    private int allTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modpwd);
        // 获取布局组件
        this.initView();
        // 初始化处理
        this.initData();
        // 初始化事件
        this.initEvent();
    }

    /**
     * 初始化控件
     *
     */
    @Override
    protected void initView() {
        // Every id must exist in activity_modpwd. The loading dialog is created only here and
        // reused by showLoading and hideLoading for both network calls.
        editTextPhoneNo = (EditText) this.findViewById(R.id.editTextPhoneNo);
        editTextPhoneSMS = (EditText) this.findViewById(R.id.editTextPhoneSMS);
        buttonGetCode = (Button) this.findViewById(R.id.buttonGetCode);
        editTextOriginalPwd = (EditText) this.findViewById(R.id.editTextOriginalPwd);
        editTextPwd = (EditText) this.findViewById(R.id.editTextPwd);
        editTextPwdConfirm = (EditText) this.findViewById(R.id.editTextPwdConfirm);
        buttonSubmit = (Button) this.findViewById(R.id.buttonSubmit);
        // 等待框
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /**
     * 初始化数据
     *
     */
    @Override
    protected void initData() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // 设置值
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // The toolbar back arrow calls finish, so it also goes through the overridden finish that
        // hides the keyboard.
        SiToolBar.getTitleAndBackToolBar(toolbar, clickListener, this
                .getResources().getString(R.string.activity_modpwd_title));
    }

    /**
     * 初始化处理事件
     *
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        // 倒计时显示处理
        handler = new Handler() {
            // The {0} placeholder is filled with msg.what, so a tick of 42 shows "重新发送(42)".
            String countMsg = "重新发送({0})";

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                buttonGetCode.setText(MessageFormat.format(countMsg, msg.what));
                // The last tick carries 0. The countdown text set just above is replaced by the
                // original label, and the button takes clicks again in its normal color.
                if (msg.what == 0) {
                    // This stops the Timer thread created in getVerify; the task has already
                    // cancelled itself after sending 0.
                    timer.cancel();
                    buttonGetCode.setText("获取验证码");
                    buttonGetCode.setClickable(true);
                    buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
                }
            }

        };

        buttonGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取登录手机号
                String number = LoginModel.getLoginPhone();
                // The number comes from LoginModel rather than the phone field, because that field
                // only shows a masked number. checkPhone has already shown its own toast when it
                // fails.
                if (!checkPhone(number)) {
                    return;
                }
                sendSMSCode(number);
            }

        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideInputMethod();
                // Nothing is sent unless every check in checkNull passes.
                boolean checkRet = checkNull();
                if (checkRet) {
                    submitPasswdData();
                }
            }
        });

        // 设置默认值
        editTextPhoneNo.setText(StrUtil.getMaskedMobileNo(LoginModel.getLoginPhone()));
        // The field is read-only and shows only the masked login number.
        editTextPhoneNo.setEnabled(false);
        // 设置短信内容默认获得焦点
        editTextPhoneSMS.setFocusable(true);
        editTextPhoneSMS.setFocusableInTouchMode(true);
        editTextPhoneSMS.requestFocus();
        // 设置延迟时间
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on a Timer thread 300 ms after setup, once the SMS field holds focus. It
                // toggles the soft keyboard so that a hidden keyboard opens for that field.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);

    }

    /**
     * 判空
     */
    protected boolean checkNull() {
        // 获取用户输入
        String phoneNumber = LoginModel.getLoginPhone();
        // All inputs are trimmed, so leading and trailing spaces are neither checked nor
        // submitted; submitPasswdData trims the same way.
        String smsCode = editTextPhoneSMS.getText().toString().trim();
        String originalPwd = editTextOriginalPwd.getText().toString().trim();
        String pwd = editTextPwd.getText().toString().trim();
        String pwdConfirm = editTextPwdConfirm.getText().toString().trim();

        // 校验信息
        boolean phoneFlg = checkPhone(phoneNumber);
        boolean codeFlg = StrUtil.isNotEmpty(smsCode);
        boolean originalPwdFlg = StrUtil.isNotEmpty(originalPwd);
        boolean pwdFlg = StrUtil.isNotEmpty(pwd);
        boolean pwdComFlg = StrUtil.isNotEmpty(pwdConfirm);

        // Computed on the trimmed values, so "abc1 " and "abc1" count as equal.
        boolean pwdEqFlg = pwd.equals(pwdConfirm);
        boolean pwdRegFlg = PasswordUtil.isPasswordSafe(pwd);

        // 判空处理
        if (!phoneFlg) {
            return false;
        }

        if (!codeFlg) {
            Toast.makeText(this,
                    getString(R.string.error_account_no_verify),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // A non-empty code must also pass StrUtil.isExtraLenghNum with 6, otherwise the
        // invalid-code toast is shown.
        if (!StrUtil.isExtraLenghNum(smsCode, 6)) {
            Toast.makeText(this,
                    getString(R.string.error_account_error_verify),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (!originalPwdFlg) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (!pwdFlg) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!pwdComFlg) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!pwdEqFlg) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!pwdRegFlg) {
            Toast.makeText(this,
                    getString(R.string.error_account_rule_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // Every flag listed here is already true by this point, so reaching this line always
        // returns true.
        return (phoneFlg && codeFlg && originalPwdFlg && pwdFlg && pwdEqFlg && pwdRegFlg);
    }

    /**
     * 手机号相关校验
     */
    protected boolean checkPhone(String phoneNumber) {
        // 校验信息
        boolean phoneExistFlg = StrUtil.isNotEmpty(phoneNumber);
        // At most one toast appears: an empty number gets the no-phone message, and a non-empty
        // number failing the length check gets the format message.
        boolean phoneFlg = StrUtil.isMobileNoLength(phoneNumber);

        // 判空处理
        if (!phoneExistFlg) {
            Toast.makeText(this,
                    getString(R.string.error_account_no_phone),
                    Toast.LENGTH_LONG).show();
        } else if (!phoneFlg) {
            // 格式校验
            Toast.makeText(this,
                    getString(R.string.error_account_error_phone),
                    Toast.LENGTH_LONG).show();
        }
        // Returns true only when the number is present and passes the length check.
        return (phoneFlg && phoneExistFlg);
    }

    /**
     * 发送短信验证码
     */
    private void sendSMSCode(final String number) {
        // 提示窗口，
        new MaterialDialog.Builder(this)
                .title(R.string.activity_register_getcode)
                .content(this.getResources().getString(R.string.activity_register_sendto) + StrUtil.getMaskedMobileNo(number))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // 获取验证码
                        getVerify(number);
                        // getVerify only starts an asynchronous request, so the dialog closes
                        // right away while the loading dialog takes over.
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
     *
     */
    private void getVerify(final String phoneNo) {
        // 发送短信效果控制
        buttonGetCode.setClickable(false);
        // The button is disabled and grayed before the request so repeated taps cannot send
        // duplicate SMS requests. Every failure path below restores it to clickable and
        // gray_orginal.
        buttonGetCode.setTextColor(getResources().getColor(R.color.gray));
        // 获取会话
        AccountUnify service = new NRestAdapter<AccountUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), AccountUnify.class)
                .create();
        // If no service can be created, the button is restored and nothing else happens, with no
        // message to the user.
        if (service == null) {
            buttonGetCode.setClickable(true);
            buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
            return;
        }

        CzauthSendByMobile sendData = new CzauthSendByMobile();
        // The request carries the login account as the id number, together with the login phone.
        sendData.setIdNumber(LoginModel.getLoginAccount());
        sendData.setMobilenumber(phoneNo);
        // 显示进度框
        showLoading("正在发送短信");

        // Unlike the password change, this request is built without the persistent cookie store.
        service.smsByPhone(sendData, new NCallback<String>(this, String.class) {

            @Override
            public void onSuccess(int id, List<Header> headers, String response) {
                // 隐藏提示框
                hideLoading();
                // Any answer other than "OK", compared case-insensitively, counts as failure: the
                // button is re-enabled and a toast is shown.
                if (!"OK".equalsIgnoreCase(response)) {
                    buttonGetCode.setClickable(true);
                    buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
                    Toast.makeText(ModPwdActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // 获取验证码成功
                timer = new Timer();
                timerTask = new TimerTask() {
                    // Each task starts from its own copy of allTime, so every countdown begins at
                    // 60.
                    int remaining = allTime;

                    @Override
                    public void run() {
                        // 发送消息到Handle
                        Message msg = new Message();
                        // Post-decrement sends the current value first, giving 60, 59 … 0. After 0
                        // is sent, remaining is -1, so the task cancels itself, which makes 61
                        // messages over about 60 seconds.
                        msg.what = remaining--;
                        // The handler was created on the main thread in initEvent, so
                        // handleMessage runs there and may update the button from this Timer
                        // thread's messages.
                        handler.sendMessage(msg);

                        if (remaining < 0) {
                            // 取消当前Task
                            this.cancel();
                        }
                    }
                };
                // A delay of 0 shows "重新发送(60)" at once, then one tick every 1000 ms.
                timer.schedule(timerTask, 0, 1000);

            }

            @Override
            public void onFailure(int id, List<Header> headers, int code, String response, Throwable e) {
                buttonGetCode.setClickable(true);
                buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
                hideLoading();
                // Only codes from -9 to 9 with a non-empty body show that body to the user. All
                // other failures are only logged.
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(response)) {
                    Toast.makeText(ModPwdActivity.this, response, Toast.LENGTH_LONG)
                            .show();
                }
                LogUtil.e(FindPwdActivity.class, response);
            }
        });
    }

    /**
     * 设置密码
     */
    private void submitPasswdData() {
        // 获取用户输入
        String smsCode = editTextPhoneSMS.getText().toString().trim();
        String pwd = editTextPwd.getText().toString().trim();
        String originalPwd = editTextOriginalPwd.getText().toString().trim();

        // The persistent cookie store is attached so the stored session cookies go with the change
        // request.
        PersistentCookieStore myCookieStorage = new PersistentCookieStore(this);

        // 获取会话
        AccountUnify service = new NRestAdapter<AccountUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), AccountUnify.class)
                .setCookie(myCookieStorage).create();
        // Returns silently; the loading dialog has not been shown yet, so nothing needs undoing.
        if (service == null) {
            return;
        }

        // 封装密码信息
        PasswordData resetPwdData = new PasswordData();
        // Both passwords are RSA-encrypted through PasswordUtil before sending, while the SMS code
        // goes as entered.
        resetPwdData.setOriginalPassword(PasswordUtil.encryptByRSA(originalPwd));
        resetPwdData.setNewPassword(PasswordUtil.encryptByRSA(pwd));
        resetPwdData.setCaptcha(smsCode);

        // 显示进度框
        showLoading(null);

        // 请求数据
        service.changePwd(resetPwdData,
                new NCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(int id, List<Header> headers, String response) {
                        // 隐藏等待提示框
                        hideLoading();

                        // On "OK" the user sees the success toast and the screen closes. Any other
                        // answer shows the failure toast and keeps the inputs so the user can
                        // retry.
                        if ("OK".equalsIgnoreCase(response)) {
                            Toast.makeText(ModPwdActivity.this,
                                    ModPwdActivity.this.getResources().getString(R.string.activity_modpwd_success),
                                    Toast.LENGTH_LONG).show();
                            ModPwdActivity.this.finish();
                        } else {
                            Toast.makeText(ModPwdActivity.this,
                                    ModPwdActivity.this.getResources().getString(R.string.activity_modpwd_fail),
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(int id, List<Header> headers, int code, String response, Throwable e) {
                        // Uses the same rule as the SMS request: only codes from -9 to 9 with a
                        // non-empty body are shown, and the loading dialog is then hidden.
                        if (code > -10 && code < 10 && StrUtil.isNotEmpty(response)) {
                            Toast.makeText(ModPwdActivity.this, response,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(ModPwdActivity.class, response);
                        // 隐藏等待提示框
                        hideLoading();
                    }
                });
    }

    public void showLoading(String msg) {
        // The isShow guard stops a second show while a request is running. submitPasswdData passes
        // null as msg.
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(msg);
        }
    }

    public void hideLoading() {
        // The isShow guard lets both success and failure callbacks call this without checking the
        // dialog state.
        if (null != loadingDialog && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }
    @Override
    public void finish() {
        // Hides the keyboard before closing, on both the toolbar back path and the success path.
        super.hideInputMethod();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so its thread stops and sends no more messages to the
        // handler after the activity is gone. The fields are nulled afterwards.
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

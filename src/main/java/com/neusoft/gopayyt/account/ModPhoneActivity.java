/*
 * Lets the user change their phone number after confirming it with an SMS code. "Get code"
 * validates the number, asks for confirmation in a dialog and then calls smsByPhone; an "OK" reply
 * starts a one-second Timer that counts from allTime down to 0. Each tick goes through handler,
 * which updates the button label on the main thread and enables the button again at 0. Submit
 * validates both the number and the code, then calls changePhone with cookies. On "OK" it saves
 * the new number in LoginModel, sets RESULT_OK and finishes. The timer and timerTask fields are
 * shared by getVerify, the handler and onDestroy.
 */
package com.neusoft.gopayyt.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.CzauthMobileNumberUpdateRequest;
import com.neusoft.gopayyt.account.data.CzauthSendByMobile;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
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

public class ModPhoneActivity extends SiActivity {

    private EditText editTextPhoneNo;

    private EditText editTextPhoneSMS;

    private Button buttonGetCode;
    private Button buttonSubmit;
    /**
     * Built in initEvent on the main thread, so the countdown values posted from the Timer thread
     * reach the button on the UI thread.
     */
    private Handler handler;

    /* 验证码倒计时 */
    private Timer timer;
    /**
     * Set in getVerify on each successful send; onDestroy cancels it together with timer.
     */
    private TimerTask timerTask;
    /**
     * Seconds the countdown starts from; the button cannot be tapped until the count reaches 0.
     */
    private int allTime = 60;

    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_phone);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextPhoneNo = (EditText) findViewById(R.id.editTextPhoneNo);
        editTextPhoneSMS = (EditText) findViewById(R.id.editTextPhoneSMS);
        buttonGetCode = (Button) findViewById(R.id.buttonGetCode);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        SiToolBar.getTitleAndBackToolBar(toolbar, new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        }, getResources().getString(R.string.activity_mod_phone_title));
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        handler = new Handler() {

            // MessageFormat pattern whose {0} is replaced by the remaining seconds in msg.what.
            String countMsg = "重新发送({0})";

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The count label is set on every tick, including the 0 tick, where the lines
                // below replace it.
                buttonGetCode.setText(MessageFormat.format(countMsg, msg.what));
                // At 0 the whole Timer is cancelled, and the button gets its label, clickability
                // and original colour back.
                if (msg.what == 0) {
                    timer.cancel();
                    buttonGetCode.setText("获取验证码");
                    buttonGetCode.setClickable(true);
                    buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
                }
            }
        };


        buttonGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = editTextPhoneNo.getText().toString().trim();
                // checkPhone shows its own toast on failure, so nothing more is needed here.
                if (checkPhone(strPhone)) {
                    sendSMSCode(strPhone);
                }
            }
        });

        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                if (checkNull()) {
                    submitData();
                }
            }
        });

        // Focusing the phone field first means the keyboard toggled 300 ms later types into it.
        editTextPhoneNo.setFocusable(true);
        editTextPhoneNo.setFocusableInTouchMode(true);
        editTextPhoneNo.requestFocus();

        // 延迟弹出软键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Checks run in order: phone, then a non-empty code, then StrUtil.isExtraLenghNum(code, 6).
     * Each failure shows one toast and returns at once, so the final line is reached only when
     * both flags are true.
     */
    protected boolean checkNull() {
        String strPhone = editTextPhoneNo.getText().toString().trim();
        String strPhoneSMS = editTextPhoneSMS.getText().toString().trim();

        boolean phoneOk = true;
        boolean verifyOk = true;

        phoneOk = checkPhone(strPhone);
        if (!phoneOk) {
            return false;
        }

        boolean isVerify = StrUtil.isNotEmpty(strPhoneSMS);
        if (!isVerify) {
            Toast.makeText(this, getString(R.string.error_account_no_verify), Toast.LENGTH_LONG).show();
            return false;
        }

        verifyOk = StrUtil.isExtraLenghNum(strPhoneSMS, 6);
        if (!verifyOk) {
            Toast.makeText(this, getString(R.string.error_account_error_verify), Toast.LENGTH_LONG).show();
            return false;
        }

        return phoneOk && verifyOk;
    }

    /**
     * Both checks are always computed, but the empty-number toast wins. For example "" gets
     * error_account_no_phone, while a non-empty value that fails isMobileNoLength gets
     * error_account_error_phone.
     */
    protected boolean checkPhone(String strPhone) {
        boolean verifyOk = true;
        boolean phoneOk = true;
        verifyOk = StrUtil.isNotEmpty(strPhone);
        phoneOk = StrUtil.isMobileNoLength(strPhone);

        if (!verifyOk) {
            Toast.makeText(this, getString(R.string.error_account_no_phone), Toast.LENGTH_LONG).show();
        } else if (!phoneOk) {
            Toast.makeText(this, getString(R.string.error_account_error_phone), Toast.LENGTH_LONG).show();
        }

        return verifyOk && phoneOk;
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it, and the SMS is requested
     * only on confirm.
     */
    private void sendSMSCode(final String number) {
        new MaterialDialog.Builder(this)
                .title(R.string.activity_register_getcode)
                .content(getResources().getString(R.string.activity_register_sendto) + number)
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

    private void getVerify(final String strPhone) {
        // The button is disabled and greyed before the request so repeated taps cannot send again;
        // every failure path below enables it again.
        buttonGetCode.setClickable(false);
        buttonGetCode.setTextColor(getResources().getColor(R.color.gray));

        NRestAdapter nRestAdapter = new NRestAdapter<AccountUnify>(this, HttpHelper.loadBaseHttpUrl(this), AccountUnify.class);
        // Unlike submitData, no cookie store is attached to this adapter.
        AccountUnify accountUnify = (AccountUnify) nRestAdapter.create();
        // If creation fails here, the button is enabled again.
        if (accountUnify == null) {
            buttonGetCode.setClickable(true);
            buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
            return;
        }
        CzauthSendByMobile czauthSendByMobile = new CzauthSendByMobile();
        // The request carries the logged-in account from LoginModel along with the new number.
        czauthSendByMobile.setIdNumber(LoginModel.getLoginAccount());
        czauthSendByMobile.setMobilenumber(strPhone);
        showLoading("正在发送短信");
        accountUnify.smsByPhone(czauthSendByMobile, new NCallback<String>(this, String.class) {

            @Override
            public void onSuccess(int httpStatus, List<Header> headers, String response) {
                hideLoading();
                if ("OK".equalsIgnoreCase(response)) {
                    // The button stays unclickable while the countdown runs, and the handler
                    // enables it again at 0.
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        // Trace: i starts at 60, and the first run (delay 0) posts 60 and leaves
                        // 59. The run that posts 0 leaves i at -1, so the task cancels itself.
                        // That makes 61 messages over about 60 seconds, and the handler cancels
                        // the timer on receiving 0.
                        int i = allTime;

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = i--;
                            handler.sendMessage(message);
                            if (i < 0) {
                                cancel();
                            }
                        }
                    };
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    buttonGetCode.setClickable(true);
                    buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
                    Toast.makeText(ModPhoneActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int httpStatus, List<Header> headers, int eCode, String message, Throwable throwable) {
                buttonGetCode.setClickable(true);
                buttonGetCode.setTextColor(getResources().getColor(R.color.gray_orginal));
                hideLoading();
                // The server message is shown only for eCode between -9 and 9 with a non-empty
                // message; it is always logged.
                if (eCode > -10 && eCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(ModPhoneActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ModPhoneActivity.class, message);
            }
        });
    }

    private void submitData() {
        // Re-read and trimmed as in checkNull; both are final for the callback.
        final String newPhone = editTextPhoneNo.getText().toString().trim();
        final String captcha = editTextPhoneSMS.getText().toString().trim();

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter<AccountUnify>(this, HttpHelper.loadBaseHttpUrl(this), AccountUnify.class);
        AccountUnify accountUnify = (AccountUnify) nRestAdapter.setCookie(cookieStore).create();
        if (accountUnify == null) {
            return;
        }
        CzauthMobileNumberUpdateRequest czauthMobileNumberUpdateRequest = new CzauthMobileNumberUpdateRequest();
        // The old number is set only when LoginModel holds a non-empty one; otherwise the field is
        // left unset.
        if (StrUtil.isNotEmpty(LoginModel.getLoginPhone())) {
            czauthMobileNumberUpdateRequest.setOldMobileNumber(LoginModel.getLoginPhone());
        }
        czauthMobileNumberUpdateRequest.setNewMobileNumber(newPhone);
        czauthMobileNumberUpdateRequest.setCaptcha(captcha);
        showLoading(null);
        accountUnify.changePhone(czauthMobileNumberUpdateRequest, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int httpStatus, List<Header> headers, String response) {
                hideLoading();
                if ("OK".equalsIgnoreCase(response)) {
                    //修改成功则保存手机号
                    Toast.makeText(ModPhoneActivity.this, getResources().getString(R.string.activity_mod_phone_success), Toast.LENGTH_LONG).show();
                    // The new number is saved locally only after the server replies "OK".
                    LoginModel.Instance(ModPhoneActivity.this).saveLoginPhone(newPhone);
                    setResult(RESULT_OK);
                    ModPhoneActivity.this.finish();
                } else {
                    //修改失败
                    Toast.makeText(ModPhoneActivity.this, getResources().getString(R.string.activity_mod_phone_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int httpStatus, List<Header> headers, int eCode, String message, Throwable throwable) {
                if (eCode > -10 && eCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(ModPhoneActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ModPhoneActivity.class, message);
                hideLoading();
            }
        });
    }

    /**
     * Does nothing if the dialog is missing or already showing.
     */
    public void showLoading(String str) {
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(str);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard on every exit path, including the finish after a successful change.
        super.hideInputMethod();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so ticks are no longer posted to the handler after the screen is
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

/*
 * Asks the user for their account password, checks that it is not blank, RSA-encrypts it with
 * PasswordUtil and posts it to the server through GestureNetOperate.verifyPwd. A reply body of
 * "OK" finishes the screen with RESULT_OK. Any other reply shows an error toast and leaves the
 * screen open. The loading dialog is shown before the request and hidden in both callbacks.
 * Leaving with back hides the keyboard and returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.gesturelock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.gesturelock.net.GestureNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * 手势密码验证
 */
public class VerifyPwdActivity extends SiActivity {

    /**
     * 密码输入框
     */
    private EditText editTextPwd;

    /**
     * 删除密码
     */
    private ImageView imageDelPwd;

    /**
     * 隐藏/显示密码
     */
    private ImageView imageHidePwd;

    /**
     * 确定按钮
     */
    private Button buttonSubmit;

    /**
     * 密码是否隐藏
     */
    private boolean isHidden = true;

    /**
     * 加载框
     */
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pwd);
        // Views must be bound first, because initData and initEvent dereference the fields set
        // here and would throw NullPointerException if run earlier.
        initView();
        initData();
        initEvent();

    }

    @Override
    protected void initView() {
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        imageDelPwd = (ImageView) findViewById(R.id.imageDelPass);
        imageHidePwd = (ImageView) findViewById(R.id.imageHidePwd);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        // One dialog is created per screen and reused on every submit; verifyPwd checks isShow so
        // repeated taps don't show it twice.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_gesture_verify_title));
        // The field starts empty, so the delete icon starts hidden; from here on the text watcher
        // controls it.
        imageDelPwd.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        editTextPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete icon is visible exactly when the field holds at least one character:
                // typing "a" shows it, and deleting that "a" hides it again.
                if(editTextPwd.getText().length()>0){
                    imageDelPwd.setVisibility(View.VISIBLE);
                }else{
                    imageDelPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 删除按钮
        imageDelPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides this icon
                // again.
                editTextPwd.setText(null);

            }
        });
        // 隐藏密码按钮
        imageHidePwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isHidden records the current display mode, and each tap flips the icon, the
                // transformation method and the flag together so they stay in step.
                if (isHidden) {
                    imageHidePwd.setImageResource(R.drawable.ico_pass_show);
                    editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isHidden = false;
                } else {
                    imageHidePwd.setImageResource(R.drawable.ico_pass_hide);
                    editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isHidden = true;
                }
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end and typing continues after the last character.
                editTextPwd.setSelection(editTextPwd.getText().length());
            }
        });
        // 确定按钮

        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起键盘
                hideInputMethod();
                // Only a password that is non-blank after trimming reaches the network call;
                // otherwise checkNull has already shown a toast.
                if (checkNull()) {
                    hideInputMethod();
                    verifyPwd();
                }
            }
        });
        //自动弹出键盘
        editTextPwd.setFocusable(true);
        editTextPwd.setFocusableInTouchMode(true);
        editTextPwd.requestFocus();
        // The keyboard toggle runs 100 ms later instead of inside onCreate, giving the focused
        // field time to be laid out first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden when the screen opens, so this toggle shows it.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        hideInputMethod();
        // The cancel result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 检查密码是否为空
     */
    private boolean checkNull() {
        // Trimming makes input of only spaces, such as "   ", count as empty and show
        // error_account_no_pwd.
        String password = editTextPwd.getText().toString().trim();
        if (!StrUtil.isNotEmpty(password)) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 验证密码
     */
    private void verifyPwd() {
        // The persisted cookie store is attached to the adapter so the request carries the stored
        // cookies.
        PersistentCookieStore store = new PersistentCookieStore(this);
        GestureNetOperate taskApi = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this), GestureNetOperate.class).setCookie(store).create();
        // If the adapter cannot be created, the method returns before the dialog is shown, so no
        // spinner is left open.
        if (taskApi == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The same trimmed text that checkNull tested is RSA-encrypted and sent as the password
        // path value.
        taskApi.verifyPwd(PasswordUtil.encryptByRSA(editTextPwd.getText().toString().trim()), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only the exact body "OK" counts as success; putting the constant first also
                // makes a null body fall into the error branch.
                if ("OK".equals(data)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(VerifyPwdActivity.this, getString(R.string.activity_gesture_verify_err), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int err, String msg, Throwable e) {
                // Only codes strictly between -10 and 10 (that is, -9 to 9) show the message to
                // the user: err 3 with a message shows a toast, while err 500 is only logged.
                if (err > -10 && err < 10) {
                    // 显示可控制的错误
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(VerifyPwdActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(VerifyPwdActivity.class.getSimpleName(), msg);
                // The dialog is hidden on both the failure and success paths, so it never stays up
                // after a reply.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}

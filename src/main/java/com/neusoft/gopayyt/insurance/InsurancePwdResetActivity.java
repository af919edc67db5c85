/*
 * Shows a screen where the user types a password and its confirmation, then hands the checked
 * password back to the calling activity. onCreate binds the views, sets a title bar whose back
 * arrow routes to onBackPressed, wires the submit button and raises the keyboard. Submit runs
 * checkNull; on success the trimmed password goes back under the extra "pwd" with RESULT_OK. A
 * back press returns RESULT_CANCELED with no data.
 */
package com.neusoft.gopayyt.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

public class InsurancePwdResetActivity extends SiActivity{
    //密码
    private EditText editTextPwd;
    //确认密码
    private EditText editTextPwdConfirm;
    //提交按钮
    private Button buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_pwd_reset);

        // initView must run before initEvent, which reads buttonSubmit and editTextPwd; swapping
        // them would leave those fields null.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextPwd= (EditText)findViewById(R.id.editTextPwd);
        editTextPwdConfirm= (EditText)findViewById(R.id.editTextPwdConfirm);
        buttonSubmit= (Button) findViewById(R.id.buttonSubmit);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        }, getResources().getString(R.string.insurance_pwd_reset_title));
    }

    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏输入法
                hideInputMethod();

                if (!checkNull()) {
                    return;
                }

                // Trimmed the same way as in checkNull, so surrounding spaces never reach the
                // caller.
                String myPwd = editTextPwd.getText().toString().trim();
                hideInputMethod();

                Intent openBuyIntent = new Intent();
                openBuyIntent.putExtra("pwd", myPwd);
                // The result is set before finish so the caller receives it and can read the
                // password from the "pwd" extra.
                setResult(Activity.RESULT_OK, openBuyIntent);
                finish();

            }
        });
        //设置界面弹出软键盘
        editTextPwd.setFocusable(true);
        editTextPwd.setFocusableInTouchMode(true);
        editTextPwd.requestFocus();
        // The toggle is posted to the main thread 100 ms later, after requestFocus, so it acts on
        // the focused password field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * 校验密码输入
     */
    protected boolean checkNull() {
        String myPwd = editTextPwd.getText().toString().trim();
        String pwdConfirm = editTextPwdConfirm.getText().toString().trim();
        boolean isMyPwd = StrUtil.isNotEmpty(myPwd);
        boolean isPwdConfirm = StrUtil.isNotEmpty(pwdConfirm);
        boolean isDiffNumber = myPwd.equals(pwdConfirm);
        // Only the confirmation's length is checked, but passing also requires it to equal the
        // password, so both end up six characters.
        boolean isVaildPwd = pwdConfirm.length() == 6;
        if (!isMyPwd) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
        } else if (!isPwdConfirm) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
        } else if (!isDiffNumber) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
        } else if (!isVaildPwd) {
            Toast.makeText(this, getString(R.string.insurance_pwd_change_err1), Toast.LENGTH_LONG).show();
        }
        // Only the first failed check shows a toast. isPwdConfirm is left out of the result
        // because a non-empty password equal to the confirmation already implies it. Example:
        // "123456" twice passes; "12345" twice fails the length check; " 123456 " counts as six
        // after trimming.
        return isMyPwd && isDiffNumber && isVaildPwd;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        hideInputMethod();
        // Set before super.onBackPressed finishes the activity, so the caller sees RESULT_CANCELED
        // with no password.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}

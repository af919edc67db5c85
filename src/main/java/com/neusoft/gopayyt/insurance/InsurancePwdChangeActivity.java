/*
 * Changes the password of the person passed in as "personInfo" by checking three text fields and
 * sending the old and new passwords to the server. onCreate binds the views, reads the intent,
 * sets up the action bar, and then wires the submit button and opens the keyboard on the
 * old-password field. Submit hides the keyboard, runs checkNull, and only calls submitPwdData when
 * every check passes. submitPwdData shows loadingDialog while the request is in flight. A reply of
 * "OK" ends the screen with RESULT_OK, while any other reply or a failure keeps the user on the
 * screen.
 */
package com.neusoft.gopayyt.insurance;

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
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * 公共缴费-密码修改
 */
public class InsurancePwdChangeActivity extends SiActivity {

	/**
	 * Its id is sent with every change request, so it has to be present in the launching intent.
	 */
	private PersonInfoEntity personInfo;

	private Button buttonSubmit;

	private EditText editTextOriginalPwd, editTextPwd, editTextPwdConfirm;

    /**
     * 网络请求的加载Dialog
     */
    private DrugLoadingDialog loadingDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_pwd_change);
		// Order matters: initEvent uses the views found in initView.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		editTextOriginalPwd = (EditText) findViewById(R.id.editTextOriginalPwd);
		editTextPwd = (EditText) findViewById(R.id.editTextPwd);
		editTextPwdConfirm = (EditText) findViewById(R.id.editTextPwdConfirm);
		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

	@Override
	protected void initData() {
		getIntentData();

		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				},
				getResources().getString(R.string.insurance_pwd_entry_change));
	}

	@Override
	protected void initEvent() {
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideInputMethod();

				if (checkNull()) {
					submitPwdData();
				}

			}
		});

		// The field is made focusable and given focus first, so the delayed keyboard toggle below
		// opens onto it.
		editTextOriginalPwd.setFocusable(true);
		editTextOriginalPwd.setFocusableInTouchMode(true);
		editTextOriginalPwd.requestFocus();

		// 延时弹出输入框
		Handler handler = new Handler();
		// The toggle runs 100 ms later on this thread's handler rather than right away, so it
		// happens after the focus request above.
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);

	}

	/**
	 * With no intent, personInfo stays null.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
	}

	/**
	 * 验证信息
	 */
	protected boolean checkNull() {

		// All three values are trimmed, so surrounding spaces are neither sent nor counted toward
		// the length.
		String originalPwd = editTextOriginalPwd.getText().toString().trim();
		String pwd = editTextPwd.getText().toString().trim();
		String rePwd = editTextPwdConfirm.getText().toString().trim();

		boolean originalPwdFlag = StrUtil
				.isNotEmpty(originalPwd);

		boolean pwdFlag = StrUtil.isNotEmpty(pwd);

		boolean rePwdFlag = StrUtil.isNotEmpty(rePwd);

		boolean equalsFlag = pwd.equals(rePwd);

		// Only the confirmation's length is checked, but the equality check comes first and
		// rejects any mismatch, so the new password is also exactly six characters. For example,
		// "12345" typed twice passes equality and then fails here.
		boolean lenFlag = rePwd.length() == 6;

		// Checks run in a fixed order and stop at the first failure, so the user sees one toast at
		// a time. The old and new fields share the same empty-field message.
		if (!originalPwdFlag) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!pwdFlag) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!rePwdFlag) {
			Toast.makeText(this, getString(R.string.error_account_no_repwd),
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!equalsFlag) {
			Toast.makeText(this, getString(R.string.error_account_diff_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!lenFlag) {
			Toast.makeText(this, getString(R.string.insurance_pwd_change_err1),
					Toast.LENGTH_LONG).show();
			return false;
		}

		return originalPwdFlag && pwdFlag && equalsFlag && lenFlag;
	}
	
	 /**
     * 提交服务器信息
     */
    private void submitPwdData() {

		// The values are read again from the fields instead of being passed from checkNull. The
		// same trim applies, so they match what was checked.
		final String pwd = editTextPwd.getText().toString().trim();
		final String originalPwd = editTextOriginalPwd.getText().toString()
				.trim();

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		InsuranceNetOperate operation = (InsuranceNetOperate) new NRestAdapter(this,
				HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class).setCookie(cookieStore)
				.create();
		// Returning here happens before the loading dialog is shown, so no dialog is left open.
		if (operation == null) {
			return;
		}

		// The isShow guard keeps a second tap from opening the dialog twice.
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		// Both passwords go through PasswordUtil.encryptByRSA before sending. Only the person id
		// is sent as it is.
		operation.pwdChange(personInfo.getId(),
				PasswordUtil.encryptByRSA(originalPwd),
				PasswordUtil.encryptByRSA(pwd),
				new NCallback<String>(this, String.class) {

					@Override
					public void onSuccess(int state, List<Header> headers, String result) {
						// Only the exact string "OK" counts as success. Any other body, including
						// null, gives the generic error toast and keeps the form open.
						if ("OK".equals(result)) {
							Toast.makeText(InsurancePwdChangeActivity.this,
									getString(R.string.insurance_pwd_change_success),
									Toast.LENGTH_LONG).show();
							

							hideInputMethod();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(
									InsurancePwdChangeActivity.this,
									getString(R.string.insurance_pwd_change_err2),
									Toast.LENGTH_LONG).show();
						}

						// The dialog is hidden on both branches. On success this runs after finish
						// has been called.
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int state, List<Header> headers, int code, String msg,
							Throwable arg4) {
						// Same filter as the other insurance screens: only codes -9 to 9 with a
						// non-empty message reach the user, and everything is logged.
						if (code > -10
								&& code < 10
								&& StrUtil.isNotEmpty(msg)) {
							Toast.makeText(InsurancePwdChangeActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}

						LogUtil.e(InsurancePwdChangeActivity.class.getSimpleName(), msg);

						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}

						hideInputMethod();
					}
				});
	}
    	
    @Override
    public void onBackPressed() {
    	hideInputMethod();
    	// RESULT_CANCELED is set before the back navigation finishes the activity, so the caller
    	// can tell a cancel from a completed change.
    	setResult(RESULT_CANCELED);
        super.onBackPressed();

    }	
	
}

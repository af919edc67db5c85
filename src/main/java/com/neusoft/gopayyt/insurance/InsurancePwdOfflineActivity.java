/*
 * Submits a code together with a new six-character password for the person whose id arrives as
 * "personid", and closes with RESULT_OK once the server accepts it. The intent extra codeType
 * switches the whole screen between two modes: it sets the title, the code hint, whether the
 * example image shows, the empty-code message, and the type flag sent to the server. The submit
 * button validates the three fields with checkNull, then calls verifyOffCode, which shows
 * loadingDialog, sends the request, and handles the reply. Leaving by back always reports
 * RESULT_CANCELED.
 */
package com.neusoft.gopayyt.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

public class InsurancePwdOfflineActivity extends SiActivity {

	/**
	 * 验证码
	 */
	private EditText editTextCode;

	/**
	 * 新密码
	 */
	private EditText editTextPwd;

	/**
	 * 确认新密码
	 */
	private EditText editTextPwdConfirm;

	/**
	 * 提交按钮
	 */
	private Button buttonSubmit;

	/**
	 * 示例图片
	 */
	private ImageView imageViewEg;

	/**
	 * 需要线下认证的用户ID
	 */
	private String personId;

    /**
     * 网络请求的加载Dialog
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * 1 是代表首次线下认证；0代表密码重置验证码
     */
    private int codeType = 1 ;

    /**
     * getIntentData runs inside initData, so codeType is final before the mode-dependent setup
     * there runs.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_pwd_offline);
        initView();
        initData();
        initEvent();
    }

    @Override
	protected void initView() {
        editTextCode = (EditText)findViewById(R.id.editTextCode);
        editTextPwd = (EditText)findViewById(R.id.editTextPwd);
        editTextPwdConfirm = (EditText)findViewById(R.id.editTextPwdConfirm);
        buttonSubmit = (Button)findViewById(R.id.buttonSubmit);
        imageViewEg = (ImageView)findViewById(R.id.imageViewEg);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
	protected void initData() {

    	getIntentData();

    	String title;
    	// Only 1 selects the first mode. Any other value, such as 0 or 2, shows the second title
    	// and hint and hides the example image.
    	if(codeType == 1) {
    		title = getResources().getString(R.string.insurance_pwd_off_title);
        	editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint));
        	imageViewEg.setVisibility(View.VISIBLE);
    	} else {
    		title = getResources().getString(R.string.insurance_pwd_off_title2);
        	editTextCode.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint2));
        	imageViewEg.setVisibility(View.GONE);
    	}

        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, title);
	}

	@Override
	protected void initEvent() {
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyboard is hidden before validation so the toasts are not covered. It is
				// hidden again just before the request is sent.
				hideInputMethod();

				if (checkNull()) {
					String code = editTextCode.getText().toString().trim();
					String pwd = editTextPwd.getText().toString().trim();

                    hideInputMethod();

					verifyOffCode(code, pwd);
				}

			}
		});

		// Focus starts on the code field, the first one checkNull validates.
		editTextCode.setFocusable(true);
		editTextCode.setFocusableInTouchMode(true);
		editTextCode.requestFocus();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if(intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		}

		// A missing extra keeps the default mode 1.
		codeType = intent.getIntExtra("codeType", 1);

		personId = intent.getStringExtra("personid");
		// A null or empty "personid" means there is no one to submit for, so the screen cancels.
		if(StrUtil.isEmpty(personId)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 验证信息
	 */
	protected boolean checkNull() {

		String code = editTextCode.getText().toString().trim();
		String pwd = editTextPwd.getText().toString().trim();
		String rePwd = editTextPwdConfirm.getText().toString().trim();

		boolean codeFlag = StrUtil.isNotEmpty(code);

		boolean pwdFlag = StrUtil.isNotEmpty(pwd);

		boolean rePwdFlag = StrUtil.isNotEmpty(rePwd);

		boolean equalsFlag = pwd.equals(rePwd);

		// The equality check comes earlier in the order below, so passing both checks means both
		// entries are exactly six characters after trimming.
		boolean lenFlag = rePwd.length() == 6;

		if (!codeFlag) {
			// The empty-code message follows the mode: codeType 1 uses the first text and any
			// other value uses the second.
			Toast.makeText(this, getString(codeType == 1?
					R.string.insurance_pwd_off_err:R.string.insurance_pwd_off_err2),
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

		return codeFlag && pwdFlag && equalsFlag && lenFlag;
	}

	@Override
    public void onBackPressed() {
    	hideInputMethod();
    	// The result is set before super.onBackPressed so the caller gets an explicit cancel.
    	setResult(RESULT_CANCELED);
        super.onBackPressed();

    }

	/**
	 * 验证线下验证码
	 */
	public void verifyOffCode(String code, String pwd) {

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		InsuranceNetOperate operation = (InsuranceNetOperate) new NRestAdapter(this,
				HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class).setCookie(cookieStore)
				.create();
		// Returning here happens before the dialog is shown, so no spinner is left on screen.
		if (operation == null) {
			return;
		}

		// The isShow guard stops a repeated tap from reopening an already visible dialog.
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		// 需要服务器端返回的内容格式为String
		operation.authByOffCode(personId, code,
				PasswordUtil.encryptByRSA(pwd), codeType == 1?"1":"0",
				new NCallback<String>(this, String.class) {

					// The mode flag travels as a string: codeType 1 sends "1" and every other
					// value sends "0". The password goes through PasswordUtil.encryptByRSA, while
					// the code is sent as typed.
					@Override
					public void onSuccess(int state, List<Header> arg1,
							String result) {

						// The dialog is hidden before the result is checked, so it closes whether
						// or not the body is "OK".
						if(loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
                        }

						// Only the exact body "OK" finishes the screen. Anything else, null
						// included, shows a retry toast and keeps the form filled.
						if ("OK".equals(result)) {
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(InsurancePwdOfflineActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int state, List<Header> arg1, int code, String msg,
							Throwable arg4) {
						// Shows the trimmed server message only for codes -9 through 9 with
						// non-empty text. For example, code 1 with "code expired" is toasted,
						// while code 404 is only logged.
						if (code > -10
								&& code < 10
								&& StrUtil.isNotEmpty(msg)) {
							Toast.makeText(InsurancePwdOfflineActivity.this, msg.trim(),
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e(InsurancePwdOfflineActivity.class, msg);

						// The dialog is closed on failure too, so the user can edit the fields and
						// submit again.
						if(loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
                        }
					}
				});
	}

}

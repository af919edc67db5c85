/*
 * Sets a new six-digit electronic social security card password, using a person id and a token
 * taken from the intent. Two fields each have a clear button driven by a text watcher, and one
 * shared flag switches both fields between hidden and shown text. Submit hides the keyboard and
 * validates with checkNull. On success, submitPwdData encrypts the password, sends it, and opens
 * the result page with request code 66. When that page returns, onActivityResult closes this
 * screen with RESULT_OK; leaving by back reports RESULT_CANCELED.
 */
package com.neusoft.gopayyt.ecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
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
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.List;

import retrofit.client.Header;

/***
 *
 * 电子社保卡重置密码（人脸核验通过后设置新密码）
 *
 */
public class LocalEcardPwdResetAvtivity extends SiActivity {

	private Button buttonSubmit;
	// 新密码
	private EditText editTextPwd;
	// 新密码确认
	private EditText editTextPwdConfirm;
	// 新密码删除按钮
	private ImageView imageDelPwd;
	// 新密码显示密码
	private ImageView imageHidePwd;
	// 新密码确认删除按钮
	private ImageView imageDelPwd1;
	// 新密码确认显示密码
	private ImageView imageHidePwd1;

	// 密码框是否隐藏
	private boolean isHidden = true;

	// 参保人ID
	private String personId;
	// 人脸核验凭证
	private String faceToken;

	/**
	 * Shown while the reset request runs and hidden in both the success and the failure callback.
	 */
	private DrugLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_ecard_pwd_reset);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		editTextPwd = (EditText) findViewById(R.id.editTextPwd);
		editTextPwdConfirm = (EditText) findViewById(R.id.editTextPwdConfirm);

		imageDelPwd = (ImageView) findViewById(R.id.imageDelPass);
		imageHidePwd = (ImageView) findViewById(R.id.imageHidePwd);

		imageDelPwd1 = (ImageView) findViewById(R.id.imageDelPass1);
		imageHidePwd1 = (ImageView) findViewById(R.id.imageHidePwd1);

		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() { // 设置返回按钮的点击事件

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.scr1_ecard_pwd_reset_title));
	}

	@Override
	protected void initEvent() {
		// 新密码
		editTextPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入框不为空时显示x
				imageDelPwd.setVisibility(editTextPwd.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 新密码删除按钮监听事件
		imageDelPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the field also fires the watcher above, which hides this button again.
				editTextPwd.setText(null);
			}
		});

		// 确认密码
		editTextPwdConfirm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				imageDelPwd1.setVisibility(editTextPwdConfirm.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 确认密码删除按钮监听事件
		imageDelPwd1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editTextPwdConfirm.setText(null);
			}
		});

		// 两个眼睛图标共用一个开关，两个输入框同时显示或隐藏
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both eye icons share this one flag, so either icon switches both fields
				// together.
				if (isHidden) {
					imageHidePwd.setImageResource(R.drawable.ico_pass_show);
					imageHidePwd1.setImageResource(R.drawable.ico_pass_show);
					// 设置为可见状态
					editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					editTextPwdConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isHidden = false;
				} else {
					imageHidePwd.setImageResource(R.drawable.ico_pass_hide);
					imageHidePwd1.setImageResource(R.drawable.ico_pass_hide);
					// 设置为隐藏状态
					editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editTextPwdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isHidden = true;
				}
				// Changing the transformation method can move the cursor, so both cursors are put
				// back at the end of their text.
				editTextPwd.setSelection(editTextPwd.getText().length()); // 保持光标尾部显示
				editTextPwdConfirm.setSelection(editTextPwdConfirm.getText().length()); // 保持光标尾部显示
			}
		};
		imageHidePwd.setOnClickListener(listener);
		imageHidePwd1.setOnClickListener(listener);

		//提交按钮监听
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				// Nothing is sent unless checkNull passes, and each failed check shows its own
				// toast.
				if (checkNull()) {
					//输入校验通过可提交数据
					submitPwdData();
				}
			}
		});

		editTextPwd.setFocusable(true);
		editTextPwd.setFocusableInTouchMode(true);
		editTextPwd.requestFocus();

		// The soft keyboard is toggled 100 ms after focus is requested, on the thread that created
		// this Handler. This opens it for the new-password field when it is not already shown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// Both values are sent with the request as they are, and stay null if the extras are
		// absent.
		personId = intent.getStringExtra("personId");
		faceToken = intent.getStringExtra("faceToken");
	}

	protected boolean checkNull() {
		// Both inputs are trimmed, so leading and trailing spaces are neither counted nor
		// submitted.
		String pwd = editTextPwd.getText().toString().trim();
		String pwdConfirm = editTextPwdConfirm.getText().toString().trim();

		// Checks run in order and stop at the first failure: empty password, empty confirmation,
		// mismatch, then length. Example: entering 12345 twice passes the first three and fails
		// the length test, since 5 is not 6.
		if (StrUtil.isEmpty(pwd)) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
			return false;
		}
		if (StrUtil.isEmpty(pwdConfirm)) {
			Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
			return false;
		}
		if (!pwd.equals(pwdConfirm)) {
			Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
			return false;
		}
		//六位密码验证
		if (pwdConfirm.length() != 6) {
			Toast.makeText(this, getString(R.string.insurance_pwd_change_err1), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void submitPwdData() {
		String password = editTextPwd.getText().toString().trim();
		// A new cookie store is built for each submit and attached to the REST client.
		PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardPwdResetAvtivity.this);
		EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class)
				.setCookie(cookieStore).create();
		// Without a client nothing is sent, and the loading dialog is never shown.
		if (netOperate == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// The trimmed password is encrypted with PasswordUtil.encryptByRSA and sent together with
		// personId and faceToken.
		netOperate.pwdReset(personId, faceToken, PasswordUtil.encryptByRSA(password),
				new NCallback<String>(LocalEcardPwdResetAvtivity.this, String.class) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers, String response) {
						// Only the exact response text OK counts as success; any other body shows
						// the failure toast.
						if ("OK".equals(response)) {
							// 重置成功，关闭软键盘，跳转结果界面
							Toast.makeText(LocalEcardPwdResetAvtivity.this, getString(R.string.insurance_pwd_reset_success), Toast.LENGTH_LONG).show();
							hideInputMethod();
							Intent intent = new Intent();
							intent.setClass(LocalEcardPwdResetAvtivity.this, LocalEcardResultActivity.class);
							// type 2: 重置密码成功
							intent.putExtra("type", 2);
							// Request code 66 must match the check in onActivityResult, which
							// closes this screen when the result page returns.
							startActivityForResult(intent, 66);
						} else {
							// 重置失败
							Toast.makeText(LocalEcardPwdResetAvtivity.this, getString(R.string.insurance_pwd_reset_err),
									Toast.LENGTH_LONG).show();
						}
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
						// A server message is shown only for error codes from -9 to 9, and only
						// when it is not empty. Every failure is logged and ends with the dialog
						// and keyboard hidden.
						if (errorCode > -10 && errorCode < 10) {
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(LocalEcardPwdResetAvtivity.this, msg, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(LocalEcardPwdResetAvtivity.class.getSimpleName(), msg);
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
		// Leaving by back reports RESULT_CANCELED to the caller.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果页返回后关闭本页面
		if (requestCode == 66) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}

/*
 * Lets the user change a card password by typing the current password, a new one and a
 * confirmation. onCreate finds the views, reads the person record from the launching Intent, then
 * wires the listeners. Submitting runs the local checks in checkNull. If they pass, submitPwdData
 * sends the person's id and both passwords, each RSA-encrypted, to the server. A reply of "OK"
 * opens the result screen; when that screen returns, this activity finishes with RESULT_OK. The
 * person record, the loading dialog and the single show/hide flag are kept in fields shared across
 * these steps.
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
import com.neusoft.gopayyt.insurance.InsurancePwdChangeActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/***
 * 
 * 社保卡修改密码
 * 
 *
 */
public class LocalEcardPwdChangeActivity extends SiActivity{

	/**
	 * Submit button; its click runs validation and then the network request.
	 */
	private Button buttonSubmit;
	// 原密码
	private EditText editTextOriginalPwd;
	// 新密码
	private EditText editTextPwd;
	// 新密码确认
	private EditText editTextPwdConfirm;
	//原密码删除按钮
	private ImageView imageDelPwd0;
	//原密码显示密码
	private ImageView imageHidePwd0;
	// 新密码删除按钮
	private ImageView imageDelPwd;
	// 新密码显示密码
	private ImageView  imageHidePwd;
	// 新密码确认删除按钮
	private ImageView imageDelPwd1;
	// 新密码确认显示密码
	private ImageView  imageHidePwd1;
	
	// 密码框是否隐藏
	private boolean isHidden = true;
	
	/**
	 * Person record taken from the "personInfo" Intent extra; its id identifies whose password is
	 * changed at submit time.
	 */
	private PersonInfoEntity personInfo;
	
	/**
	 * Created once in initView and reused for every submit; shown before the request and hidden in
	 * both callbacks.
	 */
	private DrugLoadingDialog loadingDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_ecard_pwd_change);

		// Order matters: initData and initEvent use the view fields that initView fills in.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		editTextOriginalPwd = (EditText) findViewById(R.id.editTextOriginalPwd);
		editTextPwd = (EditText) findViewById(R.id.editTextPwd);
		editTextPwdConfirm = (EditText) findViewById(R.id.editTextPwdConfirm);
		
		
		imageDelPwd0 = (ImageView) findViewById(R.id.imageDelPass0);
		imageHidePwd0 = (ImageView) findViewById(R.id.imageHidePwd0);
		
		imageDelPwd = (ImageView) findViewById(R.id.imageDelPass);
		imageHidePwd = (ImageView) findViewById(R.id.imageHidePwd);
		
		imageDelPwd1 = (ImageView) findViewById(R.id.imageDelPass1);
		imageHidePwd1 = (ImageView) findViewById(R.id.imageHidePwd1);
		
		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		
		// The dialog must exist before submitPwdData checks isShow on it.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	
	}

	@Override
	protected void initData() {
		// Done before the action bar is set up, so personInfo is ready well before any submit
		// click.
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() { // 设置返回按钮的点击事件

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getResources().getString(R.string.ecard_info_menu_1));
	}

	@Override
	protected void initEvent() {
		// 输入文本监听事件
		// 原密码
		editTextOriginalPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断第一个输入框不为空(显示x)
				if (editTextOriginalPwd.getText().length() > 0) {
					imageDelPwd0.setVisibility(View.VISIBLE);
				} else {
					imageDelPwd0.setVisibility(View.GONE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// 原密码删除按钮监听事件
		imageDelPwd0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the field fires the watcher above with length 0, which hides this clear
				// icon again.
				editTextOriginalPwd.setText(null);
			}
		});
		
		// 新密码
		editTextPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断第二个输入框不为空(显示x)
				if (editTextPwd.getText().length() > 0) {
					imageDelPwd.setVisibility(View.VISIBLE);
				} else {
					imageDelPwd.setVisibility(View.GONE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 新密码删除按钮监听事件
		imageDelPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editTextPwd.setText(null);
			}
		});

		// 确认密码
		editTextPwdConfirm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断第三个输入框不为空(显示x)
				if (editTextPwdConfirm.getText().length() > 0) {
					imageDelPwd1.setVisibility(View.VISIBLE);
				} else {
					imageDelPwd1.setVisibility(View.GONE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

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
		

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One flag drives all three fields, so tapping any eye icon switches every field
				// and every icon together; isHidden starts true, so the first tap reveals all
				// three.
				if (isHidden) {
					imageHidePwd0.setImageResource(R.drawable.ico_pass_show);
					imageHidePwd.setImageResource(R.drawable.ico_pass_show);
					imageHidePwd1.setImageResource(R.drawable.ico_pass_show);
					// 设置为可见状态
					editTextOriginalPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					editTextPwdConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isHidden = false;
				} else {
					imageHidePwd0.setImageResource(R.drawable.ico_pass_hide);
					imageHidePwd.setImageResource(R.drawable.ico_pass_hide);
					imageHidePwd1.setImageResource(R.drawable.ico_pass_hide);
					// 设置为隐藏状态
					editTextOriginalPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editTextPwdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isHidden = true;
				}

				// Each caret is put after the last character. For example, a field holding 4
				// characters gets selection 4.
				editTextOriginalPwd.setSelection(editTextOriginalPwd.getText().length()); // 保持光标尾部显示
				editTextPwd.setSelection(editTextPwd.getText().length()); // 保持光标尾部显示
				editTextPwdConfirm.setSelection(editTextPwdConfirm.getText().length()); // 保持光标尾部显示
			}
		};
		// 原密码显示密码
		imageHidePwd0.setOnClickListener(listener);
		// 新密码显示密码
		imageHidePwd.setOnClickListener(listener);
		// 新密码确认显示密码
		imageHidePwd1.setOnClickListener(listener);
		//提交按钮监听
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				// checkNull shows its own toast on failure, so nothing more is needed when it
				// returns false.
				boolean isOk = checkNull();
				if(isOk){
					//输入校验通过可提交数据
					submitPwdData();
				}
			}
		});
		
		editTextOriginalPwd.setFocusable(true);
		editTextOriginalPwd.setFocusableInTouchMode(true);
		editTextOriginalPwd.requestFocus();
		
		// Runs 100 ms after the focus request on the original-password field and toggles the soft
		// keyboard for it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// With no Intent, personInfo stays null.
		if(intent == null){
			return;
		}
		personInfo =(PersonInfoEntity) intent.getSerializableExtra("personInfo");
	}

	protected boolean checkNull() {
		boolean ok = true;
		// Values are trimmed, so a field holding only spaces counts as empty.
		String originalPwd = editTextOriginalPwd.getText().toString().trim();
		String pwd = editTextPwd.getText().toString().trim();
		String pwdConfirm  = editTextPwdConfirm.getText().toString().trim();
		boolean idNullOK = StrUtil.isNotEmpty(originalPwd);
		boolean pwdNullOK= StrUtil.isNotEmpty(pwd);
		boolean pwdConfirmNullOK = StrUtil.isNotEmpty(pwdConfirm);
		// Compares the trimmed new password with the trimmed confirmation.
		boolean pwdConfirmisOk = pwd.equals(pwdConfirm);
		//六位密码验证
		int conIdPwd = 0;
		// This length check is reached only after the equality check passes, so it also applies to
		// the new password. For example, "12345" has length 5, conIdPwd stays 0 and the
		// insurance_pwd_change_err1 toast appears; "123456" passes.
		int oldPwdCount = pwdConfirm.length();
		if(oldPwdCount == 6){
			conIdPwd = 1;
		}
		// Checks run in a fixed order and the first failure shows a long toast and returns false.
		// A missing original password and a missing new password share one message.
		if(!idNullOK) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
			return false;
		}
		if(!pwdNullOK) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
			return false;
		}
		if(!pwdConfirmNullOK) {
			Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
			return false;
		}
		if(!pwdConfirmisOk) {
			Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
			return false;
		}
		if(conIdPwd==0) {
			Toast.makeText(this, getString(R.string.insurance_pwd_change_err1), Toast.LENGTH_LONG).show();
			return false;
		}
		if(!idNullOK ||!pwdNullOK||!pwdConfirmisOk||conIdPwd==0){
			ok = false;
		}
		return ok;
	}
	
	private void submitPwdData(){
		String password = editTextPwd.getText().toString().trim();
		String oldpassword = editTextOriginalPwd.getText().toString().trim();
		// Cookies are loaded through PersistentCookieStore and attached to the REST client built
		// against the base URL from HttpHelper.
		PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardPwdChangeActivity.this);
		EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class)
		.setCookie(cookieStore).create();
		// Returns before the loading dialog is shown, so no dialog is left open when no client is
		// created.
		if(netOperate == null){
			return;
		}
		if(loadingDialog != null && !loadingDialog.isShow()){
			loadingDialog.showLoading(null);
		}
		// The new password sent is the trimmed text of editTextPwd; both passwords are encrypted
		// separately before sending.
		netOperate.pwdChange(personInfo.getId(),PasswordUtil.encryptByRSA(oldpassword),
				PasswordUtil.encryptByRSA(password),new NCallback<String>(LocalEcardPwdChangeActivity.this,String.class) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers, String response) {
						// Only a body exactly equal to "OK" counts as success. Any other body,
						// including null, shows the insurance_pwd_change_err2 toast.
						if("OK".equals(response)){
							// 修改成功，关闭软键盘，跳转结果界面
							Toast.makeText(LocalEcardPwdChangeActivity.this,getString(R.string.insurance_pwd_change_success), Toast.LENGTH_LONG).show();
							hideInputMethod();
							Intent intent = new Intent();
							intent.setClass(LocalEcardPwdChangeActivity.this, LocalEcardResultActivity.class);
							intent.putExtra("type", 1);
							// Request code 66 is the value onActivityResult checks when the result
							// screen comes back; type 1 is passed to it as an extra.
							startActivityForResult(intent, 66);
						}else{
							// 修改失败
							Toast.makeText(LocalEcardPwdChangeActivity.this, getString(R.string.insurance_pwd_change_err2),
									Toast.LENGTH_LONG).show();
						}
						// Runs after both branches, so the dialog is closed whether the change
						// succeeded or not.
						if(loadingDialog != null && loadingDialog.isShow()){
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headers, int errorCode, String msg, Throwable throwable) {
						// The server message is shown only for error codes from -9 to 9 and only
						// when it is non-empty. Any other code is just logged, with no toast.
						if(errorCode>-10&&errorCode<10){
							if(StrUtil.isNotEmpty(msg)){
								Toast.makeText(LocalEcardPwdChangeActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(InsurancePwdChangeActivity.class.getSimpleName(),msg);
						if(loadingDialog != null && loadingDialog.isShow()){
							loadingDialog.hideLoading();
						}
						hideInputMethod();
					}
					

				});
	}
	
	@Override
	public void onBackPressed() {
		hideInputMethod();
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either branch sets RESULT_OK and finishes, so any result returned to this activity
		// closes it with RESULT_OK.
		if(requestCode == 66){
			//返回上一个界面
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

}

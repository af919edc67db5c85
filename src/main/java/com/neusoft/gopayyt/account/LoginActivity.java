/*
 * Runs an account-and-password login screen and also starts a WeChat authorization, sending
 * credentials through the AccountUnify REST interface and turning a successful reply into stored
 * login state. onCreate reads intent extras and the saved account history, then attaches
 * listeners. The login button or the keyboard's Done key runs checkInput, which settles the
 * username, and then doLogin, which posts that username with an RSA-encrypted password. A WeChat
 * authorization code comes back through onNewIntent into loginWeixin. Each non-null reply reaches
 * loginSuccess, which stores the AuthDTO, broadcasts the login and then either runs the
 * first-login guide check or hands control to the LoginAgent taken from LoginManager.
 */
package com.neusoft.gopayyt.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.adapter.AccHistoryAdapter;
import com.neusoft.gopayyt.account.data.QQLoginRequest;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.IdcardUtils;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthDTO;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.account.data.LoginData;
import com.neusoft.gopayyt.function.account.data.LoginResponseData;
import com.neusoft.gopayyt.gesturelock.GestureLoginActivity;
import com.neusoft.gopayyt.insurance.InsuranceGuideActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 登录Activity
 * 
 */
public class LoginActivity extends SiActivity {

	private EditText autoCompleteTextViewAcc, editTextPwd;
	private ImageView imageHistory, imageDelPhoneNo, imageDelPwd, imageHidePwd;
	private ImageView imageViewBack;
	private Button buttonLogin;
	private TextView textViewRegister, textViewFindPwd, textViewSwitch;
	private TextView textViewWechat, textViewQQ;
	private ListView listViewHistory;
	/**
	 * Masked strings shown in the history list, built in order from the first entries of
	 * realHistories, so one list position indexes both arrays.
	 */
	private List<String> listData;
	private AccHistoryAdapter adapter;
	/**
	 * Callback taken from LoginManager in onCreate and told about cancel, failure and success;
	 * onDestroy sets it to null, which is why each use checks for null first.
	 */
	private LoginAgent agent;

	private Dialog dialogSwitch;
	private LinearLayout layoutSwitch;

	/**
	 * Caps the history dropdown at three rows even when realHistories holds more accounts.
	 */
	private final static int DISPLAY_HISTORY_ACC = 3;
	public static final String DISPLAY_LASTEST_USERNAME = "displayUserName";
	public static final String LASTEST_USERNAME = "latestUserName";

	private static final String WX_APPIP = "YOUR_WX_APP_ID";

	/**
	 * Static handle set in onCreate and cleared in onDestroy, so instance() returns null when no
	 * login screen is alive.
	 */
	private static LoginActivity instance;
	/**
	 * Filled from the DISPLAY_LASTEST_USERNAME extra (default true); decides whether
	 * initAutoComplete prefills the account field.
	 */
	private boolean displayUserName = true;
	/**
	 * Unmasked accounts split from the "pref_history" preference; stays null when that preference
	 * is absent.
	 */
	private String[] realHistories;

	private DrugLoadingDialog loadingDialog;
	private boolean isHidden = true;
	/**
	 * The real, unmasked account to log in with; a history pick or the prefill sets it while the
	 * field shows a masked form, and any edit in the field clears it so checkInput falls back to
	 * the typed text.
	 */
	private String username = null;
	/**
	 * LASTEST_USERNAME extra; when not empty it wins over the newest history entry during prefill.
	 */
	private String defUsername = null;

	public static LoginActivity instance() {
		return instance;
	}

	/**
	 * 微信授权登录相关接口
	 */
	public static IWXAPI wxApi;

	// 监听EditText删除电话号按钮的方法
	private TextWatcher accTextWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		agent = LoginManager.getAgent();
		setContentView(R.layout.activity_login);
		// Order matters: initData uses views found by initView, and initEvent attaches the account
		// watcher only after initAutoComplete has written any prefilled text, so that text does
		// not clear username.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		autoCompleteTextViewAcc = (EditText) findViewById(R.id.autoCompleteTextViewAcc);
		imageHistory = (ImageView) findViewById(R.id.imageHistory);
		editTextPwd = (EditText) findViewById(R.id.editTextPwd);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		layoutSwitch = (LinearLayout) findViewById(R.id.layoutSwitch);
		textViewSwitch = (TextView) findViewById(R.id.textViewSwitch);
		textViewRegister = (TextView) findViewById(R.id.textViewRegister);
		textViewFindPwd = (TextView) findViewById(R.id.textViewFindPwd);
		listViewHistory = (ListView) findViewById(R.id.listViewHistory);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
		imageDelPhoneNo = (ImageView) findViewById(R.id.imageDelPhoneNo);
		imageDelPwd = (ImageView) findViewById(R.id.imageDelPass);
		imageHidePwd = (ImageView) findViewById(R.id.imageHidePwd);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		textViewQQ = (TextView) findViewById(R.id.textViewQQ);
		textViewWechat = (TextView) findViewById(R.id.textViewWechat);
	}

	@Override
	protected void initData() {
		// Must run before initAutoComplete, which reads displayUserName and defUsername to decide
		// the prefill.
		getIntentData();// 获取传过来的数据
		initAutoComplete();
		imageDelPwd.setVisibility(View.GONE);
		wxApi = WXAPIFactory.createWXAPI(this, WX_APPIP, false);// 调用WXAPIFactory的createWXAPI方法来得到IWXAPI
		wxApi.registerApp(WX_APPIP);// 将应用的appId注册到微信
	}

	@Override
	protected void initEvent() {
		// 登录
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// checkInput may rewrite username (uppercased, or taken from the field), and
				// doLogin sends that rewritten value, so the check must come first.
				if (checkInput()) {
					hideInputMethod();
					doLogin();
				}
			}
		});

		// 隐藏切换账号入口
		layoutSwitch.setVisibility(View.GONE);

		editTextPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the Done action starts a login; returning true consumes it, while any other
				// action returns false and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideInputMethod();
					if (checkInput()) {
						hideInputMethod();
						doLogin();
					}
					return true;
				}
				return false;
			}
		});

		editTextPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				// 当长度大于0时显示删除图标，否则就隐藏
				if (editTextPwd.getText().length() > 0) {
					imageDelPwd.setVisibility(View.VISIBLE);
				} else {
					imageDelPwd.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}

		});

		imageDelPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editTextPwd.setText(null);
			}
		});

		textViewRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Leaving for registration cancels the pending login agent before this screen
				// finishes.
				if (agent != null) {
					agent.onCancel();
				}
				finish();
			}
		});

		textViewFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FindPwdActivity.class);
				startActivity(intent);
				if (agent != null) {
					agent.onCancel();
					// Find-password additionally calls LoginManager.cancel after the agent's
					// onCancel.
					LoginManager.cancel();
				}
				finish();
			}
		});

		imageHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				// Toggles the history list and flips the arrow icon to match its new state.
				if (listViewHistory.getVisibility() == View.VISIBLE) {
					listViewHistory.setVisibility(View.GONE);
					imageHistory.setImageResource(R.drawable.arrow_big_dn);
				} else {
					listViewHistory.setVisibility(View.VISIBLE);
					if (listData != null && listData.size() > 0) {
						adapter.notifyDataSetChanged();
					}
					imageHistory.setImageResource(R.drawable.arrow_big_up);
				}
			}
		});

		autoCompleteTextViewAcc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listViewHistory.setVisibility(View.GONE);
				imageHistory.setImageResource(R.drawable.arrow_big_dn);
				// Tapping the account field closes the history list and shows the clear icon only
				// when there is text.
				if (autoCompleteTextViewAcc.getText().length() > 0) {
					imageDelPhoneNo.setVisibility(View.VISIBLE);
				} else {
					imageDelPhoneNo.setVisibility(View.GONE);
				}
			}
		});

		accTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				if (autoCompleteTextViewAcc.getText().length() > 0) {
					imageDelPhoneNo.setVisibility(View.VISIBLE);
				} else {
					imageDelPhoneNo.setVisibility(View.GONE);
				}
				// Any edit invalidates the remembered unmasked account, so the next checkInput
				// uses the literal typed text instead.
				username = null;
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// A masked value contains '*'; if the text still has a '*' but no longer ends with
				// one, the whole field and username are cleared, so a half-edited masked value is
				// not kept.
				if (editable.toString().contains("*") && !editable.toString().endsWith("*")) {
					autoCompleteTextViewAcc.setText(null);
					imageDelPhoneNo.setVisibility(View.GONE);
				}
				username = null;
			}
		};

		autoCompleteTextViewAcc.addTextChangedListener(accTextWatcher);

		imageDelPhoneNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the visible text and the remembered account, closes the history list
				// and puts focus back on the account field.
				autoCompleteTextViewAcc.setText(null);
				username = null;
				listViewHistory.setVisibility(View.GONE);
				imageHistory.setImageResource(R.drawable.arrow_big_dn);
				makeUserFocus();
			}
		});

		imageHidePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHidden) {
					imageHidePwd.setImageResource(R.drawable.ico_pass_show);
					editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isHidden = false;
				} else {
					imageHidePwd.setImageResource(R.drawable.ico_pass_hide);
					editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isHidden = true;
				}

				// Moves the cursor back to the end after the transformation method is swapped.
				editTextPwd.setSelection(editTextPwd.getText().length());
			}
		});

		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		textViewWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog stays up until onNewIntent or a loginWeixin callback hides
				// it.
				if (loadingDialog != null && !loadingDialog.isShow()) {
					loadingDialog.showLoading(null);
				}

				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// The state value travels with the request to WeChat; here it is a fixed string.
				req.state = "example_app_state";
				wxApi.sendReq(req);

			}
		});
	}

	private void getIntentData() {
		Intent it = getIntent();
		if (it == null) {
			return;
		}

		// A missing extra defaults to true, so the last account is prefilled unless a caller opts
		// out.
		displayUserName = it.getBooleanExtra(DISPLAY_LASTEST_USERNAME, true);
		defUsername = it.getStringExtra(LASTEST_USERNAME);
	}

	@Override
	public void onBackPressed() {
		super.hideInputMethod();
		super.onBackPressed();
		// The agent is cancelled only after the superclass has handled the back press.
		if (agent != null) {
			agent.onCancel();
			LoginManager.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (agent != null) {
			// Drops the agent and the static instance so neither keeps pointing at this destroyed
			// activity.
			agent = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 校验输入
	 * 
	 */
	protected boolean checkInput() {
		// A username set from history or prefill is only uppercased, while typed text is
		// uppercased and trimmed; uppercasing turns a trailing 'x' in an ID number into 'X'.
		if (StrUtil.isEmpty(username)) {
			username = autoCompleteTextViewAcc.getText().toString().toUpperCase().trim();
		} else {
			username = username.toUpperCase();
		}
		String password = editTextPwd.getText().toString().trim();

		boolean notEmptyAcc = StrUtil.isNotEmpty(username);
		boolean notEmptyPwd = StrUtil.isNotEmpty(password);

		// Checks run in order: both fields empty, then account empty, then password empty, each
		// with its own toast.
		if (!notEmptyAcc && !notEmptyPwd) {
			Toast.makeText(this, getString(R.string.error_account_no_idcard_pwd), Toast.LENGTH_LONG).show();
			return false;
		}

		if (!notEmptyAcc) {
			Toast.makeText(this, getString(R.string.error_account_no_idcard), Toast.LENGTH_LONG).show();
			return false;
		}

		if (!notEmptyPwd) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
			return false;
		}

		// 校验账号：11位手机号或18位身份证号
		boolean ret = false;
		// Length 11 passes with no further check, length 18 must also pass
		// IdcardUtils.validateCard, and any other length fails; for example a 10-character entry
		// or a 15-character ID number is rejected.
		if (!(11 == username.length() || 18 == username.length())) {
			ret = true;
		} else if (18 == username.length()
				&& !IdcardUtils.validateCard(username)) {
			ret = true;
		}

		if (ret) {
			Toast.makeText(this, getString(R.string.error_account_no_idcard_validate), Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 登录
	 * 
	 */
	private void doLogin() {

		// A new REST client is built for each attempt; if it cannot be created the method returns
		// before the loading dialog is shown.
		AccountUnify netOperateApi = (AccountUnify) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
				AccountUnify.class).create();
		if (netOperateApi == null) {
			return;
		}

		// 开启进度条
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		String password = editTextPwd.getText().toString().trim();

		// The trimmed password is RSA-encrypted by PasswordUtil before sending; username is the
		// value checkInput produced.
		netOperateApi.login(username, PasswordUtil.encryptByRSA(password), new NCallback<LoginResponseData>(this, LoginResponseData.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, LoginResponseData object) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				if (null != object) {
					// Passing username as prefNo makes loginSuccess save it to history and skip
					// the guide check.
					loginSuccess(object, username);
				} else {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.activity_login_login_error), Toast.LENGTH_LONG).show();
					if (agent != null) {
						agent.onLoginFail(getResources().getString(R.string.activity_login_login_error));
					}
				}

			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				// An empty error body is replaced by the generic retry message before it is shown
				// and logged.
				rawData = StrUtil.isEmpty(rawData) ? getString(R.string.activity_login_login_retry) : rawData;

				Toast.makeText(LoginActivity.this, rawData, Toast.LENGTH_LONG).show();
				LogUtil.e(LoginActivity.class.getSimpleName(), rawData);

				// On this password path, failure also marks LoginModel as failed and informs the
				// agent; the WeChat and QQ failure handlers only toast and log.
				LoginModel.Instance(LoginActivity.this).setLoginFailed();
				if (agent != null) {
					agent.onLoginFail(rawData);
				}
			}
		});
	}

	private void loginWeixin(String code) {
		AccountUnify netOperateApi = (AccountUnify) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
				AccountUnify.class).create();

		// The WeChat click already showed the loading dialog, so it is hidden here before the
		// early return.
		if (netOperateApi == null) {
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.hideLoading();
			}

			return;
		}

		netOperateApi.loginWeixin(code, new NCallback<LoginResponseData>(this, LoginResponseData.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, LoginResponseData object) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				if (null != object) {
					// Empty prefNo means no history entry is saved and the first-login guide check
					// may run.
					loginSuccess(object, "");
				} else {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.activity_login_login_error), Toast.LENGTH_LONG).show();
					if (agent != null) {
						agent.onLoginFail(getResources().getString(R.string.activity_login_login_error));
					}
				}

			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				rawData = StrUtil.isEmpty(rawData) ? "登录失败，请稍后再试" : rawData;

				Toast.makeText(LoginActivity.this, rawData, Toast.LENGTH_LONG).show();
				LogUtil.e(LoginActivity.class.getSimpleName(), rawData);
			}
		});
	}

	private void loginQQ(QQLoginRequest qqLoginRequest) {
		AccountUnify netOperateApi = (AccountUnify) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
				AccountUnify.class).create();

		if (netOperateApi == null) {
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.hideLoading();
			}

			return;
		}

		netOperateApi.loginQQ(qqLoginRequest, new NCallback<LoginResponseData>(this, LoginResponseData.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, LoginResponseData object) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				if (null != object) {
					loginSuccess(object, "");
				} else {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.activity_login_login_error), Toast.LENGTH_LONG).show();
					if (agent != null) {
						agent.onLoginFail(getResources().getString(R.string.activity_login_login_error));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				rawData = StrUtil.isEmpty(rawData) ? "登录失败，请稍后再试" : rawData;
				Toast.makeText(LoginActivity.this, rawData, Toast.LENGTH_LONG).show();
				LogUtil.e(LoginActivity.class.getSimpleName(), rawData);
			}
		});
	}

	/**
	 * 登录成功
	 * 
	 * @param response
	 *            用户信息
	 */
	private void loginSuccess(LoginResponseData response, String prefNo) {
		// getLoginData is used without a null check, so a non-null response must carry login data.
		LoginData loginData = response.getLoginData();
		// 设置认证DTO
		AuthDTO authDTO = new AuthDTO();
		authDTO.setFine(true);
		authDTO.setExpires(loginData.getExpires_in());
		authDTO.setRefreshToken(loginData.getRefresh_token());
		authDTO.setToken(loginData.getAccess_token());
		authDTO.setPublicid(response.getUid());
		AuthExtra extra = new AuthExtra(response.getSiTypeCode(), response.getSiTypeName());
		// A userLevel of exactly "1" maps to "l2"; any other value, including null, maps to "l1".
		String authLevel = "1".equals(response.getUserLevel()) ? "l2" : "l1";
		// Every path records the login type as Mobile, including the WeChat and QQ logins.
		LoginModel.Instance(LoginActivity.this).setLoginInfo(LoginModel.LoginType.Mobile.toString(), authLevel, extra, prefNo, true, authDTO, loginData.getUser());
		if (StrUtil.isNotEmpty(prefNo)) {
			LoginModel.Instance(LoginActivity.this).saveHistory(prefNo);
		}
		LoginModel.Instance(LoginActivity.this).saveExtInfo(response.getComMemberInfo());
		LoginModel.Instance(LoginActivity.this).initMsgPush();

		Intent intent = new Intent();
		intent.setAction("MAINACTIVITY_LOGIN_ACTION");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendBroadcast(intent);

		// The guide runs once per uid and only when prefNo is empty: for uid 42 a first WeChat
		// login reads GUIDE_42 as 0, stores 1 and calls gotoInsuranceGuide, while the next login
		// reads 1 and goes straight to the agent.
		if (0 == AppGlobalHelper.getSharePrefInt(LoginActivity.this, "GUIDE_" + response.getUid()) && StrUtil.isEmpty(prefNo)) {
			AppGlobalHelper.setSharePref(LoginActivity.this, "GUIDE_" + response.getUid(), 1);
			gotoInsuranceGuide();
		} else {
			if (agent != null) {
				agent.onLoginSuccess();
				agent.execute();
			}
		}

		// The activity finishes at once, even while the guide request from gotoInsuranceGuide is
		// still pending.
		finish();
	}

	/**
	 * On success it reads the self entry from InsuranceUtils rather than the passed object and
	 * asks LoginModel for the person type and number; errors are ignored.
	 */
	private void savePersonTypeAndNum() {
		DefaultInsuranceAgent agent = new DefaultInsuranceAgent(LoginActivity.this) {

			@Override
			protected void onGetDataSuccess(PersonInfoEntity object) {
				PersonInfoEntity entity = InsuranceUtils.getSelf(LoginActivity.this);
				if (null != entity) {
					LoginModel.Instance(LoginActivity.this).getPersonTypeAndNum(entity.getName(), entity.getIdCardNo(), entity.getSiCardNo());
				}

			}

			@Override
			protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {

			}
		};

		agent.getData();
	}

	/**
	 * 初始化账户的自动补全
	 * 
	 */
	private void initAutoComplete() {
		// The adapter is bound to the list before it is filled; the history click later calls
		// notifyDataSetChanged to show the rows.
		listData = new ArrayList<String>();
		adapter = new AccHistoryAdapter(LoginActivity.this, listData);
		listViewHistory.setAdapter(adapter);

		String histories = AppGlobalHelper.getSharePrefStr(LoginActivity.this, "pref_history");// 获取保存的历史账号

		// With no stored history, the arrow and clear icons are hidden, focus goes to the account
		// field after 200 ms, and realHistories stays null.
		if (histories == null) {
			imageHistory.setVisibility(View.GONE);
			imageDelPhoneNo.setVisibility(View.GONE);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					makeUserFocus();
				}
			}, 200);

			return;
		}

		// Accounts are stored comma-separated with the newest first; an empty stored string splits
		// into one empty element.
		realHistories = histories.split(",");	//拿到以逗号隔开的电话号 (包括身份证号)
		
		// For example, five stored accounts give size 3 and two give size 2.
		int size = (realHistories.length <= DISPLAY_HISTORY_ACC ? realHistories.length : DISPLAY_HISTORY_ACC);	//最多显示3个
		// 将每个历史账户加入到下拉列表中
		listData.clear();
		
		for (int i = 0; i < size; i++) {
			String account = realHistories[i];
			
			// Entries longer than 11 characters are masked as ID numbers, and all others as mobile
			// numbers.
			if (account.length() > 11) {
				listData.add(StringUtil.getMaskedIdNo(account));
			} else {
				listData.add(StrUtil.getMaskedMobileNo(account));
			}
		}

		listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listViewHistory.setVisibility(View.GONE);
				imageHistory.setImageResource(R.drawable.arrow_big_dn);
				// The position indexes realHistories directly because listData was filled from its
				// first entries in the same order.
				username = realHistories[position];

				// The watcher is detached while the masked text is written, so that text neither
				// clears username nor triggers the '*' rule.
				autoCompleteTextViewAcc.removeTextChangedListener(accTextWatcher);
				if (username.length() > 11) {
					autoCompleteTextViewAcc.setText(StringUtil.getMaskedIdNo(username)); // 展示格式为脱敏格式
				} else {
					autoCompleteTextViewAcc.setText(StrUtil.getMaskedMobileNo(username));
				}
				autoCompleteTextViewAcc.setSelection(autoCompleteTextViewAcc.getText().toString().length());
				autoCompleteTextViewAcc.addTextChangedListener(accTextWatcher);
				imageDelPhoneNo.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * 登录页面是否展示上次登录的帐号
		 */
		
		if (displayUserName && realHistories.length > 0) {
			// defUsername, when set, wins over the newest history entry; the field shows a masked
			// form while username keeps the raw value, and focus goes to the password field after
			// 200 ms.
			username = StrUtil.isNotEmpty(defUsername) ? defUsername : realHistories[0];

			if (username.length() > 11) {
				autoCompleteTextViewAcc.setText(StringUtil.getMaskedIdNo(username));
			} else {
				autoCompleteTextViewAcc.setText(StrUtil.getMaskedMobileNo(username));
			}
			imageHistory.setVisibility(realHistories.length > 0 ? View.VISIBLE : View.GONE);
			imageDelPhoneNo.setVisibility(View.VISIBLE);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					makePwdFocus();
				}
			}, 200);
		} else {
			imageHistory.setVisibility(realHistories.length > 0 ? View.VISIBLE : View.GONE);
			imageDelPhoneNo.setVisibility(View.GONE);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					makeUserFocus();
				}
			}, 200);
		}
	}

	private void makeUserFocus() {
		// The field is made focusable in touch mode first so that requestFocus can take effect
		// while the user is touching the screen.
		autoCompleteTextViewAcc.setFocusableInTouchMode(true);
		autoCompleteTextViewAcc.requestFocus();
	}

	private void makePwdFocus() {
		editTextPwd.setFocusableInTouchMode(true);
		editTextPwd.requestFocus();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (null != intent) {
			// WeChat hands its result back as a new intent; a non-empty "code" extra starts
			// loginWeixin, whose callbacks hide the loading dialog, and any other intent just
			// hides it here.
			String code = intent.getStringExtra("code");
			if (StrUtil.isNotEmpty(code)) {
				// 微信授权登录成功,走登录逻辑
				loginWeixin(code);
				return;
			}
		}

		if (loadingDialog != null && loadingDialog.isShow()) {
			loadingDialog.hideLoading();
		}
	}

	public void gotoInsuranceGuide() {
		// This request carries a persistent cookie store, unlike the login requests above.
		PersistentCookieStore cookie = new PersistentCookieStore(this);
		InsuranceNetOperate netOperateApi = (InsuranceNetOperate) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class).setCookie(cookie).create();

		if (netOperateApi == null) {
			return;
		}

		// Captured locally because loginSuccess finishes the activity right away and onDestroy
		// nulls agent before this callback can run.
		final LoginAgent guideAgent = agent;
		netOperateApi.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> object) {
				if (null != object) {
					// An empty list opens InsuranceGuideActivity without notifying the agent; a
					// null list or a failed request still completes the login through the agent.
					if (object.size() == 0) {
						// 无参保信息，转到参保流程指引页面
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, InsuranceGuideActivity.class);
						startActivity(intent);
					} else {
						if (guideAgent != null) {
							guideAgent.onLoginSuccess();
							guideAgent.execute();
						}
					}
				} else {
					if (guideAgent != null) {
						guideAgent.onLoginSuccess();
						guideAgent.execute();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {
				// 数据访问失败，仍不能阻止登录。跳过
				if (guideAgent != null) {
					guideAgent.onLoginSuccess();
					guideAgent.execute();
				}
			}
		});
	}

	private void showSwitchDialog() {
		// The dialog is built once and reused; on each showing, the first method row is hidden and
		// the second is shown only when LoginManager.isUserGesture(username) is true.
		if (dialogSwitch == null) {
			dialogSwitch = new Dialog(this, R.style.bottomup_dialog);
			dialogSwitch.setCanceledOnTouchOutside(true);

			Window dlgwindow = dialogSwitch.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			dlgwindow.setAttributes(params);

			dialogSwitch.setContentView(R.layout.view_bottomup_dialog_login);
		}

		dialogSwitch.findViewById(R.id.layoutMethod1).setVisibility(View.GONE);

		if (LoginManager.isUserGesture(username)) {
			dialogSwitch.findViewById(R.id.layoutMethod2).setVisibility(View.VISIBLE);
			((TextView) dialogSwitch.findViewById(R.id.textViewMethod2)).setText(getString(R.string.activity_login_switch_gesture));
			dialogSwitch.findViewById(R.id.layoutMethod2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					Intent intent = new Intent();

					intent.setClass(LoginActivity.this, GestureLoginActivity.class);
					if (StrUtil.isNotEmpty(username)) {
						// The raw, unmasked username is passed on so the gesture login can
						// preselect the account.
						intent.putExtra(LASTEST_USERNAME, username);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			});
		} else {
			dialogSwitch.findViewById(R.id.layoutMethod2).setVisibility(View.GONE);
		}

		dialogSwitch.findViewById(R.id.layoutCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		dialogSwitch.show();
	}

	private void dismissDialog() {
		// Guarded so a dismiss call is safe when the dialog was never built or is already closed.
		if (dialogSwitch != null && dialogSwitch.isShowing()) {
			dialogSwitch.dismiss();
		}
	}
}

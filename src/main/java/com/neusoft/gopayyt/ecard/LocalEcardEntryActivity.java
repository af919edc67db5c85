/*
 * Lets the user claim an electronic card for the person passed in the intent, after they accept
 * the agreement. onCreate fills the views, then getSitypeStatus asks the server about the person's
 * insurance type; the answer sets isSitype, the title and the step list, and enables or disables
 * both buttons. A button click runs getAuthStatus, then queryAuthOtherChannel, then either
 * startGetLocalEcard or the otherChannelVerify and otherChannelGetEcard path. Every successful
 * path ends in goToEcardInfo, which returns the updated personInfo to the caller. All requests
 * share one loading dialog and read and replace the personInfo field.
 */
package com.neusoft.gopayyt.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.IdcardUtils;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.data.IsResult;
import com.neusoft.gopayyt.ecard.data.IsSiTypeRequest;
import com.neusoft.gopayyt.ecard.data.IsSiTypeResponse;
import com.neusoft.gopayyt.ecard.liveutils.LiveAgent;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.ecard.stepview.StepIndexView;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Header;

public class LocalEcardEntryActivity extends SiActivity {

	/**
	 * Request codes for the launched claim screens; the _OWN codes are used when isSitype is
	 * false. onActivityResult treats each face pair and each offline-code pair in the same way.
	 */
	public static final int REQUEST_CODE_AUTH_FACE = 21;
	public static final int REQUEST_CODE_AUTH_FACE_OWN = 22;
	public static final int REQUEST_CODE_OFFLINE_CODE = 23;
	public static final int REQUEST_CODE_OFFLINE_CODE_OWN = 24;

	/**
	 * Carried through getAuthStatus and queryAuthOtherChannel to startGetLocalEcard, which uses it
	 * to choose the face screen or the offline-code screen; AUTH_TYPE_CODE is also sent as the
	 * "codeType" extra.
	 */
	private static final int AUTH_TYPE_FACE = 0;
	private static final int AUTH_TYPE_CODE = 1;
	/**
	 * Extra key used both to read the incoming person and to pass the person to every screen this
	 * activity starts.
	 */
	public static final String REQUEST_PARAM_PERSON = "personInfo";

	private StepIndexView stepView;
	private EditText editTextPhone; // 手机号
	private CheckBox checkBoxRule;
	private TextView textViewName;
	private TextView textViewIdNo;
	private TextView textViewRule;
	private Button buttonNext;
	private Button buttonU16;
	private ActionBar actionBar;
	private PersonInfoEntity personInfo;
	private DrugLoadingDialog loadingDialog;
	/**
	 * Stays true until a non-null status response arrives; it decides the title, the step list and
	 * which activity and request code are used. If the request fails it keeps its last value, but
	 * both buttons are disabled.
	 */
	private boolean isSitype = true;
	/**
	 * Read from the "useMode" extra with default 1; only the value 0 makes goToEcardInfo also open
	 * LocalEcardInfoActivity.
	 */
	private int useMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, which writes into the views; initEvent runs last
		// because it starts the first network request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_ecard_entry);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		stepView = (StepIndexView) findViewById(R.id.stepView);
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewIdNo = (TextView) findViewById(R.id.textViewIdNo);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		checkBoxRule = (CheckBox) findViewById(R.id.checkBoxRule);
		textViewRule = (TextView) findViewById(R.id.textViewRule);
		buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonU16 = (Button) findViewById(R.id.buttonU16);
		// One dialog shared by all four requests; each caller checks isShow before showing or
		// hiding, so overlapping requests never show it twice.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		getIntentData();
		actionBar = SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LocalEcardEntryActivity.this.onBackPressed();
					}
				}, getResources().getString(R.string.ecard_entry_title));
		// The step view stays hidden until the status request answers, because the step list may
		// be replaced for the non-sitype case; both callbacks make it visible.
		stepView.setVisibility(View.INVISIBLE);
		stepView.setCurrent(0, 0);
		textViewName.setText(personInfo.getName());
		textViewIdNo.setText(StringUtil.getMaskedIdNo(personInfo.getIdCardNo()));
		String string = getString(R.string.ecard_hint_rule);
		// Colors the rule text from index 5 to the end, so the string must have at least 5
		// characters or setSpan throws an IndexOutOfBoundsException.
		SpannableStringBuilder sp = buildSpannableString(string, 5, string.length(),
				getResources().getColor(R.color.blue_orginal));
		textViewRule.setText(sp);
	}

	@Override
	protected void initEvent() {
		textViewRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LocalEcardEntryActivity.this, EcardAgreementsActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons do nothing but show a toast until the agreement checkbox is ticked.
				if (checkBoxRule != null && checkBoxRule.isChecked()) {
					getAuthStatus(AUTH_TYPE_FACE);
				} else {
					Toast.makeText(LocalEcardEntryActivity.this,
							getString(R.string.ecard_rule_check), Toast.LENGTH_LONG).show();
				}
			}
		});
		buttonU16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBoxRule != null && checkBoxRule.isChecked()) {
					// The under-16 path checks the age computed from the ID number: an age of 16
					// gets the error toast, while an age of 15 goes on with the offline-code type.
					if (IdcardUtils.getAgeByIdCard(personInfo.getIdCardNo()) >= 16) {
						Toast.makeText(LocalEcardEntryActivity.this,
								getString(R.string.insurance_auth_face_err16), Toast.LENGTH_LONG)
								.show();
					} else {
						getAuthStatus(AUTH_TYPE_CODE);
					}
				} else {
					Toast.makeText(LocalEcardEntryActivity.this,
							getString(R.string.ecard_rule_check), Toast.LENGTH_LONG).show();
				}
			}
		});
		// Started only after the listeners are attached; the buttons become usable only when this
		// request succeeds.
		getSitypeStatus();
	}

	@Override
	public void onBackPressed() {
		// Tells the caller no card was claimed before the normal back handling finishes the
		// screen.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 获取传入数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			onBackPressed();
		}
		personInfo = (PersonInfoEntity) intent.getSerializableExtra(REQUEST_PARAM_PERSON);
		useMode = intent.getIntExtra("useMode", 1);
		// A missing person extra ends the screen with RESULT_CANCELED.
		if (personInfo == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 设置字符串部分样式
	 */
	private SpannableStringBuilder buildSpannableString(String string, int start, int end,
			int color) {
		SpannableStringBuilder sp = new SpannableStringBuilder(string);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored; end is exclusive,
		// so passing string.length() colors through the last character.
		sp.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * 非空判断
	 */
	private boolean assertNull() {
		// Returns false only when the phone field exists and its trimmed text is empty; the phone
		// label is passed to MessageFormat as argument 0 of the resource pattern.
		if (editTextPhone != null) {
			if (editTextPhone.getText().toString().trim().isEmpty()) {
				Toast.makeText(
						LocalEcardEntryActivity.this,
						MessageFormat.format(
								getResources().getString(R.string.insurance_data_empty), "手机号码"),
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * 设置按钮状态
	 */
	private void btnsDisabled(boolean canable) {
		// Despite the name, passing true enables both buttons; enabled and clickable are always
		// set together.
		if (buttonNext != null) {
			buttonNext.setEnabled(canable);
			buttonNext.setClickable(canable);
		}
		if (buttonU16 != null) {
			buttonU16.setEnabled(canable);
			buttonU16.setClickable(canable);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For both face and code results, only RESULT_OK is handled: the "PersonInfoEntity" extra
		// replaces personInfo and the screen finishes through goToEcardInfo. Any other result
		// leaves this screen open.
		switch (requestCode) {
		case REQUEST_CODE_AUTH_FACE:
		case REQUEST_CODE_AUTH_FACE_OWN:
			if (resultCode == RESULT_OK) {
				personInfo = (PersonInfoEntity) data
						.getSerializableExtra("PersonInfoEntity");
				goToEcardInfo();
			}
			break;
		case REQUEST_CODE_OFFLINE_CODE:
		case REQUEST_CODE_OFFLINE_CODE_OWN:
			if (resultCode == RESULT_OK) {
				personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
				goToEcardInfo();
			}
			break;
		}
	}
	private void goToEcardInfo() {
		// With useMode 0 the info screen is opened as well; in every mode the result is set and
		// this activity finishes.
		if (useMode == 0) {
			Intent intent = new Intent();
			intent.setClass(LocalEcardEntryActivity.this, LocalEcardInfoActivity.class);
			intent.putExtra(REQUEST_PARAM_PERSON, personInfo);
			startActivity(intent);
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Callers read the returned person under the key "personInfoEntity".
		bundle.putSerializable("personInfoEntity", personInfo);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void getSitypeStatus() {
		// Each request builds its own adapter with a persistent cookie store so stored cookies are
		// sent along; if the adapter is null the method returns before the loading dialog is
		// shown.
		PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardEntryActivity.this);
		EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(LocalEcardEntryActivity.this, HttpHelper.loadBaseHttpUrl(LocalEcardEntryActivity.this),
				EcardNetOperate.class).setCookie(cookieStore).create();
		if (null == netOperate) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// The query is built from the name, the ID number and the insurance type code of the
		// incoming person.
		IsSiTypeRequest isSiTypeRequest = new IsSiTypeRequest();
		isSiTypeRequest.setName(personInfo.getName());
		isSiTypeRequest.setIdNumber(personInfo.getIdCardNo());
		isSiTypeRequest.setSiTypeCode(personInfo.getSiTypeCode());
		netOperate.getSitypeStatus(isSiTypeRequest,
				new NCallback<IsSiTypeResponse>(LocalEcardEntryActivity.this, new TypeReference<IsSiTypeResponse>() {}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers, IsSiTypeResponse result) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						if (null != result) {
							isSitype = result.isSiType();
							// A true result keeps the standard title. A false result switches to
							// the self-pay title and a two-step list.
							if (isSitype) {
								((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle)).setText(getString(R.string.ecard_entry_title));
							} else {
								((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle)).setText(getString(R.string.ecard_entry_title_own));
								//自费修改stepView显示
								stepView.setList(new ArrayList<Integer>(Arrays.asList(R.string.ecard_stepview_str1, R.string.ecard_stepview_str2)));
							}
							stepView.setVisibility(View.VISIBLE);
							// Buttons are enabled only for a non-null result; a null result hides
							// the dialog but leaves the step view and the buttons as they were.
							btnsDisabled(true);
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int responseCode, String responseMessage, Throwable tr) {
						// The server message is shown only when responseCode is between -9 and 9;
						// every failure is still logged.
						if (responseCode > -10 && responseCode < 10) {
							if (StrUtil.isNotEmpty(responseMessage)) {
								Toast.makeText(LocalEcardEntryActivity.this, responseMessage.trim(), Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(LocalEcardEntryActivity.class.getSimpleName(), responseMessage);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						stepView.setVisibility(View.VISIBLE);
						// Disables both buttons so no claim can start while isSitype is unknown.
						btnsDisabled(false);
					}
				});
	}

	private void getAuthStatus(final int type) {
		if (personInfo == null) {
			return;
		}
		PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardEntryActivity.this);
		InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(LocalEcardEntryActivity.this, HttpHelper.loadBaseHttpUrl(LocalEcardEntryActivity.this),
				InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (null == netOperate) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.getAuthStatus(personInfo.getIdCardNo(),
				new NCallback<PersonInfoEntity>(LocalEcardEntryActivity.this, new TypeReference<PersonInfoEntity>() {}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity result) {
						if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
						}
						// A null result lets the flow go on to the other-channel check. A non-null
						// person stops the flow with a notice that cannot be cancelled.
						if (result == null) {
							queryAuthOtherChannel(type);
						} else {
							new MaterialDialog.Builder(LocalEcardEntryActivity.this)
									.title(R.string.prompt_alert)
									.content(getString(R.string.insurance_auth_only_one))
									.positiveText(R.string.action_confirm)
									.onPositive(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(@NonNull MaterialDialog dialog,
															@NonNull DialogAction which) {
											dialog.dismiss();
										}
									}).cancelable(false).show();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int responseCode, String responseMessage, Throwable tr) {
						if (responseCode > -10 && responseCode < 10) {
							if (StrUtil.isNotEmpty(responseMessage)) {
								Toast.makeText(LocalEcardEntryActivity.this, responseMessage, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(LocalEcardEntryActivity.class.getSimpleName(), responseMessage);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}

	/**
	 * 查询其他渠道是否已领卡
	 */
	private void queryAuthOtherChannel(final int type) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardEntryActivity.this);
		EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(LocalEcardEntryActivity.this, HttpHelper.loadBaseHttpUrl(LocalEcardEntryActivity.this),
				EcardNetOperate.class).setCookie(cookieStore).create();

		if (null == netOperate) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.authOtherChannel(personInfo.getIdCardNo(),
				new NCallback<IsResult>(LocalEcardEntryActivity.this, new TypeReference<IsResult>() {
				}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers, IsResult result) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						// Only a non-null true result shows the prompt, whose positive button
						// leads to identity verification. A false or null result, or a failed
						// request at the failure callback, falls through to the normal claim.
						if (null != result && result.isResult()) {
							new MaterialDialog.Builder(LocalEcardEntryActivity.this)
									.title(R.string.prompt_alert)
									.content(getString(R.string.ecard_auth_other_channel))
									.positiveText("立即登录").onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog,
													@NonNull DialogAction which) {
									dialog.dismiss();
									otherChannelVerify();
								}
							}).negativeText(getString(R.string.action_cancel))
									.onNegative(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(@NonNull MaterialDialog dialog,
															@NonNull DialogAction which) {
											dialog.dismiss();
										}
									}).cancelable(false).show();
						} else {
							startGetLocalEcard(type);
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int responseCode, String responseMessage, Throwable tr) {
						LogUtil.e(LocalEcardEntryActivity.class.getSimpleName(), responseMessage);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						// A failed other-channel check does not block the user; it goes on with
						// the normal claim of the chosen type.
						startGetLocalEcard(type);
					}
				});
	}

	private void startGetLocalEcard(int type) {
		// type picks the face screen or the offline-code screen. For the code path, isSitype picks
		// the target activity and the request code.
		if (type == AUTH_TYPE_FACE) {
			startGetLocalEcardByLive();
		} else if (type == AUTH_TYPE_CODE) {
			Intent intent = new Intent();
			if (isSitype) {
				intent.setClass(LocalEcardEntryActivity.this, LocalEcardOfflineActivity.class);
				intent.putExtra("codeType", AUTH_TYPE_CODE);
				intent.putExtra(REQUEST_PARAM_PERSON, personInfo);
				startActivityForResult(intent, REQUEST_CODE_OFFLINE_CODE);
			} else {
				intent.setClass(LocalEcardEntryActivity.this, LocalEcardOfflineOwnActivity.class);
				intent.putExtra("codeType", AUTH_TYPE_CODE);
				intent.putExtra(REQUEST_PARAM_PERSON, personInfo);
				startActivityForResult(intent, REQUEST_CODE_OFFLINE_CODE_OWN);
			}
		}
	}

	/**
	 * 直接调用领卡页面
	 */
	private void startGetLocalEcardByLive() {
		Intent intent = new Intent();
		intent.setClass(LocalEcardEntryActivity.this, LocalEcardGetAvtivity.class);
		intent.putExtra(REQUEST_PARAM_PERSON, personInfo);
		// The face screen receives isSitype, and the request code differs by it as well;
		// onActivityResult handles both codes the same way.
		intent.putExtra("isSitype", isSitype);
		if (isSitype) {
			startActivityForResult(intent, REQUEST_CODE_AUTH_FACE);
		} else {
			startActivityForResult(intent, REQUEST_CODE_AUTH_FACE_OWN);
		}
	}

	/**
	 * 其他渠道已领卡时的身份校验
	 */
	private void otherChannelVerify() {
		// LiveAgent runs the identity check for this name and ID; success passes its verify code
		// on to otherChannelGetEcard. Error messages show only for codes -9..9, and a cancel is
		// ignored.
		new LiveAgent(LocalEcardEntryActivity.this, personInfo.getName(), personInfo.getIdCardNo()) {
			@Override
			protected void onProcessSuccess(String verifyCode) {
				otherChannelGetEcard(verifyCode);
			}
			@Override
			protected void onProcessError(int errCode, String errMessage) {
				if (errCode > -10 && errCode < 10) {
					if (StrUtil.isNotEmpty(errMessage)) {
						Toast.makeText(LocalEcardEntryActivity.this, errMessage, Toast.LENGTH_LONG).show();
					}
				}
			}
			@Override
			protected void onProcessCancel() {
			}
		}.process();
	}

	private void otherChannelGetEcard(String verifyCode) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(LocalEcardEntryActivity.this);
		EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(LocalEcardEntryActivity.this, HttpHelper.loadBaseHttpUrl(LocalEcardEntryActivity.this),
				EcardNetOperate.class).setCookie(cookieStore).create();
		if (null == netOperate) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// Uses the person's id rather than the ID number, together with the code returned by the
		// verification.
		netOperate.getCardOtherChannel(personInfo.getId(), verifyCode,
				new NCallback<PersonInfoEntity>(LocalEcardEntryActivity.this, new TypeReference<PersonInfoEntity>() {
				}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity result) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						if (result != null) {
							// The server's person replaces the local one before anything is saved,
							// so the saved data and the returned result reflect the new card.
							personInfo = result;
							Toast.makeText(LocalEcardEntryActivity.this, "领卡成功！",
									Toast.LENGTH_LONG).show();
							// The stored selected insurance is overwritten only when it has the
							// same id as the claimed person.
							if (InsuranceUtils.hasSelectedInsurance(LocalEcardEntryActivity.this)) {
								PersonInfoEntity insurance = InsuranceUtils.getInsurance(LocalEcardEntryActivity.this);
								if (personInfo.getId().equals(insurance.getId())) {
									InsuranceUtils.saveInsurance(LocalEcardEntryActivity.this, personInfo);
								}
							}
							// The relation string is compared with PersonRelation.self's ordinal
							// written as a decimal string. Only then is the user level saved as
							// "l2", along with the auth extra and the self record.
							if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
								LoginModel.Instance(LocalEcardEntryActivity.this).saveUserLevel("l2");
								LoginModel.Instance(LocalEcardEntryActivity.this).saveAuthExtra(new AuthExtra(personInfo.getSiTypeCode(), personInfo.getSiTypeName()));
								InsuranceUtils.saveSelf(LocalEcardEntryActivity.this, personInfo);
							}
							// The updated person goes back to the caller. A null result hides the
							// dialog and leaves the screen open with no message.
							goToEcardInfo();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int responseCode, String responseMessage, Throwable tr) {
						// The same display rule as the other requests applies: only codes -9..9
						// with a non-empty message are shown, and every failure is logged.
						if (responseCode > -10 && responseCode < 10) {
							if (StrUtil.isNotEmpty(responseMessage)) {
								Toast.makeText(LocalEcardEntryActivity.this, responseMessage, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(LocalEcardEntryActivity.class.getSimpleName(), responseMessage);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}
}

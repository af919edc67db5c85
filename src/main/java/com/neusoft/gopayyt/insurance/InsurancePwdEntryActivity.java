/*
 * Lets the user change or reset the service-card password of the currently shown insured person.
 * On creation it loads that person through DefaultInsuranceAgent, shows the name and adjusts the
 * two rows by auth status; every click handler stays inert until a person has loaded. Both rows go
 * through ECardRouter, which either opens the local card screen or fetches a sign string and
 * launches the EsscSDK page, whose callbacks may bind or unbind the card and update the stored
 * insurance and self records. Child-screen results arrive through onActivityResult, or below API
 * 21 as bus AgentEvent posts, and both paths share the same handling.
 */
package com.neusoft.gopayyt.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayyt.ecard.data.ECardSignDto;
import com.neusoft.gopayyt.ecard.data.EsscResultData;
import com.neusoft.gopayyt.ecard.data.ValidRequest;
import com.neusoft.gopayyt.ecard.liveutils.LiveAgent;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.ecard.util.ECardRouter;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.pingan.ai.request.biap.Biap;
import com.squareup.otto.Subscribe;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;

import retrofit.client.Header;

/**
 * Holds one mutable personInfo that loading, account selection, bind, unbind and reset all read
 * and replace; loadingDialog is shown before each request and hidden in each callback.
 */
public class InsurancePwdEntryActivity extends SiActivity {

	/**
	 * 请求码：切换账户
	 */
	public static final int REQUEST_CODE_INSURANCE_SELECT = 1;

	/**
	 * 请求码：密码变更
	 */
	public static final int REQUEST_CODE_PWD_CHANGE = 3;

	/**
	 * 请求码：密码重置
	 */
	public static final int REQUEST_CODE_PWD_RESET = 4;

	/**
	 * 标题布局
	 */
	private RelativeLayout layoutTitle;

	/**
	 * 标题
	 */
	private TextView textViewTitle;

	/**
	 * 密码变更布局
	 */
	private RelativeLayout layoutPwdChange;

	/**
	 * 密码重置布局
	 */
	private RelativeLayout layoutPwdReset;

	/**
	 * 密码重置左图标
	 */
	private ImageView imageViewPwdReset;

	/**
	 * 密码重置标题
	 */
	private TextView textViewPwdReset;

	/**
	 * 加载框
	 */
	private DrugLoadingDialog loadingDialog;

	/**
	 * 人员信息
	 */
	private PersonInfoEntity personInfo;

	/**
	 * 人员信息获取代理
	 */
	private DefaultInsuranceAgent defaultInsuranceAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_pwd_entry);
		// Registration is tied to API level: below 21 the selection screen is opened with
		// startActivity and a REQUEST_CODE extra rather than for a result, so its outcome must
		// come back as an AgentEvent on the bus; onDestroy unregisters under the same condition.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			BusProvider.getInstance().register(this);
		}
		// The order matters: initView must fill the view fields first, and initData must create
		// defaultInsuranceAgent before initEvent calls getData on it, or that call would throw a
		// NullPointerException.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		layoutPwdChange = (RelativeLayout) findViewById(R.id.layoutPwdChange);
		layoutPwdReset = (RelativeLayout) findViewById(R.id.layoutPwdReset);
		imageViewPwdReset = (ImageView) findViewById(R.id.imageViewPwdReset);
		textViewPwdReset = (TextView) findViewById(R.id.textViewPwdReset);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.insurance_pwd_entry_title));
		// A null response leaves personInfo unchanged (still null on first load), so the rows
		// remain unclickable; the loading dialog is hidden on both success and error.
		defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
			@Override
			protected void onGetDataSuccess(PersonInfoEntity response) {
				if (response != null) {
					personInfo = response;
					putSiInfoData();
				}
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}

			@Override
			protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localError) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		};
	}

	@Override
	protected void initEvent() {
		// Tapping the title opens the management list in select mode, allowing unauthorized
		// entries; the chosen person comes back under the request code
		// REQUEST_CODE_INSURANCE_SELECT.
		layoutTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (personInfo != null) {
					Intent intent = new Intent();
					intent.setClass(InsurancePwdEntryActivity.this, InsuranceManagementActivity.class);
					//进入选择模式
					intent.putExtra("isSelectMode", true);
					intent.putExtra("canSelectUnauthorized", true);
					if (android.os.Build.VERSION.SDK_INT < 21) {
						intent.putExtra("REQUEST_CODE",REQUEST_CODE_INSURANCE_SELECT);
						startActivity(intent);
					} else {
						startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
					}
				}
			}
		});
		layoutPwdChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (personInfo != null) {
                    // Type 1 selects the change flow; the reset row passes 2, and getSignForECard
                    // maps these to the business types it sends.
                    getChannel(1);
				}
			}
		});
		layoutPwdReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (personInfo != null) {
                    getChannel(2);
				}
			}
		});
		// The dialog shown here is hidden in both callbacks of the agent created in initData.
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		defaultInsuranceAgent.getData();
	}

	/**
	 * Unauthenticated persons lose the change row, and the reset row takes the other icon and
	 * title; authenticated persons get the change row back along with the reset icon and text.
	 */
	private void putSiInfoData() {
		if (personInfo != null) {
			textViewTitle.setText(personInfo.getName());
			if (!personInfo.isAuth()) {
				layoutPwdChange.setVisibility(View.GONE);
				imageViewPwdReset.setImageResource(R.drawable.ico_szzfmm);
				textViewPwdReset.setText(getString(R.string.insurance_pwd_reset_title));

			} else {
				layoutPwdChange.setVisibility(View.VISIBLE);
				imageViewPwdReset.setImageResource(R.drawable.ico_wjmm);
				textViewPwdReset.setText(getString(R.string.insurance_pwd_entry_reset));
			}
		}
	}


	/**
	 * The router chooses the flow for personInfo; only the SDK flow uses type, while the local
	 * flow opens the same local card screen for both change and reset.
	 */
	private void getChannel(final int type) {

		ECardRouter router = new ECardRouter(this,personInfo){
			@Override
			protected void onBuFlow() {
				// e卡通服务卡渠道
				getSignForECard(type);

			}

			@Override
			protected void onLocalFlow() {
				// 本地和自建平台服务卡渠道
				LocalEcardInfoActivity.startLocalEcard(InsurancePwdEntryActivity.this, personInfo);

			}
		};
		router.startRouter();
	}

	/**
	 * 获取sign参数
	 */
	private void getSignForECard(final int type) {
		// A new REST adapter with persisted cookies is built for each call; if create() returns
		// null the method returns before showing the loading dialog or sending anything.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();
		if (ecardNetOperate == null) {
			return;
		}
		String cityId = CityUtils.getCityId(this);
		// Integer.parseInt throws NumberFormatException if the stored city id is null or not a
		// decimal integer, so nothing is sent in that case.
		personInfo.setCityId(Integer.parseInt(cityId));
		ECardSignDto eCardSignDto = new ECardSignDto();
		eCardSignDto.setCityId(cityId);
		eCardSignDto.setIdNo(personInfo.getIdCardNo());
		eCardSignDto.setName(personInfo.getName());
		// A sign number is sent only for authenticated persons; otherwise the field stays unset.
		if (personInfo.isAuth()) {
			eCardSignDto.setSignNo(personInfo.getMgwId());
		}
		// Any type other than 1 is sent as the reset type, so type 1 yields "3" and type 2 yields
		// "4".
		String type1 = "";
			// 业务类型(3代表密码修改,4代表密码重置)
			if(type == 1){
				type1 = "3";
			}else{
				type1 = "4";
			}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// A non-empty response is appended after "?" to the SDK URL as its query string; an empty
		// response only hides the loading dialog.
		ecardNetOperate.getSign(type1,eCardSignDto, new NCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String response) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (StrUtil.isNotEmpty(response)) {
					final String param = response;
					// 1密码修改，2密码重置
					if(type == 1){
						// The change flow acts only in onSceneResult: a sceneType of "006" closes
						// the SDK and shows a success toast, and every other scene is ignored.
						EsscSDK.getInstance().startSdk(
						InsurancePwdEntryActivity.this,Biap.getInstance().getChangePwd() + "?" +param, new ESSCCallBack(){
							@Override
							public void onSceneResult(String sceneResult) {
								JSONObject sceneObj = JSONObject.parseObject(sceneResult);
								String sceneType = sceneObj.getString("sceneType");
								if ("006".equals(sceneType)) {
									EsscSDK.getInstance().closeSDK();
									Toast.makeText(InsurancePwdEntryActivity.this, "油区服务卡密码修改成功", Toast.LENGTH_LONG).show();

								}
							}

							@Override
							public void onResult(String result) {

							}
						});
					}else if(type == 2){
						// The reset flow acts only in onResult; its scene callback is left empty.
						EsscSDK.getInstance().startSdk(
						InsurancePwdEntryActivity.this,Biap.getInstance().getIndexUrl() + "?" +param, new ESSCCallBack(){
							@Override
							public void onResult(String s) {
								EsscResultData resultData = null;
								try {
									resultData = JsonUtil.decode(s, EsscResultData.class);
									// The decoded sign number overwrites mgwId before the action
									// type is checked, so every result that decodes updates it,
									// whatever its action.
									personInfo.setMgwId(resultData.getSignNo());
									// Action types "001", "005" and "006" lead to binding with the
									// returned sign number and "003" to unbinding; other values
									// change nothing beyond mgwId.
									if (resultData.getActionType().equals("001") || resultData.getActionType().equals("005")
											|| resultData.getActionType().equals("006")) {

										checkBindCardBu(resultData.getSignNo());
									} else if (resultData.getActionType().equals("002")) {
										// 重置密码成功
										EsscSDK.getInstance().closeSDK();
										Toast.makeText(InsurancePwdEntryActivity.this, "油区服务卡密码重置成功", Toast.LENGTH_LONG).show();
									} else if (resultData.getActionType().equals("003")) {

										unbindCardBu();
									}

								} catch (Exception e) {
									// Any failure, such as undecodable JSON or a null action type,
									// is only logged, and the SDK stays open.
									LogUtil.e(InsurancePwdEntryActivity.class,e.getMessage());

								}
							}

							@Override
							public void onSceneResult(String s) {

							}
						});
					}

				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localError) {
				// A toast appears only for error codes from -9 to 9 with a non-empty message; a
				// code of 10, for example, is only logged. The same filter recurs in the other
				// failure handlers.
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
					Toast.makeText(InsurancePwdEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsurancePwdEntryActivity.class, errorMessage);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 * 绑定油区服务卡
	 * @param signNo
	 */
	private void checkBindCardBu(final String signNo) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();
		if (ecardNetOperate == null) {
			return;
		}
		// This alias is the same object as personInfo, so the ValidRequest set below is also
		// attached to personInfo, and the whole entity is sent as the bind request body.
		final PersonInfoEntity personInfoEntity = personInfo;
		ValidRequest validRequest = new ValidRequest();
		validRequest.setSignNo(signNo);
		personInfoEntity.setValidRequest(validRequest);

		//绑卡
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		ecardNetOperate.bindCardBu(personInfoEntity, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (response != null) {
					// The server response replaces personInfo; the persisted selection is
					// overwritten only if one exists and has the same id.
					personInfo = response;
					// 在保存了当前信息情况下，才对保存的信息进行更新
					if (InsuranceUtils.hasSelectedInsurance(InsurancePwdEntryActivity.this)) {
						PersonInfoEntity savePersonInfo = InsuranceUtils.getInsurance(InsurancePwdEntryActivity.this);
						// 如果是当前被保人，则更新存储信息
						if (personInfo.getId().equals(savePersonInfo.getId())) {
							InsuranceUtils.saveInsurance(InsurancePwdEntryActivity.this, personInfo);
						}
					}
					// The relation is compared with the string form of the self constant's
					// ordinal; for the user's own record the login model saves level "l2" and the
					// auth extra, and the record is stored as self.
					if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
						LoginModel.Instance(InsurancePwdEntryActivity.this).saveUserLevel("l2");
						LoginModel.Instance(InsurancePwdEntryActivity.this).saveAuthExtra(new AuthExtra("211199","油田职工"));
						InsuranceUtils.saveSelf(InsurancePwdEntryActivity.this, personInfo);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localError) {
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
					Toast.makeText(InsurancePwdEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsurancePwdEntryActivity.class, errorMessage);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 * 解绑油区服务卡
	 */
	private void unbindCardBu() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();
		if (ecardNetOperate == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		ecardNetOperate.unbindCardBu(personInfo.getId(), new NCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String response) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// Only an exact "OK" counts as success: the SDK closes, auth and mgwId are cleared
				// locally, and the stored selection and self record are updated the same way as
				// after binding, but with level "l1".
				if ("OK".equals(response)) {
					EsscSDK.getInstance().closeSDK();
					personInfo.setAuth(false);
					personInfo.setMgwId(null);

					if (InsuranceUtils.hasSelectedInsurance(InsurancePwdEntryActivity.this)) {
						PersonInfoEntity savePersonInfo = InsuranceUtils.getInsurance(InsurancePwdEntryActivity.this);
						// 如果是当前被保人，则更新存储信息
						if (personInfo.getId().equals(savePersonInfo.getId())) {
							InsuranceUtils.saveInsurance(InsurancePwdEntryActivity.this, personInfo);
						}
					}
					if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
						LoginModel.Instance(InsurancePwdEntryActivity.this).saveUserLevel("l1");
						LoginModel.Instance(InsurancePwdEntryActivity.this).saveAuthExtra(new AuthExtra("211199","油田职工"));
						InsuranceUtils.saveSelf(InsurancePwdEntryActivity.this, personInfo);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localError) {
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
					Toast.makeText(InsurancePwdEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsurancePwdEntryActivity.class, errorMessage);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 * Queries auth status by ID card number: a null response means face detection may proceed,
	 * while a non-null response shows a non-cancelable notice whose only button dismisses it.
	 */
	private void getAuthStatus() {
		if (personInfo == null) {
			return;
		}
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (insuranceNetOperate == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				if (response == null) {
					startFaceDetect();
				} else {
					//已不存在可以人脸认证的身份证
					new MaterialDialog.Builder(InsurancePwdEntryActivity.this)
							.title(R.string.prompt_alert)
							.content(InsurancePwdEntryActivity.this.getString(R.string.insurance_auth_only_one2))
							.positiveText(R.string.action_confirm)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							})
							.cancelable(false)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localError) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
					Toast.makeText(InsurancePwdEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errorMessage);
			}
		});
	}

	private void startFaceDetect() {
		LiveAgent liveAgent = new LiveAgent(this, personInfo.getName(), personInfo.getIdCardNo()) {
			@Override
			protected void onProcessSuccess(String token) {
				// The liveness token is kept in a field because submitResetPwd sends it later,
				// after the reset screen returns a password; a cancel does nothing, and an error
				// only toasts under the usual code filter.
				InsurancePwdEntryActivity.this.token = token;
				Intent intent = new Intent();
				intent.setClass(InsurancePwdEntryActivity.this, InsurancePwdResetActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PWD_RESET);
			}

			@Override
			protected void onProcessError(int errorCode, String errorMessage) {
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
					Toast.makeText(InsurancePwdEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onProcessCancel() {
			}
		};
		liveAgent.process();
	}

	/**
	 * All three request codes act only on RESULT_OK, and data is then assumed non-null; a change
	 * result finishes this screen, and a reset result submits the returned "pwd" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_INSURANCE_SELECT) {
			if (resultCode == RESULT_OK) {
				// The selected person replaces personInfo and the title and rows are redrawn at
				// once.
				personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
				putSiInfoData();
			}
		} else if (requestCode == REQUEST_CODE_PWD_CHANGE) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == REQUEST_CODE_PWD_RESET) {
			if (resultCode == RESULT_OK) {
				String pwd = data.getStringExtra("pwd");
				submitResetPwd(pwd);
			}
		}
	}

	/**
	 * Otto delivers AgentEvent here below API 21 (the only case in which this activity registers),
	 * and the branches mirror onActivityResult for the same request codes.
	 */
	@Subscribe
	public void onAgentEvent(AgentEvent agentEvent) {
		int requestCode = agentEvent.getRequestCode();
		int resultCode = agentEvent.getResultCode();
		Intent data = agentEvent.getData();
		if (requestCode == REQUEST_CODE_INSURANCE_SELECT) {
			if (resultCode == RESULT_OK) {
				personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
				putSiInfoData();
			}
		} else if (requestCode == REQUEST_CODE_PWD_CHANGE) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == REQUEST_CODE_PWD_RESET) {
			if (resultCode == RESULT_OK) {
				String pwd = data.getStringExtra("pwd");
				submitResetPwd(pwd);
			}
		}
	}

	/**
	 * Set only in startFaceDetect's success callback; if a reset result arrives without that step,
	 * pwdReset receives null.
	 */
	private String token;

	private void submitResetPwd(final String pwd) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (insuranceNetOperate == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// The password is RSA-encrypted through PasswordUtil before it is sent with the person id
		// and the liveness token.
		insuranceNetOperate.pwdReset(personInfo.getId(), token, PasswordUtil.encryptByRSA(pwd), new NCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String response) {
				// Only an exact "OK" is success, which finishes the screen; any other body shows
				// the error toast and leaves the screen open. The loading dialog is hidden after
				// either outcome.
				if ("OK".equals(response)) {
					Toast.makeText(InsurancePwdEntryActivity.this, getString(R.string.insurance_pwd_reset_success), Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(InsurancePwdEntryActivity.this, getString(R.string.insurance_pwd_reset_err), Toast.LENGTH_LONG).show();
				}
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localError) {
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
					Toast.makeText(InsurancePwdEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsurancePwdEntryActivity.class.getSimpleName(), errorMessage);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// The keyboard is hidden only on failure, since on success the activity finishes.
				hideInputMethod();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistering under the same API check keeps it paired with the registration in
		// onCreate.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			BusProvider.getInstance().unregister(this);
		}
		super.onDestroy();
	}

}

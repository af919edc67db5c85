/*
 * Shows the amounts of an order that insurance will pay, passed in by intent, and submits that
 * payment through one of two channels. onCreate binds the views, reads the intent extras into
 * fields and renders the amounts, then getChannel sets channel (1 by default) and, for the local
 * flow, fetches verifyMethod. On a pay tap, channel 1 gets a sign string, opens EsscSDK and calls
 * paymentBu on its scene result; channel 2 opens a six-digit password or SMS grid dialog that
 * calls payment. Both payment paths either return the OrderPayment with RESULT_OK when an own-pay
 * amount remains, or open PayResultActivity. The Timer, timerTask and handler fields share state
 * to run the SMS resend countdown.
 */
package com.neusoft.gopayyt.payment.medicare;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopayyt.base.ui.gridpwdview.GridPasswordView.OnPasswordChangedListener;
import com.neusoft.gopayyt.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.data.ECardSignDto;
import com.neusoft.gopayyt.ecard.data.ValidRequest;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.ecard.util.ECardRouter;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderPayment;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.function.payment.payment.data.PaymentMethodAttributeEntity;
import com.neusoft.gopayyt.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity.FetchInfo;
import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class PayInsuranceActivity extends SiActivity {
	private TextView textViewTn, textViewName;				//流水号、标题
	private TextView textViewTcPay,textViewInsuPay;			//统筹支付金额、医保支付金额
	private RelativeLayout layoutTcPay,layoutInsuPay;	//统筹支付行、医保支付行
	private TextView textViewTotal;				//订单金额
	private TextView textViewPay;				//支付按钮
	private TextView textViewInsuMoney;			//医保账户余额
	private Dialog dialogPassword;				//支付密码弹出框
	private EditText editTextPwd;				//支付密码输入框
	private Dialog dialogPhoneSms;				//支付验证码弹出框
	private EditText editTextSms;				//支付验证码输入框

	private String tn;											//订单号和流水号
	private OrderType orderType;								//订单类型
	private String orderId;										//订单id
	private Class<?> fromActivity = null;						//来自页面
	/**
	 * 2 opens the password grid and 1 opens the SMS grid; it is only read when channel is 2 and is
	 * replaced by getPayVerifyMethod's result.
	 */
	private int verifyMethod = 2;								//验证方式，默认密码
	/**
	 * Read from the "OrderPayment" extra; initData, payment, paymentBu and showPaySuccess all call
	 * methods on it, so the caller must supply it.
	 */
	private OrderPayment preData;								//余额和预结算金额数据
	private PersonInfoEntity personInfoEntity;					//参保人信息，全局
	
	private Button buttonSend;
	private Handler handler;
	private TimerTask timerTask;
	private Timer timer;
	
	/**
	 * Start value of each countdown; the task sends allTime, allTime-1 … 0, which is 61 ticks for
	 * 60.
	 */
	private int allTime = 60;
	private DrugLoadingDialog loadingDialog;
	/**
	 * Stays 1 unless the router calls onLocalFlow, so a tap before that takes the electronic card
	 * path.
	 */
	private int channel = 1;	//1: 电子卡渠道，2: 本地渠道
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_insu);
		// initView must run before initData because initData writes amounts and titles into the
		// views found there.
		initView();
		initData();
		initEvent();
		// Runs last; the handler only touches buttonSend when a countdown message arrives, by
		// which time an SMS dialog has set it.
		initHandler();
	}

	@Override
	protected void initView() {
		textViewTn = (TextView)findViewById(R.id.textViewTn);
		textViewName = (TextView) findViewById(R.id.textViewName);
		layoutTcPay =(RelativeLayout)findViewById(R.id.layoutTcPay);
		textViewTcPay = (TextView) findViewById(R.id.textViewTcPay);
		layoutInsuPay =(RelativeLayout)findViewById(R.id.layoutInsuPay);
		textViewInsuPay = (TextView)findViewById(R.id.textViewInsuPay);
		textViewInsuMoney = (TextView)findViewById(R.id.textViewInsuMoney);
		textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		textViewPay = (TextView) findViewById(R.id.textViewPay);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		}, getResources().getString(R.string.activity_payinsu_title));
		if (tn != null) {
			textViewTn.setText(tn);
		}
		if(orderType==OrderType.register){//挂号
			textViewName.setText(getString(R.string.activity_home_order_title_reg));
		}else if(orderType==OrderType.recipe){//缴费
			textViewName.setText(getString(R.string.activity_home_order_title_cli));
		}else if(orderType==OrderType.medicineScan){//药品
			textViewName.setText(getString(R.string.activity_home_order_title_scan));
		}
		// A Float is turned into BigDecimal through Float.toString so the display shows the short
		// decimal form, e.g. 12.3f gives "12.3" rather than the long binary expansion; a null
		// balance leaves only the label and the colon.
		textViewInsuMoney.setText(getString(R.string.activity_payonline_insu_money) + "：" + (preData.getPrePayBalance() != null ? StrUtil.getBigDecimalString(new BigDecimal(Float.toString(preData.getPrePayBalance()))) : ""));

		/**订单金额展示*/
		String price = StrUtil.getBigDecimalStringPrice((preData.getPubPayAmt() != null ? new BigDecimal(Float.toString(preData.getPubPayAmt())) : BigDecimal.ZERO).add(preData.getSiPayAmt() != null ? new BigDecimal(Float.toString(preData.getSiPayAmt())) : BigDecimal.ZERO));
		// The total above is pubPayAmt plus siPayAmt with null counted as zero, e.g. 30.5 and null
		// gives 30.5. Each breakdown row is shown only for a non-null amount that compareTo finds
		// non-zero, so 0.00 also hides it.
		if(preData.getPubPayAmt()!= null) {
			if(new BigDecimal(Float.toString(preData.getPubPayAmt())).compareTo(BigDecimal.ZERO)!=0){
				layoutTcPay.setVisibility(View.VISIBLE);
				textViewTcPay.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(Float.toString(preData.getPubPayAmt()))));
			}else{
				layoutTcPay.setVisibility(View.GONE);
			}
		}else {
			layoutTcPay.setVisibility(View.GONE);
		}
		if(preData.getSiPayAmt()!= null) {
			if(new BigDecimal(Float.toString(preData.getSiPayAmt())).compareTo(BigDecimal.ZERO)!=0){
				layoutInsuPay.setVisibility(View.VISIBLE);
				textViewInsuPay.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(Float.toString(preData.getSiPayAmt()))));
			}else{
				layoutInsuPay.setVisibility(View.GONE);
			}
		}else {
			layoutInsuPay.setVisibility(View.GONE);
		}
		textViewTotal.setText(price);
	}

	@Override
	protected void initEvent() {
		textViewPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Channel 1 skips local verification entirely; the SDK does the check and
				// paymentBu submits the result.
				if(channel==1){	//电子卡验证码支付
					getSignForECard();
				}else {//互联网医院密码支付
					if (verifyMethod == 2) { //密码
						showRegGridPwd();
					} else if (verifyMethod == 1) { //短信验证码
						showRegGridSms();
					}
				}
			}

		});
		// Starts channel routing as soon as the screen is created, so the choice is usually made
		// before the user taps pay.
		getChannel();
	}
	
	/**
	 * 获取传递过来的参数
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// With no intent every field keeps its default and preData stays null.
		if (intent == null) {
			return;
		}
		fromActivity = (Class<?>) intent.getSerializableExtra("activity");
		orderType=(OrderType) intent.getSerializableExtra("orderType");
		orderId=intent.getStringExtra("orderId");
		tn = intent.getStringExtra("tn");
		personInfoEntity=(PersonInfoEntity)intent.getSerializableExtra("personInfoEntity");
		preData=(OrderPayment)intent.getSerializableExtra("OrderPayment");
		// Both payment requests send orderId, so an empty one ends the screen with
		// RESULT_CANCELED.
		if(StrUtil.isEmpty(orderId)){//orderId
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}

	@Override
	public void onBackPressed() {
		// Setting the result before super lets the caller tell a back press from a finished
		// payment, which sets RESULT_OK in the payment callbacks.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no timer thread keeps sending messages to the handler after the
		// screen is gone.
		if (timer!= null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		super.onDestroy();
	}

	/**
	 * @Table 获取渠道
	 */
	private void getChannel() {
		// The router decides the flow from personInfoEntity; onBuFlow keeps the electronic card
		// channel, onLocalFlow switches to the local channel and then asks the server which
		// verification to use.
		new ECardRouter(this, personInfoEntity) {
			@Override
			protected void onBuFlow() {//不走本地
				channel = 1;
			}

			@Override
			protected void onLocalFlow() {//走本地
				channel = 2;
				getPayVerifyMethod();
			}
		}.startRouter();
	}

	/**
	 *@Table 电子卡接口构建，获取入参
	 */
	private void getSignForECard() {
		//代理
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();
		// If the REST adapter can't be built the tap does nothing and no loading dialog is shown.
		if (ecardNetOperate == null) return;
		//请求体，cityId(内部字典) + name +  idCardNo + signNo(可为空)
		String cityId = CityUtils.getCityId(this);
		// cityId must be a numeric string here, as it is parsed to int for personInfoEntity while
		// signDto gets the string form.
		personInfoEntity.setCityId(Integer.parseInt(cityId));
		final ECardSignDto signDto = new ECardSignDto();
		signDto.setCityId(cityId);
		signDto.setIdNo(personInfoEntity.getIdCardNo());
		signDto.setName(personInfoEntity.getName());
		// signNo is sent only for an authenticated person, taken from mgwId; otherwise the request
		// carries just city, ID number and name.
		if (personInfoEntity.isAuth()) {
			signDto.setSignNo(personInfoEntity.getMgwId());//绑定了卡，需要传signNo;没有绑卡or未结算，不需要传signNo入参
		}
		if (loadingDialog != null&&!loadingDialog.isShow()) loadingDialog.showLoading(null);
		// The first argument is a fixed code passed as is; the reply body is a string used as the
		// SDK query.
		ecardNetOperate.getSign("5", signDto, new NCallback<String>(this, String.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, String data) {
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
				// A non-empty reply is appended after "?" to the URL from Biap and opened in the
				// SDK; an empty reply only hides the loading dialog.
				if (StrUtil.isNotEmpty(data)) {
					EsscSDK.getInstance().startSdk(PayInsuranceActivity.this, Biap.getInstance().getLogoutValidatePwd() + "?" + data, new ESSCCallBack() {
						@Override
						public void onResult(String s) {

						}

						@Override
						public void onSceneResult(String s) {
							// The scene result is JSON; only sceneType "004" closes the SDK and
							// submits payment with mgwId as signNo and the returned busiSeq, and
							// every other scene is ignored, as is onResult.
							JSONObject object = JSONObject.parseObject(s);
							String sceneType = object.getString("sceneType");
							String busiSeq = object.getString("busiSeq");
							if("004".equals(sceneType)) {
								EsscSDK.getInstance().closeSDK();
								paymentBu(personInfoEntity.getMgwId(), busiSeq);
							}
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable errorThrowable) {
				// Only error codes from -9 to 9 with a message are shown to the user; all others
				// are just logged.
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(PayInsuranceActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(PayInsuranceActivity.class, msg);
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
			}
		});
	}
	/************************* 互联网医院渠道 ********************************************/
	/**
	 * @Table 获取支付验证方式
	 */
	private void getPayVerifyMethod() {
		// 代理
		final PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		final FetchInfo fetchInfo = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchInfo.class).setCookie(cookieStore).create();
		if (fetchInfo == null) return;
		if (loadingDialog != null&&!loadingDialog.isShow()) loadingDialog.showLoading(null);
		final String city=CityUtils.getCityId(this);//城市
		// The insurance type code and the fixed methodId "2" select which verification settings
		// the server returns.
		final String insuranceId=personInfoEntity.getSiTypeCode();//险种Id
		final String methodId = "2";
		fetchInfo.getVerifyMethod(city, insuranceId, methodId, new NCallback<List<PaymentMethodAttributeEntity>>(this, new TypeReference<List<PaymentMethodAttributeEntity>>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<PaymentMethodAttributeEntity> entity) {
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
				if (entity != null) {
					// Every entry is checked and the last one whose id is "1" or "2" wins, e.g.
					// ids [1, 2] give 2 and [2, 1] give 1; an empty or null list keeps the current
					// value.
					for (PaymentMethodAttributeEntity payEntity : entity) {
						if (payEntity.getId().toString().equals("1")) {
							verifyMethod = 1;	//短信验证
						}
						if (payEntity.getId().toString().equals("2")) {
							verifyMethod = 2;	//密码验证
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable errorThrowable) {
				LogUtil.e(PayInsuranceActivity.class, msg);
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
				// On failure the password grid becomes the fallback.
				verifyMethod = 2;
			}
		});
	}

	/**
	 * 显示密码输入框 (不用)
	 */
	private void showRegPwd() {
		// The dialog is built once, but the content view and all listeners are set again on each
		// call, so editTextPwd always points at the current layout.
		if (dialogPassword == null) {
			dialogPassword = new Dialog(this, R.style.no_title_dialog_bg);
			dialogPassword.setCanceledOnTouchOutside(false);
			Window window = dialogPassword.getWindow();
			android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.alpha = 1;
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
		}
		dialogPassword.setContentView(R.layout.view_dialog_reg_pwd);
		editTextPwd = (EditText)dialogPassword.findViewById(R.id.editTextPassword);
		editTextPwd.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
				// A non-empty password closes the dialog and pays; returning true consumes the
				// editor action, while an empty field shows a toast and returns false.
				if (editTextPwd.getText().length() > 0) {
					dialogPassword.dismiss();
					hideInputMethod();
					payment(editTextPwd.getText().toString().trim(), null);
					return true;
				}
				Toast.makeText(PayInsuranceActivity.this, getResources().getString(R.string.insurance_data_empty_password), Toast.LENGTH_LONG).show();
				return false;
			}
		});
		Button buttonClose=(Button)dialogPassword.findViewById(R.id.buttonPwdCancel);
		buttonClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogPassword.dismiss();
				hideInputMethod();
			}
		});
		Button buttonOkay=(Button)dialogPassword.findViewById(R.id.buttonPwdOkay);
		buttonOkay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editTextPwd.getText().length() == 0) {
					Toast.makeText(PayInsuranceActivity.this,
							getResources().getString(R.string.insurance_data_empty_password), Toast.LENGTH_LONG).show();
				} else {
					dialogPassword.dismiss();
					hideInputMethod();
					payment(editTextPwd.getText().toString().trim(), null);
				}
			}
		});
		dialogPassword.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// Focus is requested 200 ms after showing, giving the window time to attach before
				// the keyboard targets the field.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						editTextPwd.requestFocus();
						editTextPwd.setFocusableInTouchMode(true);
					}
					;
				}, 200);
			}
		});
		dialogPassword.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Clearing on dismiss keeps a typed password from reappearing when the dialog is
				// reopened.
				editTextPwd.setText(null);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideInputMethod();
					}
				}, 200);
			}
		});
		// SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open with the dialog.
		dialogPassword.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialogPassword.show();
	}

	/**
	 * 显示网格密码输入框
	 */
	private void showRegGridPwd() {
		// Everything inside this block runs only on first use, so the title and amount in the
		// dialog are fixed from orderType and textViewTotal at that moment and reused afterwards.
		if(dialogPassword==null){
			dialogPassword=new Dialog(this, R.style.no_title_dialog_bg);;
			dialogPassword.setCanceledOnTouchOutside(false);
			DisplayMetrics d = getResources().getDisplayMetrics();
		    Window dialogWindow=dialogPassword.getWindow();
		    WindowManager.LayoutParams params=dialogWindow.getAttributes();
		    // The dialog takes 80% of the screen width, e.g. 1080 px gives 864 px.
		    params.width=(int) (d.widthPixels*0.8);
		    params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		    params.alpha=1;
		    params.gravity=Gravity.CENTER;
		    dialogWindow.setAttributes(params);
		    dialogPassword.setContentView(R.layout.view_dialog_insu_gridpwd);
		    final GridPasswordView gridPwdView=(GridPasswordView)dialogPassword.findViewById(R.id.gridPwdView);
		    gridPwdView.setPasswordType(PasswordType.NUMBER);
		    gridPwdView.setOnPasswordChangedListener(new OnPasswordChangedListener() {
				
				@Override
				public void onTextChanged(String psw) {
					// Payment starts as soon as the sixth digit is typed; there is no confirm
					// button, and onInputFinish is left empty.
					if(psw.length() == 6){
						dialogPassword.dismiss();
						payment(psw,null);
					}
				}
				
				@Override
				public void onInputFinish(String psw) {
					
				}
			});
		    TextView textViewContent=(TextView)dialogPassword.findViewById(R.id.textViewContent);
			if(orderType==OrderType.register){//挂号
				textViewContent.setText(getString(R.string.activity_home_order_title_reg));
			}else if(orderType==OrderType.recipe){//缴费
				textViewContent.setText(getString(R.string.activity_home_order_title_cli));
			}else if(orderType==OrderType.medicineScan){//药品
				textViewContent.setText(getString(R.string.activity_home_order_title_scan));
			}
		    TextView textViewMoney=(TextView)dialogPassword.findViewById(R.id.textViewAmount);
		    textViewMoney.setText(textViewTotal.getText());
		    ImageView imageClose=(ImageView)dialogPassword.findViewById(R.id.imageViewClose);
		    imageClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogPassword.dismiss();
				}
			});
			// Clearing the grid on dismiss means reopening starts empty; the keyboard is hidden at
			// once and again after 200 ms in case it reopens while the window closes.
			dialogPassword.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					hideInputMethod();
					gridPwdView.clearPassword();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hideInputMethod();
						}
					}, 200);
				}
			});
		}
		// Set on every show, not just the first, so the keyboard appears each time.
		dialogPassword.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialogPassword.show();
	}
	/**
	 * 显示验证码输入框
	 */
	private void showRegSms() {
		// Same one-time window setup as the password dialog; the layout and listeners below are
		// rebuilt on every call.
		if (dialogPhoneSms == null) {
			dialogPhoneSms = new Dialog(this, R.style.no_title_dialog_bg);
			dialogPhoneSms.setCanceledOnTouchOutside(false);
			DisplayMetrics d = getResources().getDisplayMetrics();
			Window dialogWindow=dialogPhoneSms.getWindow();
			WindowManager.LayoutParams params=dialogWindow.getAttributes();
			params.width=(int) (d.widthPixels*0.8);
			params.height=LayoutParams.WRAP_CONTENT;
			params.alpha=1;
			params.gravity=Gravity.CENTER;
			dialogWindow.setAttributes(params);
		}
		dialogPhoneSms.setContentView(R.layout.view_dialog_reg_sms);
		TextView textPhone=(TextView)dialogPhoneSms.findViewById(R.id.textViewPhone);
		// The phone comes from preData and is masked by StrUtil before display.
		textPhone.setText(getString(R.string.accinfo_accinfo_phone) + StrUtil.getMaskedMobileNo(preData.getPhone()));
		buttonSend = (Button)dialogPhoneSms.findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled and relabelled before the request so repeat taps can't
				// send twice; it is enabled again on failure, at the end of the countdown or when
				// the dialog closes.
				buttonSend.setClickable(false);
				buttonSend.setText("短信发送中");
				sendSMS();
			}
		});
		
		editTextSms = (EditText)dialogPhoneSms.findViewById(R.id.editTextSms);
		editTextSms.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int arg1, KeyEvent event) {
				// Same rule as the password field: a non-empty code closes the dialog and pays
				// with only the SMS code.
				if (editTextSms.getText().length() > 0) {
					dialogPhoneSms.dismiss();
					hideInputMethod();
					payment(null, editTextSms.getText().toString().trim());
					return true;
				}
				Toast.makeText(PayInsuranceActivity.this, getResources().getString(R.string.insurance_data_empty_sms), Toast.LENGTH_LONG).show();
				return false;
			}
		});
		Button buttonCancel=(Button)dialogPhoneSms.findViewById(R.id.buttonSmsCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogPhoneSms.dismiss();
				hideInputMethod();
			}
		});
		Button buttonOkay=(Button)dialogPhoneSms.findViewById(R.id.buttonSmsOkay);
		buttonOkay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editTextSms.getText().length() == 0) {
					Toast.makeText(PayInsuranceActivity.this, getResources().getString(R.string.insurance_data_empty_sms), Toast.LENGTH_LONG).show();
				} else {
					dialogPhoneSms.dismiss();
					hideInputMethod();
					payment(null, editTextSms.getText().toString().trim());
				}
			}
		});
		dialogPhoneSms.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						editTextSms.requestFocus();
						editTextSms.setFocusableInTouchMode(true);
					}
					;
				}, 200);
			}
		});
		dialogPhoneSms.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				editTextSms.setText(null);
				// Closing the dialog stops the countdown, since buttonSend and the dialog belong
				// together.
				if(timer!=null){
					timer.cancel();
				}
				buttonSend.setClickable(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideInputMethod();
					}
				}, 200);
			}
		});
		dialogPhoneSms.show();
	}
	
	/**
	 * 动态验证码输入框
	 */
	private void showRegGridSms() {
		// Only the window setup is one-time; the content view is set on every call, so each open
		// gets a fresh grid, send button and listeners.
		if (dialogPhoneSms == null) {
			dialogPhoneSms = new Dialog(this, R.style.no_title_dialog_bg);
			dialogPhoneSms.setCanceledOnTouchOutside(false);
			DisplayMetrics d = getResources().getDisplayMetrics();
		    Window dialogWindow=dialogPhoneSms.getWindow();
		    WindowManager.LayoutParams params=dialogWindow.getAttributes();
		    params.width=(int) (d.widthPixels*0.8);
		    params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		    params.alpha=1;
		    params.gravity=Gravity.CENTER;
		    dialogWindow.setAttributes(params);
		}
		dialogPhoneSms.setContentView(R.layout.view_dialog_insu_gridsms);
		TextView textPhone=(TextView)dialogPhoneSms.findViewById(R.id.textViewPhone);
		textPhone.setText(getString(R.string.insurance_phone_hint) + StrUtil.getMaskedMobileNo(preData.getPhone()));
		buttonSend = (Button)dialogPhoneSms.findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonSend.setClickable(false);
				buttonSend.setText("短信发送中");
				sendSMS();
			}
		});
		final GridPasswordView gridPwdView=(GridPasswordView)dialogPhoneSms.findViewById(R.id.gridSmsView);
		// Unlike the password grid, the SMS digits are shown in plain view.
		gridPwdView.setPasswordVisibility(true);
		gridPwdView.setPasswordType(PasswordType.NUMBER);
		gridPwdView.setOnPasswordChangedListener(new OnPasswordChangedListener() {
			
			@Override
			public void onTextChanged(String psw) {
				// The sixth digit submits payment with the code as the second argument and no
				// password.
				if(psw.length() == 6){
					hideInputMethod();
					dialogPhoneSms.dismiss();
					payment(null, psw);
				}
			}
			
			@Override
			public void onInputFinish(String psw) {
				
			}
		});
		ImageView imageClose=(ImageView)dialogPhoneSms.findViewById(R.id.imageViewClose);
		imageClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				dialogPhoneSms.dismiss();
			}
		});
		dialogPhoneSms.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Clears the code, stops any countdown and re-enables sending so the next open
				// starts clean.
				gridPwdView.clearPassword();
				if(timer!=null){
					timer.cancel();
				}
				buttonSend.setClickable(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideInputMethod();
					}
				}, 200);
			}
		});
		dialogPhoneSms.show();
	}
	
	@SuppressLint("HandlerLeak")
	public void initHandler() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and the
		// timer thread can safely update buttonSend through sendMessage.
		handler = new Handler() {
			// Read once when the handler is created and filled on each tick by MessageFormat with
			// msg.what as the argument.
			String countMsg=getResources().getString(R.string.insurance_addmod_sms_btn_resend);
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				buttonSend.setText(MessageFormat.format(countMsg, msg.what));
				// At 0 the timer is stopped and the send label and click are restored.
				if (msg.what == 0) {
					timer.cancel();
					buttonSend.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
					buttonSend.setClickable(true);
				}
			}
		};
	}
	/**
	 * 发送验证码
	 */
	private void sendSMS(){
		// Without preData there is no phone to send to, so the button is reset at once.
		if(preData==null){
			buttonSend.setClickable(true);
			buttonSend.setText(R.string.activity_payonline_sendsms);
			return;
		}
		final String phone=preData.getPhone();
		if(StrUtil.isEmpty(phone)){
			buttonSend.setClickable(true);
			buttonSend.setText(R.string.activity_payonline_sendsms);
			Toast.makeText(PayInsuranceActivity.this, R.string.activity_payonline_phone_none, Toast.LENGTH_LONG).show();
			return;
		}
		// 代理
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		// Only this request sets a timeout of 600 on its adapter; the others use the adapter
		// default.
		FetchInfo fetchInfo = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchInfo.class).setTimeout(600).setCookie(cookieStore).create();
		if (fetchInfo == null) return;
		fetchInfo.sendSMS(phone, new NCallback<Boolean>(this, Boolean.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, Boolean entity) {
				// A new Timer and task are made on every successful reply, even when the server
				// returns false, so the countdown runs in both cases.
				timer = new Timer();
				timerTask = new TimerTask() {
					// mcount counts down from allTime; after the 0 tick it becomes -1 and the task
					// cancels itself, while the handler also cancels the timer on 0.
					int mcount = allTime;

					@Override
					public void run() {
						Message message = new Message();
						message.what = mcount--;
						handler.sendMessage(message);
						if (mcount < 0) {
							this.cancel();
						}
					}
				};
				if (entity) {
					Toast.makeText(PayInsuranceActivity.this,MessageFormat.format(getResources().getString(R.string.insurance_addmod_sms_success),StrUtil.getMaskedMobileNo(phone)),Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PayInsuranceActivity.this, getResources().getString(R.string.insurance_addmod_sms_failure), Toast.LENGTH_LONG).show();
				}
				// First tick at once, then one every 1000 ms.
				timer.schedule(timerTask, 0, 1000);
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable errorThrowable) {
				buttonSend.setClickable(true);
				buttonSend.setText(R.string.activity_payonline_sendsms);
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(PayInsuranceActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(PayInsuranceActivity.class.getSimpleName(), msg);
			}
		});
	}



	/**
	 * 交易
	 * @param pwd 密码
	 * @param mobile 短信验证码
	 */
	private void payment(String pwd,String mobile){
		try {
			//防止太快
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		// 代理
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		FetchInfo fetchInfo = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchInfo.class).setCookie(cookieStore).create();
		if (fetchInfo == null) return;
		if (loadingDialog != null&&!loadingDialog.isShow()) loadingDialog.showLoading(null);
		WalletPayReqData postData=new WalletPayReqData();
		postData.setOrderType(orderType);
		postData.setOrderId(orderId);
		// Only scanned medicine orders carry the upload order number from preData.
		if (orderType == OrderType.medicineScan) {
			postData.setMgwUploadOrderNo(preData.getOrderNo());
		}
		postData.setPhone(preData.getPhone());
		// Each caller passes exactly one of the two: the password is RSA-encrypted by
		// PasswordUtil, and the SMS code is sent as typed.
		if (mobile != null) {
			postData.setSmsCode(mobile);
		}
		if (pwd != null) {
			postData.setPassword(PasswordUtil.encryptByRSA(pwd));
		}
		fetchInfo.payment(postData, new NCallback<OrderPayment>(this,
				new TypeReference<OrderPayment>() {
				}) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers, OrderPayment entity) {
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
				if(entity!=null){
					// A remaining own-pay amount hands the returned OrderPayment back to the
					// caller, e.g. 15.2 returns RESULT_OK with it, while 0 opens the result page.
					if(entity.getOwnPayAmt()>0){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("OrderPayment",entity);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						showPaySuccess();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable errorThrowable) {
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					// The message "1" is dropped without a toast; other messages with codes from
					// -9 to 9 are shown, and any other failure shows a generic retry message.
					if("1".equals(msg)) {
						//透传的电子卡错误信息
					}else {
						Toast.makeText(PayInsuranceActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				}else {
					showToast("对不起，支付失败，请重试");
				}
				LogUtil.e(PayInsuranceActivity.class, msg);
			}
		});
	}
	/**
	 * @Table 用于电子卡逻辑的支付
	 * @param signNo
	 * @param busiSeq
	 */
	private void paymentBu(String signNo, String busiSeq){
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();
		if (ecardNetOperate == null) return;
		if (loadingDialog != null&&!loadingDialog.isShow()) loadingDialog.showLoading(null);
		WalletPayReqData postData = new WalletPayReqData();
		postData.setOrderType(orderType);
		postData.setOrderId(orderId);
		// No phone, password or SMS code here; the check done in the SDK is carried by
		// ValidRequest with signNo and busiSeq.
		if (orderType == OrderType.medicineScan) postData.setMgwUploadOrderNo(preData.getOrderNo());
		ValidRequest validRequest = new ValidRequest();
		validRequest.setSignNo(signNo);
		validRequest.setBusiSeq(busiSeq);
		postData.setValidRequest(validRequest);
		ecardNetOperate.paymentInsBu(postData, new NCallback<OrderPayment>(this, new TypeReference<OrderPayment>(){}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, OrderPayment entity) {
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
					if (entity != null) {
						// Same outcome rule as payment: an own-pay amount above zero returns to
						// the caller, otherwise the result page opens.
						if(entity.getOwnPayAmt()>0){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("OrderPayment",entity);
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							showPaySuccess();
						}
					}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable errorThrowable) {
				if (loadingDialog != null&&loadingDialog.isShow()) loadingDialog.hideLoading();
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					// Failure handling matches payment: "1" is silent, short-code messages are
					// toasted and the rest get the generic retry toast.
					if("1".equals(msg)) {
						//透传的电子卡错误信息
					}else {
						Toast.makeText(PayInsuranceActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				}else {
					showToast("对不起，支付失败，请重试");
				}
				LogUtil.e(PayInsuranceActivity.class, msg);
			}
		});
	}
	/**
	 * 跳转到支付结果页面
	 */
	private void showPaySuccess(){
		Intent intent = new Intent();
		// The order number and name are read back from the views filled in initData, so they match
		// what the user saw.
		intent.putExtra("tn",textViewTn.getText().toString().trim());
		intent.putExtra("orderName",textViewName.getText().toString().trim());
		// The amount comes from preData's total, not from the sum shown in textViewTotal.
		intent.putExtra("orderAmt",StrUtil.getBigDecimalStringPrice(new BigDecimal(preData.getTotalAmt())));
		// Forwards the fromActivity class received in the intent under the same "activity" key.
		intent.putExtra("activity",fromActivity);
		intent.setClass(this, PayResultActivity.class);
		startActivity(intent);
		// Finishing here means back from the result page doesn't return to this payment screen.
		finish();
	}

}

/*
 * Lets a patient top up an inpatient deposit. The page reads the account id, hospital id,
 * inpatient record and optional person info from the launching Intent, then shows the inpatient
 * number and name. The user picks one of six preset amounts or types one, and submit is enabled
 * only for a positive number. Submitting posts an InPrePayAddDto through an InHosNetOperate built
 * by NRestAdapter with a persistent cookie store. On success the returned order goes to
 * PayOnlineActivity's cashier and this page closes.
 */
package com.neusoft.gopayyt.inhospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopayyt.inhospital.data.InPrePayAddDto;
import com.neusoft.gopayyt.inhospital.data.QueryInPatientResponse;
import com.neusoft.gopayyt.inhospital.net.InHosNetOperate;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;

/**
 * 住院押金缴费页
 */
public class InHosToPayActivity extends SiActivity {

	private TextView textViewCode, textViewName;
	private Button buttonM1, buttonM2, buttonM3, buttonM4, buttonM5, buttonM6;
	private EditText editTextAmt;
	private Button buttonSubmit;

	/**
	 * Preset amounts in yuan, kept as strings so the same value serves as the button label and as
	 * the edit text; index i belongs to buttonM(i+1).
	 */
	private final String[] shortCut = { "1000", "2000", "3000", "4000", "5000", "6000" };

	/**
	 * Filled by getIntentData; currentAid, hosid and response are required, and the activity is
	 * finished if any of them is missing.
	 */
	private String currentAid;
	private String hosid;
	private QueryInPatientResponse response;
	/**
	 * Not checked when read from the Intent; it is only forwarded to the cashier in payOrder, so
	 * it may be null there.
	 */
	private PersonInfoEntity personInfoEntity;

	private DrugLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inhos_pay);
		// The order matters: initData writes into the views found by initView, and initEvent
		// attaches listeners to those same views.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		textViewCode = (TextView) findViewById(R.id.textViewCode);
		textViewName = (TextView) findViewById(R.id.textViewName);
		buttonM1 = (Button) findViewById(R.id.buttonM1);
		buttonM2 = (Button) findViewById(R.id.buttonM2);
		buttonM3 = (Button) findViewById(R.id.buttonM3);
		buttonM4 = (Button) findViewById(R.id.buttonM4);
		buttonM5 = (Button) findViewById(R.id.buttonM5);
		buttonM6 = (Button) findViewById(R.id.buttonM6);
		editTextAmt = (EditText) findViewById(R.id.editTextAmt);
		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		// Must run before the views are filled, since response is read just below.
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.activity_inhos_history_title));

		textViewCode.setText(response.getInHosNo());
		textViewName.setText(response.getName());
		// Labels read like "1000元", while the edit text later receives the bare number.
		buttonM1.setText(shortCut[0] + "元");
		buttonM2.setText(shortCut[1] + "元");
		buttonM3.setText(shortCut[2] + "元");
		buttonM4.setText(shortCut[3] + "元");
		buttonM5.setText(shortCut[4] + "元");
		buttonM6.setText(shortCut[5] + "元");

		// Starts disabled; the TextWatcher is the only thing that enables it, including when a
		// preset button sets the text.
		buttonSubmit.setEnabled(false);
	}

	@Override
	protected void initEvent() {
		buttonM1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextAmt.setText(shortCut[0]);
				// Puts the cursor after the inserted digits, e.g. position 4 for "1000", so
				// further typing appends.
				editTextAmt.setSelection(shortCut[0].length());
			}
		});
		buttonM2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextAmt.setText(shortCut[1]);
				editTextAmt.setSelection(shortCut[1].length());
			}
		});
		buttonM3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextAmt.setText(shortCut[2]);
				editTextAmt.setSelection(shortCut[2].length());
			}
		});
		buttonM4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextAmt.setText(shortCut[3]);
				editTextAmt.setSelection(shortCut[3].length());
			}
		});
		buttonM5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextAmt.setText(shortCut[4]);
				editTextAmt.setSelection(shortCut[4].length());
			}
		});
		buttonM6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextAmt.setText(shortCut[5]);
				editTextAmt.setSelection(shortCut[5].length());
			}
		});

		editTextAmt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text and values such as "0" or "0.00" keep submit disabled; text that
				// new BigDecimal cannot parse, such as a lone ".", also keeps it disabled.
				try {
					if (StrUtil.isNotEmpty(s.toString()) && new BigDecimal(s.toString()).compareTo(BigDecimal.ZERO) > 0) {
						buttonSubmit.setEnabled(true);
					} else {
						buttonSubmit.setEnabled(false);
					}
				} catch (NumberFormatException e) {
					buttonSubmit.setEnabled(false);
				}
			}
		});
		buttonSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed here, while the watcher tests the raw text; the amount string is sent
				// unchanged, e.g. "1500.50" stays "1500.50".
				String amount = editTextAmt.getText().toString().trim();
				if (StrUtil.isNotEmpty(amount) && new BigDecimal(amount).compareTo(BigDecimal.ZERO) > 0) {
					// 提交订单
					submitOrder(amount);
				} else {
					Toast.makeText(InHosToPayActivity.this, getString(R.string.activity_inhos_pay_submit_err),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Returns early without finishing when there is no Intent; otherwise every extra is read first
	 * and the required ones are checked together.
	 */
	private void getIntentData(){
		Intent intent= getIntent();
		if(intent == null){
			return;
		}
		currentAid = intent.getStringExtra("currentAid");
		hosid = intent.getStringExtra("hosid");
		response = (QueryInPatientResponse) intent.getSerializableExtra("response");
		personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
		if(currentAid == null || hosid == null || response == null){
			finish();
		}
	}

	private void submitOrder(String amount) {
		// A fresh cookie store and adapter are built on every submit; if create() yields null the
		// method returns before the loading dialog is shown, so nothing visible happens.
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		InHosNetOperate hosNetOperate = new NRestAdapter<InHosNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
				InHosNetOperate.class).setCookie(persistentCookieStore).create();
		if (hosNetOperate == null) {
			return;
		}
		InPrePayAddDto dto = new InPrePayAddDto();
		dto.setPatientInfo(response);
		// hosid must be a decimal integer string, because Long.parseLong throws
		// NumberFormatException otherwise.
		dto.setHosId(Long.parseLong(hosid));
		dto.setPersonId(currentAid);
		dto.setAddMoney(amount);
		// Shown only if not already visible, so repeated taps do not stack dialogs.
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		hosNetOperate.submitOrder(dto, new NCallback<HisInPrePayEntity>(InHosToPayActivity.this, HisInPrePayEntity.class){
			@Override
			public void onSuccess(int statusCode, List<Header> headers, HisInPrePayEntity entity) {
				// A null entity skips payOrder, but the dialog is still hidden below and the user
				// stays on this page.
				if(entity != null){
					payOrder(entity);
				}
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
			@Override
			public void onFailure(int statusCode, List<Header> headers, int error, String errMsg, Throwable t) {
				// The server message is toasted only for error codes from -9 to 9 with a non-empty
				// message; any other failure is only logged.
				if((error > -10 && error < 10) && StrUtil.isNotEmpty(errMsg)){
					Toast.makeText(InHosToPayActivity.this, errMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InHosToPayActivity.class.getSimpleName(), errMsg);
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 * 订单提交成功后调收银台
	 * @param entity
	 */
	private void payOrder(HisInPrePayEntity entity) {
		// Starts the cashier with order type inPrePay, the entity's unified order id and sn, and
		// the same account and hospital ids used to build the order.
		PayOnlineActivity.startActivityUnion(InHosToPayActivity.this, 2, HomeActivity.class,
				entity.getUnifiedOrderId(), // 第三方定单号
				OrderType.inPrePay, // 订单类型
				currentAid,
				null,
				null,
				null,
				entity, // 第三方定单
				hosid,
				entity.getSn(), // 第三方定单编码
				personInfoEntity // 个人信息
		);
		// Closes this page once the cashier is launched, so the deposit form is not left on the
		// back stack.
		finish();
	}
	
}

/*
 * Shows the logged-in user's insured persons in a pull-to-refresh list. From here the user can add
 * a person (up to a cap fetched from the server), pick a person to hand back to the caller, or run
 * the electronic card signing flow. onCreate must call initView, initData and initEvent in that
 * order: views first, then the intent flags and the logout receiver, then the adapter (built from
 * those flags), the receiver registration and the cap request. The list is fetched on every
 * onResume and after a successful add or modify result, and it is refilled in place in the one
 * list the adapter holds. The card flow runs gotoEcard → getSignForECard → EsscSDK callback →
 * checkBindCardBu or unbindCardBu, and the last two update the stored selected and self records.
 */
package com.neusoft.gopayyt.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayyt.ecard.data.ECardSignDto;
import com.neusoft.gopayyt.ecard.data.EsscResultData;
import com.neusoft.gopayyt.ecard.data.ValidRequest;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.ecard.util.ECardRouter;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.adapter.InsuranceListAdapter;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * Overrides the initView, initData and initEvent hooks of SiActivity; all network calls share one
 * loading dialog, shown only when not already showing and hidden in the callbacks.
 */
public class InsuranceManagementActivity extends SiActivity {

	/**
	 * The one list instance given to the adapter; callbacks change it in place with clear and
	 * addAll, so the adapter sees new rows after notifyDataSetChanged, and assigning a new list
	 * here would leave the adapter on the old one.
	 */
	private List<PersonInfoEntity> insuranceList;
	private PullToRefreshListView insuranceListView;
	private InsuranceListAdapter insuranceListAdapter;
	private ListView realListView;
	private Button imageViewActionAdd;
	private ActionBar actionBar;
	private RelativeLayout emptyView;
	private ImageView emptyLogo;
	private TextView emptyLabel;
	private TextView emptyNetLabel;
	private DrugLoadingDialog loadingDialog;

	// 连接选择页面的传值标识
	public static final String REQUEST_CODE = "REQUEST_CODE";
	/**
	 * Also used as the result code on every back exit and as the request code for the add screen;
	 * onActivityResult refreshes for both 0 and 1.
	 */
	public static final int ACTIVITY_RESULT_ADD = 0;
	/**
	 * Fallback request code put into the AgentEvent when the caller's intent has no REQUEST_CODE
	 * extra.
	 */
	public static final int ACTIVITY_RESULT_MOD = 1;
	// 是否选择模式
	private boolean isSelectMode = true;
	// 是否可以选择没有授权的选项
	private boolean canSelectUnauthorized = false;
	/**
	 * Maximum number of persons, set by getInsuranceLimited; 0 means no cap, and a null or
	 * negative response or a failure all give 0.
	 */
	private int limitedNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_management);
		this.initView();
		this.initData();
		this.initEvent();
	}

	@Override
	protected void initView() {
		insuranceListView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		emptyLogo = (ImageView) findViewById(R.id.emptyLogo);
		emptyLabel = (TextView) findViewById(R.id.emptyLabel);
		emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);
		realListView = insuranceListView.getRefreshableView();
		// Only pulling down from the top triggers a refresh, and that refresh calls
		// getInsuranceList(false).
		insuranceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		insuranceListView.setScrollingWhileRefreshingEnabled(true);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

		// Stays hidden until a successful but empty list response sets it up and attaches it as
		// the list's empty view.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {

		// Without a login, this starts leaving the screen through onBackPressed, so the caller
		// receives ACTIVITY_RESULT_ADD.
		if (!LoginModel.hasLogin()){
			onBackPressed();
		}

		// Must run before initEvent, because the adapter is built with the isSelectMode and
		// canSelectUnauthorized values read here.
		getIntentData();

		// 添加Action Bar
		actionBar = SiActionBar
				.getTitleAndBackActionBar(getSupportActionBar(),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						}, getResources().getString(R.string.insurance_title));
		imageViewActionAdd = (Button) actionBar.getCustomView()
				.findViewById(R.id.buttonRight);
		imageViewActionAdd.setVisibility(View.VISIBLE);
		imageViewActionAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToAdd();
			}
		});

		insuranceList = new ArrayList<>();
		// Closes the screen when the logout broadcast arrives; it is created here, registered in
		// initEvent and unregistered in onDestroy.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("MAINACTIVITY_LOGOUT_ACTION".equals(action)) {
					onBackPressed();
				}
			}
		};
	}

	@Override
	protected void initEvent() {
		// Receives the shared list and the mode flags; it has to exist before any request callback
		// calls notifyDataSetChanged on it.
		insuranceListAdapter = new InsuranceListAdapter(this, insuranceList, isSelectMode, canSelectUnauthorized);
		insuranceListView.setAdapter(insuranceListAdapter);

		insuranceListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getInsuranceList(false);
					}
				});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MAINACTIVITY_LOGOUT_ACTION");
		registerReceiver(broadcastReceiver, intentFilter);

		// The loading dialog opened by this request is not hidden by its own callbacks; the list
		// request started in onResume hides it.
		getInsuranceLimited();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isFirst is declared further down and starts as true, so only the first resume after
		// creation passes true.
		if (isFirst) {
			isFirst = false;
			getInsuranceList(true);
		} else {
			getInsuranceList(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Back exits always return 0, which has the same value as RESULT_CANCELED, so callers
		// cannot treat the result as success.
		setResult(ACTIVITY_RESULT_ADD);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initEvent.
		unregisterReceiver(broadcastReceiver);
	}
	/**
	 * 获取参数
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		// With no intent, the screen finishes with ACTIVITY_RESULT_ADD.
		if (intent == null){
			setResult(ACTIVITY_RESULT_ADD);
			finish();
		}

		// Selection mode defaults to on; canSelectUnauthorized is read only in selection mode and
		// otherwise stays false.
		isSelectMode = intent.getBooleanExtra("isSelectMode", true);
		if (isSelectMode){
			canSelectUnauthorized = intent.getBooleanExtra("canSelectUnauthorized", false);
		}

	}
	/**
	 * 获取当前用户可以添加的最大数量
	 */
	private void getInsuranceLimited(){
		// Built without a cookie store, unlike the list and card requests.
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<InsuranceNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class)
				.create();
		if (insuranceNetOperate == null) {
			insuranceListView.onRefreshComplete();
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		insuranceNetOperate.getInsuranceMaxNum(new NCallback<Integer>(this, new TypeReference<Integer>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
								  Integer num) {

				// Example: a response of 5 caps the list at five persons; null or -1 gives 0, so
				// no cap applies.
				if (num != null && num >= 0) {
					limitedNum = num;
				} else {
					limitedNum = 0;
				}
				insuranceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int arg0, List<Header> arg1, int arg2,
								  String arg3, Throwable arg4) {
				limitedNum = 0;
				insuranceListAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 获取参保人列表信息
	 */
	private void getInsuranceList(boolean dialog) {
		// A new cookie store is made on each call and attached to the client through setCookie.
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
				this);
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<InsuranceNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class)
				.setCookie(persistentCookieStore).create();
		// If no client can be built, the refresh indicator is stopped and nothing is loaded.
		if (insuranceNetOperate == null) {
			insuranceListView.onRefreshComplete();
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate
				.getList(new NCallback<List<PersonInfoEntity>>(
						this, new TypeReference<List<PersonInfoEntity>>() {
				}) {
					@Override
					public void onSuccess(int arg0, List<Header> arg1,
										  List<PersonInfoEntity> persons) {
						// Clearing and refilling the same list keeps the adapter's reference
						// valid.
						insuranceList.clear();
						insuranceList.addAll(persons);
						insuranceListAdapter.notifyDataSetChanged();
						insuranceListView.onRefreshComplete();
						if (loadingDialog != null
								&& loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						// The empty view is set up only when the response has no rows; a non-empty
						// response leaves it unchanged.
						if (insuranceList.size() == 0) {
							emptyNetLabel.setVisibility(View.GONE);
							emptyLogo.setVisibility(View.VISIBLE);
							emptyLabel.setVisibility(View.VISIBLE);
							emptyLogo.setImageResource(R.drawable.pic_jtcy);
							emptyLabel
									.setText("暂无油区服务卡，请点击右上角\n“添加”按钮进行相应操作！");
							insuranceListView.setEmptyView(emptyView);
						}
					}

					@Override
					public void onFailure(int arg0, List<Header> arg1,
										  int arg2, String arg3, Throwable arg4) {
						if (loadingDialog != null
								&& loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						// A toast appears only for codes -9 to 9 that come with a message; for
						// example, code 3 with text shows that text, while code 404 is only
						// logged.
						if (arg2 > -10 && arg2 < 10
								&& StrUtil.isNotEmpty(arg3)) {
							Toast.makeText(InsuranceManagementActivity.this, arg3,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e(InsuranceManagementActivity.class, arg3);
						insuranceListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Assigned in initData, registered in initEvent and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Lets onResume tell the first resume apart from later ones.
	 */
	private boolean isFirst = true;

	/**
	 * 跳转到参保人增加界面
	 */
	private void jumpToAdd() {
		// Example: with a cap of 3 and 3 persons listed, a toast is shown and nothing opens; with
		// a cap of 0 the add screen always opens.
		if (limitedNum > 0 && insuranceList.size() >= limitedNum){
			Toast.makeText(this, getString(R.string.insurance_add_limited), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		// The enum constant travels as a serializable extra under the key OperaterType.
		intent.putExtra("OperaterType", OperaterType.add);
		intent.setClass(this, InsuranceBaseInfoActivity.class);
		// Uses ACTIVITY_RESULT_ADD as the request code so that onActivityResult reloads the list
		// when the add screen returns RESULT_OK.
		startActivityForResult(intent, ACTIVITY_RESULT_ADD);
	}

	public int getLimitedNum() {
		return limitedNum;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 1 reload the list only on RESULT_OK; every other request code goes
		// straight to super.
		switch (requestCode) {
			case ACTIVITY_RESULT_ADD:
			case ACTIVITY_RESULT_MOD:
				if (resultCode == RESULT_OK) {
					getInsuranceList(false);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the chosen person under the key PersonInfoEntity and then finishes.
	 */
	public void selectInsurance(PersonInfoEntity person){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PersonInfoEntity", person);
		intent.putExtras(bundle);
		// Below API 21 the result is posted on the event bus as an AgentEvent, using the request
		// code from the caller's REQUEST_CODE extra; from API 21 on, it is set as the normal
		// activity result.
		if (Build.VERSION.SDK_INT < 21){
			BusProvider.getInstance().post(new AgentEvent(getIntent().getIntExtra(REQUEST_CODE, ACTIVITY_RESULT_MOD), RESULT_OK, intent));
		}else {
			setResult(RESULT_OK,intent);
		}

		finish();
	}
	// 从新的 Intent 中取出参保人并选中
	@Override
	protected void onNewIntent(Intent intent) {

		// Runs the same login check as initData, then reads the key personInfoEntity (lowercase
		// first letter), which differs from the PersonInfoEntity key written by selectInsurance.
		if (!LoginModel.hasLogin()){
			onBackPressed();
		}

		if (intent != null){
			PersonInfoEntity personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
			if (personInfoEntity != null){
				selectInsurance(personInfoEntity);
			}
		}
	}

	/**
	 * 跳转到电子社保卡
	 */
	public void gotoEcard(final PersonInfoEntity personInfo){
		// The router subclass overrides two hooks: onBuFlow starts the sign request, and
		// onLocalFlow opens the local card screen for the same person.
		new ECardRouter(this,personInfo){
			@Override
			protected void onBuFlow() {

				//获取电子签约信息
				getSignForECard(personInfo);

			}

			@Override
			protected void onLocalFlow() {
				//进入本地电子卡流程
				LocalEcardInfoActivity.startLocalEcard(InsuranceManagementActivity.this,personInfo);
			}
		}.startRouter();

	}
	/**
	 * 获取签名
	 * */
	private void getSignForECard(final PersonInfoEntity personInfo) {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<EcardNetOperate>(this,
				HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class)
				.setCookie(persistentCookieStore).create();
		if (ecardNetOperate == null) {
			return;
		}
		// The type starts as "1" and becomes "2" for an authenticated person, whose mgwId is then
		// sent as the sign number.
		String type="1"; //未签约
		String sCityId = CityUtils.getCityId(this);
		// Writes the current city id onto the person as an int, and the same id goes into the sign
		// request as a string.
		personInfo.setCityId(Integer.parseInt(sCityId)); //设置社保卡城市ID
		ECardSignDto eCardSignDto = new ECardSignDto();
		eCardSignDto.setCityId(sCityId);
		eCardSignDto.setIdNo(personInfo.getIdCardNo());
		eCardSignDto.setName(personInfo.getName());


		if (personInfo.isAuth()){ //已认证

			type="2"; //查询签约
			eCardSignDto.setSignNo(personInfo.getMgwId());
		}


		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		ecardNetOperate.getSign(type,eCardSignDto,new NCallback<String>(this,
				String.class) {
			@Override
			public void onSuccess(int arg0, List<Header> arg1, String content) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (StrUtil.isNotEmpty(content)) {
					// The SDK URL is the index URL, then "?", then the response body; for example,
					// a body of a=1&b=2 gives index?a=1&b=2.
					String url = Biap.getInstance().getIndexUrl();
					url += "?";
					url += content;
					EsscSDK.getInstance().startSdk(InsuranceManagementActivity.this, url, new ESSCCallBack() {
						@Override
						public void onResult(String s) {
							try {
								// Any exception thrown while decoding or reading the result is
								// caught and logged, and the person is then left unchanged.
								EsscResultData data= JsonUtil.decode(s,EsscResultData.class);
								// Every decoded result sets mgwId, whatever its action type.
								personInfo.setMgwId(data.getSignNo());
								// Action types 001, 005 and 006 lead to the bind request with the
								// returned sign number, and 003 leads to the unbind request; any
								// other type only keeps the mgwId set above.
								if (data.getActionType().equals("001")||data.getActionType().equals("005")||data.getActionType().equals("006")) {//绑卡成功之后根据signNo调用人卡绑定的接口
									checkBindCardBu(personInfo,data.getSignNo());
								}else if (data.getActionType().equals("003")){
									unbindCardBu(personInfo);
								}
							}catch (Exception e){
								LogUtil.e(InsuranceManagementActivity.class,e.getMessage());
							}
						}

						@Override
						public void onSceneResult(String s) {

						}
					});
				}
			}

			@Override
			public void onFailure(int arg0, List<Header> arg1, int arg2,
								  String arg3, Throwable arg4) {
				if (arg2 > -10 && arg2 < 10 && StrUtil.isNotEmpty(arg3)) {
					Toast.makeText(InsuranceManagementActivity.this, arg3,
							Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceManagementActivity.class, arg3);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	private void checkBindCardBu(final PersonInfoEntity personInfo,String serialNumberSigned) {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<EcardNetOperate>(this,
				HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class)
				.setCookie(persistentCookieStore).create();
		if (ecardNetOperate == null) {
			return;
		}
		// The sign number is wrapped in a ValidRequest and attached to the person, and the person
		// is sent as the bind request body.
		ValidRequest validRequest=new ValidRequest();
		validRequest.setSignNo(serialNumberSigned);
		personInfo.setValidRequest(validRequest);

		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		ecardNetOperate.bindCardBu(personInfo,new NCallback<PersonInfoEntity>(this,
				PersonInfoEntity.class) {
			@Override
			public void onSuccess(int arg0, List<Header> arg1, PersonInfoEntity personInfoEntity) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (personInfoEntity != null) {
					// 重新设置社保卡信息
					if (InsuranceUtils.hasSelectedInsurance(InsuranceManagementActivity.this)) {
						PersonInfoEntity selectedPerson = InsuranceUtils
								.getInsurance(InsuranceManagementActivity.this);
						// Overwrites the stored selected person only when its id matches the
						// returned person's id.
						if (personInfoEntity.getId().equals(selectedPerson.getId())) {
							InsuranceUtils.saveInsurance(InsuranceManagementActivity.this, personInfoEntity);
						}
					}
					// The relation string is compared with the ordinal of PersonRelation.self
					// written as text; for example, ordinal 0 matches the relation "0".
					if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfoEntity.getRelation())) {
						// After a bind the user level is saved as l2; unbindCardBu saves l1 in the
						// same place.
						LoginModel.Instance(InsuranceManagementActivity.this).saveUserLevel("l2");
						LoginModel.Instance(InsuranceManagementActivity.this).saveAuthExtra(new AuthExtra("211199","油田职工"));
						InsuranceUtils.saveSelf(InsuranceManagementActivity.this, personInfoEntity);
					}
					if (insuranceListAdapter != null) {
						insuranceListAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int arg0, List<Header> arg1, int arg2,
								  String arg3, Throwable arg4) {
				if (arg2 > -10 && arg2 < 10 && StrUtil.isNotEmpty(arg3)) {
					Toast.makeText(InsuranceManagementActivity.this, arg3,
							Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceManagementActivity.class, arg3);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

			}
		});
	}
	private void unbindCardBu(final PersonInfoEntity personInfo) {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		EcardNetOperate ecardNetOperate = new NRestAdapter<EcardNetOperate>(this,
				HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class)
				.setCookie(persistentCookieStore).create();
		if (ecardNetOperate == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		ecardNetOperate.unbindCardBu(personInfo.getId(),new NCallback<String>(this,String.class) {
			@Override
			public void onSuccess(int arg0, List<Header> arg1, String result) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// Changes are applied only when the response is exactly OK; then the SDK is closed
				// and the person's auth flag and mgwId are cleared locally before the stored
				// records are updated.
				if ("OK".equals(result)) {
					EsscSDK.getInstance().closeSDK();
					personInfo.setAuth(false);
					personInfo.setMgwId(null);
					//重新设置社保卡信息
					if (InsuranceUtils.hasSelectedInsurance(InsuranceManagementActivity.this)) {
						PersonInfoEntity selectedPerson = InsuranceUtils
								.getInsurance(InsuranceManagementActivity.this);
						if (personInfo.getId().equals(selectedPerson.getId())) {
							InsuranceUtils.saveInsurance(InsuranceManagementActivity.this, personInfo);
						}
					}
					if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
						LoginModel.Instance(InsuranceManagementActivity.this).saveUserLevel("l1");
						LoginModel.Instance(InsuranceManagementActivity.this).saveAuthExtra(new AuthExtra("211199","油田职工"));
						InsuranceUtils.saveSelf(InsuranceManagementActivity.this, personInfo);
					}
					if (insuranceListAdapter != null) {
						insuranceListAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int arg0, List<Header> arg1, int arg2,
								  String arg3, Throwable arg4) {
				if (arg2 > -10 && arg2 < 10 && StrUtil.isNotEmpty(arg3)) {
					Toast.makeText(InsuranceManagementActivity.this, arg3,
							Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceManagementActivity.class, arg3);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

			}
		});

	}
	/**
	 * Sent as the OperaterType extra; this class only sends add.
	 */
	public enum OperaterType {

		/**
		 * 添加
		 */
		add,

		/**
		 * 删除
		 */
		delete,

		/**
		 * 更新
		 */
		update;
	}
}

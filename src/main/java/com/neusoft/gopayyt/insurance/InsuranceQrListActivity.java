/*
 * Shows the signed-in user's linked people as a pull-to-refresh list and opens card or QR screens
 * for whichever entry is picked. Opening the screen fetches the cap on linked people once, and
 * each resume or pull fetches the list again into one shared list that the adapter wraps. A pick
 * goes through ECardRouter. The local hook starts local screens, while the other hook asks the
 * server for a signature and hands it to EsscSDK. A result from the SDK can then lead to a bind or
 * unbind call, which updates the stored selected insurance and, for the user's own entry, the
 * saved user level.
 */
package com.neusoft.gopayyt.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayyt.ecard.LocalEcardQrActivity;
import com.neusoft.gopayyt.ecard.data.ECardSignDto;
import com.neusoft.gopayyt.ecard.data.EsscResultData;
import com.neusoft.gopayyt.ecard.data.ValidRequest;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.ecard.util.ECardRouter;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.adapter.InsuranceQrListAdapter;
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

public class InsuranceQrListActivity extends SiActivity {
	private PullToRefreshListView insuranceListView;
	private InsuranceQrListAdapter listAdapter;
	/**
	 * Created once in initData and given to the adapter in initEvent; later fetches clear and
	 * refill this same instance so the adapter keeps seeing current rows, and jumpToAdd counts its
	 * size against limitedNum.
	 */
	private List<PersonInfoEntity> insuranceList;
	private RelativeLayout emptyView;
	private ImageView emptyLogo;
	private TextView emptyLabel;
	private TextView emptyNetLabel;
	private ListView realListView;
    private DrugLoadingDialog loadingDialog;
    /**
     * Zero means no cap is enforced by jumpToAdd; it stays zero until getInsuranceLimited succeeds
     * with a non-negative value.
     */
    private int limitedNum = 0;
	
	/**
	 * 享保卡
	 */
	public static final int ACTION_TYPE_CARD = 0;
	
	/**
	 * 显示二维码
	 */
	public static final int ACTION_TYPE_QR = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_management);
		// initData must run before initEvent, because initEvent builds the adapter around
		// insuranceList, which initData creates.
		initView();
		initData();
		initEvent();
	}
	
	@Override
	protected void initView() {
		insuranceListView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		emptyLogo = (ImageView) findViewById(R.id.emptyLogo);
		emptyLabel = (TextView) findViewById(R.id.emptyLabel);
		emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);
		// The inner ListView is kept separately from the pull-to-refresh wrapper that holds it.
		realListView = insuranceListView.getRefreshableView();
		insuranceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		insuranceListView.setScrollingWhileRefreshingEnabled(true);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
		// Hidden until a successful fetch returns no rows; only then is it attached as the list's
		// empty view.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// Sets up the title bar with a back handler and takes its right-hand button, which becomes
		// the add action.
		View buttonAdd = SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.activity_scanpay_ecard)).getCustomView().findViewById(R.id.buttonRight);
		buttonAdd.setVisibility(View.VISIBLE);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToAdd();
			}
		});
		insuranceList = new ArrayList<PersonInfoEntity>();
	}

	@Override
	protected void initEvent() {
		listAdapter = new InsuranceQrListAdapter(InsuranceQrListActivity.this, insuranceList);
		insuranceListView.setAdapter(listAdapter);
		insuranceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getInsuranceList();
			}
		});
		// Only the cap is fetched here; the list itself is fetched in onResume, which follows
		// onCreate, so the first load is not requested twice.
		getInsuranceLimited();
	}

	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Re-fetching on every resume picks up people added or changed on screens started from
		// here, such as the add screen opened by jumpToAdd.
		getInsuranceList();
	}

	/**
	 * 获取能关联保险的上限
	 */
	private void getInsuranceLimited() {
		NRestAdapter restAdapter = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class);
		InsuranceNetOperate netOperate = (InsuranceNetOperate) restAdapter.create();
		if (netOperate == null) {
			insuranceListView.onRefreshComplete();
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
    	netOperate.getInsuranceMaxNum(new NCallback<Integer>(this, new TypeReference<Integer>(){}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headerList, Integer result) {
				// A null or negative reply is treated as no cap, so -1 becomes 0 and jumpToAdd
				// then allows any number of people.
				if (result == null || result < 0) {
					limitedNum = 0;
				} else {
					limitedNum = result;
				}
				// The rows are redrawn because the value just stored is public through
				// getLimitedNum.
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int errorType, String errorMsg,
					Throwable throwable) {
				limitedNum = 0;
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 获取关联保险列表
	 */
	private void getInsuranceList() {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(persistentCookieStore);
		InsuranceNetOperate netOperate = (InsuranceNetOperate) restAdapter.create();
		if (netOperate == null) {
			// Without a client the refresh spinner is still stopped, so a pull never leaves the
			// list stuck in its refreshing state.
			insuranceListView.onRefreshComplete();
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>(){}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headerList, List<PersonInfoEntity> result) {
				// A null body leaves the previous rows in place, while an empty list clears them;
				// either way the adapter is notified afterwards.
				if (result != null) {
					insuranceList.clear();
					insuranceList.addAll(result);
				}
				listAdapter.notifyDataSetChanged();
				insuranceListView.onRefreshComplete();
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// The empty-state logo and text are configured only when no rows remain after the
				// update; a failed fetch does not reach this code.
				if (insuranceList.size() == 0) {
					emptyNetLabel.setVisibility(View.GONE);
					emptyLogo.setVisibility(View.VISIBLE);
					emptyLabel.setVisibility(View.VISIBLE);
					emptyLogo.setImageResource(R.drawable.pic_jtcy);
					emptyLabel.setText("未查询到油区服务卡");
					insuranceListView.setEmptyView(emptyView);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int errorType, String errorMsg,
					Throwable throwable) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// The message is shown only when errorType is between -9 and 9 and the text is
				// non-empty; for example, type 3 with a message shows a toast, while type 10 is
				// only logged.
				if ((errorType > -10) && (errorType < 10) && StrUtil.isNotEmpty(errorMsg)) {
					Toast.makeText(InsuranceQrListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceQrListActivity.class, errorMsg);
				insuranceListView.onRefreshComplete();
			}
		});
		
	}
	private void jumpToAdd() {
		// The check blocks adding only when a positive cap has been reached: with a cap of 5 and 5
		// people the toast is shown, with a cap of 5 and 4 people the add screen opens, and with a
		// cap of 0 the screen always opens.
		if (limitedNum > 0 && insuranceList.size() >= limitedNum) {
			// 已达关联人员上限
			Toast.makeText(this, getString(R.string.insurance_add_limited), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
		intent.setClass(this, InsuranceBaseInfoActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Public accessor for the cap; its value is 0 until the cap request succeeds.
	 */
	public int getLimitedNum() {
		return limitedNum;
	}

	/**
	 * actionType is expected to be ACTION_TYPE_CARD or ACTION_TYPE_QR; in either hook, any other
	 * value does nothing.
	 */
	public void selectInsurance(final PersonInfoEntity personInfo, final int actionType) {
		ECardRouter router = new ECardRouter(this, personInfo) {

			@Override
			protected void onBuFlow() {
				// An entry without auth always takes the card-signature path, even when a QR was
				// requested; only an authorised entry can reach getSignForQr.
				if (personInfo.isAuth()) {
					if (actionType == ACTION_TYPE_CARD) {
						getSignForECard(personInfo);
					} else if (actionType == ACTION_TYPE_QR) {
						getSignForQr(personInfo);
					}
				} else {
					getSignForECard(personInfo);
				}
			}

			@Override
			protected void onLocalFlow() {
				// The local hook opens screens directly, with no signature request.
				if (actionType == ACTION_TYPE_CARD) {
					LocalEcardInfoActivity.startLocalEcard(InsuranceQrListActivity.this, personInfo);
				} else if (actionType == ACTION_TYPE_QR) {
					Intent intent = new Intent();
					intent.setClass(InsuranceQrListActivity.this, LocalEcardQrActivity.class);
					intent.putExtra("personInfoEntity", personInfo);
					startActivity(intent);
				}
			}
		};
		router.startRouter();
	}
	
	/**
	 * 获取二维码签名
	 * @param personInfo
	 */
	private void getSignForQr(final PersonInfoEntity personInfo) {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		@SuppressWarnings("unchecked")
		NRestAdapter restAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(persistentCookieStore);
		EcardNetOperate netOperate = (EcardNetOperate) restAdapter.create();
		if (netOperate == null) {
			return;
		}
		String cityId = CityUtils.getCityId(this);
		// The city id string is stored on the entry as an int and sent in the request as the
		// original string. Integer.parseInt throws if the stored id is not numeric.
		personInfo.setCityId(Integer.parseInt(cityId));
		ECardSignDto dto = new ECardSignDto();
		dto.setCityId(cityId);
		dto.setIdNo(personInfo.getIdCardNo());
		dto.setName(personInfo.getName());
		if (personInfo.isAuth()) {
			dto.setSignNo(personInfo.getMgwId());
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.getSign("2", dto, new NCallback<String>(this, String.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headerList, String signResult) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// The SDK starts only for a non-empty signature, with the signature appended as
				// the query string of the QR address. Its callbacks here ignore any result.
				if (StrUtil.isNotEmpty(signResult)) {
					EsscSDK.getInstance().startSdk(InsuranceQrListActivity.this,
							Biap.getInstance().getQr() + "?" + signResult, new ESSCCallBack() {

								@Override
								public void onResult(final String result) {
								}

								@Override
								public void onSceneResult(final String sceneResult) {
								}
							});
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int errorType, String errorMsg, Throwable throwable) {
				if ((errorType > -10) && (errorType < 10) && StrUtil.isNotEmpty(errorMsg)) {
					Toast.makeText(InsuranceQrListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceQrListActivity.class, errorMsg);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	/**
	 * 获取保卡签名
	 * @param personInfo
	 */
	private void getSignForECard(final PersonInfoEntity personInfo) {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		@SuppressWarnings("unchecked")
		NRestAdapter restAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(persistentCookieStore);
		EcardNetOperate netOperate = (EcardNetOperate) restAdapter.create();
		if (netOperate == null) {
			return;
		}
		// The sign type starts as "1" and becomes "2" for an authorised entry, which also sends
		// its mgwId as signNo, so the request matches getSignForQr only for authorised entries.
		String type = "1";
		String cityId = CityUtils.getCityId(this);
		personInfo.setCityId(Integer.parseInt(cityId));
		ECardSignDto dto = new ECardSignDto();
		dto.setCityId(cityId);
		dto.setIdNo(personInfo.getIdCardNo());
		dto.setName(personInfo.getName());
		if (personInfo.isAuth()) {
			type = "2";
			dto.setSignNo(personInfo.getMgwId());
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.getSign(type, dto, new NCallback<String>(this, String.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headerList, String signResult) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (StrUtil.isNotEmpty(signResult)) {
					// This is the only SDK start whose result is acted on. Here the signature is
					// appended to the index address instead of the QR address.
					EsscSDK.getInstance().startSdk(InsuranceQrListActivity.this,
							Biap.getInstance().getIndexUrl() + "?" + signResult, new ESSCCallBack() {

								@Override
								public void onResult(final String result) {
									try {
										// The SDK result is decoded from JSON. Its signNo is
										// copied into the entry's mgwId before any branch, so the
										// entry holds it even when no bind or unbind follows.
										EsscResultData esscData = JsonUtil.decode(result, EsscResultData.class);
										personInfo.setMgwId(esscData.getSignNo());
										// Action types "001", "005" and "006" lead to a bind with
										// the returned signNo, and "003" leads to an unbind; any
										// other type only updates mgwId. The string comparisons
										// are called on getActionType(), so a missing action type
										// throws, and that exception, like bad JSON, is caught and
										// logged below.
										if (esscData.getActionType().equals("001") || esscData.getActionType().equals("005") || esscData.getActionType().equals("006")) {
											checkBindCardBu(personInfo, esscData.getSignNo());
										} else if (esscData.getActionType().equals("003")) {
											unbindCardBu(personInfo);
										}
									} catch (Exception e) {
										LogUtil.e(InsuranceQrListActivity.class, e.getMessage());
									}
								}

								@Override
								public void onSceneResult(final String sceneResult) {
								}
							});
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int errorType, String errorMsg, Throwable throwable) {
				if ((errorType > -10) && (errorType < 10) && StrUtil.isNotEmpty(errorMsg)) {
					Toast.makeText(InsuranceQrListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceQrListActivity.class, errorMsg);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 * 提交保卡签名进行绑定
	 * @param personInfo
	 * @param signNo
	 */
	private void checkBindCardBu(final PersonInfoEntity personInfo, final String signNo) {
		
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		@SuppressWarnings("unchecked")
		NRestAdapter restAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(persistentCookieStore);
		EcardNetOperate netOperate = (EcardNetOperate) restAdapter.create();
		if (netOperate == null) {
			return;
		}
		ValidRequest validRequest = new ValidRequest();
		validRequest.setSignNo(signNo);
		personInfo.setValidRequest(validRequest);
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.bindCardBu(personInfo, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headerList, final PersonInfoEntity result) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (result != null) {
					// The stored selected insurance is replaced only when its id equals the
					// returned entry's id, so another selected person is left unchanged.
					if (InsuranceUtils.hasSelectedInsurance(InsuranceQrListActivity.this)) {
						PersonInfoEntity selected = InsuranceUtils.getInsurance(InsuranceQrListActivity.this);
						if (result.getId().equals(selected.getId())) {
							InsuranceUtils.saveInsurance(InsuranceQrListActivity.this, result);
						}
					}
					// 本人身份
					if (String.valueOf(PersonRelation.self.ordinal()).equals(result.getRelation())) {
						LoginModel.Instance(InsuranceQrListActivity.this).saveUserLevel("l2");
						LoginModel.Instance(InsuranceQrListActivity.this).saveAuthExtra(new AuthExtra("211199", "油田职工"));
						InsuranceUtils.saveSelf(InsuranceQrListActivity.this, result);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headerList, int errorType, String errorMsg, Throwable th) {
				if ((errorType > -10) && (errorType < 10) && StrUtil.isNotEmpty(errorMsg)) {
					Toast.makeText(InsuranceQrListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceQrListActivity.class, errorMsg);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
		
	}
	
	/**
	 * Calls unbind with the entry's id alone; the local entry changes only if the server replies
	 * with exactly "OK".
	 */
	private void unbindCardBu(final PersonInfoEntity personInfo) {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		@SuppressWarnings("unchecked")
		NRestAdapter restAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(persistentCookieStore);
		EcardNetOperate netOperate = (EcardNetOperate) restAdapter.create();
		if (netOperate == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.unbindCardBu(personInfo.getId(), new NCallback<String>(this, String.class) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headerList, String result) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// Any other reply, including null, changes nothing here and does not close the
				// SDK.
				if ("OK".equals(result)) {
					EsscSDK.getInstance().closeSDK();
					// Auth and mgwId are cleared on the shared entry object, so a later
					// selectInsurance on this entry finds it not authorised and uses the
					// card-signature path.
					personInfo.setAuth(false);
					personInfo.setMgwId(null);
					if (InsuranceUtils.hasSelectedInsurance(InsuranceQrListActivity.this)) {
						PersonInfoEntity selected = InsuranceUtils.getInsurance(InsuranceQrListActivity.this);
						if (personInfo.getId().equals(selected.getId())) {
							InsuranceUtils.saveInsurance(InsuranceQrListActivity.this, personInfo);
						}
					}
					// 本人身份
					if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
						LoginModel.Instance(InsuranceQrListActivity.this).saveUserLevel("l1");
						LoginModel.Instance(InsuranceQrListActivity.this).saveAuthExtra(new AuthExtra("211199", "油田职工"));
						InsuranceUtils.saveSelf(InsuranceQrListActivity.this, personInfo);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headerList, int errorType, String errorMsg, Throwable th) {
				if ((errorType > -10) && (errorType < 10) && StrUtil.isNotEmpty(errorMsg)) {
					Toast.makeText(InsuranceQrListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(InsuranceQrListActivity.class, errorMsg);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
}

/*
 * Runs the card-application flow for one person. It asks the server for a signature, opens the
 * EsscSDK page with it, and when the SDK reports a binding action it binds the card on the server
 * and updates the locally stored person data. startCheck hands the abstract onLocalFlow to
 * LoginManager.run, and a subclass also supplies onApplySuccess and onApplyError to receive the
 * outcome. personInfo is shared state mutated along the way (city id, mgwId, validRequest, then
 * replaced by the server's copy). The single loadingDialog is shown before each request and hidden
 * in its callbacks.
 */
package com.neusoft.gopayyt.ecard.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.neusoft.gopayyt.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayyt.ecard.data.ECardSignDto;
import com.neusoft.gopayyt.ecard.data.EsscResultData;
import com.neusoft.gopayyt.ecard.data.ValidRequest;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;

import retrofit.client.Header;

public abstract class ECardAgent {

	private Context context;
	private PersonInfoEntity personInfo;
	private DrugLoadingDialog loadingDialog;
	
	public ECardAgent(Context ctx,PersonInfoEntity info) {
		this.context = ctx;
		this.personInfo = info;
		this.loadingDialog = DrugLoadingDialog.createProgrssDialog(ctx);
	}
	
	public void startCheck() {
		LoginManager.run(context, new LoginAgent() {
			@Override
			public void execute() {
				onLocalFlow();
			}
		});
	}
	
	//查看是否有商保卡
	private void getAuthStatus() {
		if(personInfo == null){
			return;
		}
		//添加网络访问：本地接口
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		// A new adapter with a fresh PersistentCookieStore is built per request; if create()
		// returns null the method returns without showing the loader or reporting anything.
		InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(context, HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (netOperate == null) {
			return;
		}
		//1.显示加载框
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		//2.网络访问
		netOperate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(context,new TypeReference<PersonInfoEntity>() {}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity personInfoEntity) {
				// 1.验证成功，隐藏加载框,返回相应信息
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// No existing record lets the person proceed to signing; an existing one only
				// shows a non-cancelable notice whose confirm button dismisses it, which ends the
				// flow.
				if (personInfoEntity == null) {
					getSignForECard();
				} else {
					new MaterialDialog.Builder(context)
							.title(R.string.prompt_alert)
							.content(context.getString(R.string.insurance_auth_only_one2))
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
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {
				// 1.验证失败，隐藏加载框
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// Only error codes from -9 to 9 with non-empty rawData are toasted, e.g. 3 shows
				// rawData while 10 or -10 only logs it; unlike the signing calls, this failure is
				// not forwarded to onApplyError.
				if (errorCode > -10 && errorCode < 10) {
					if(StrUtil.isNotEmpty(rawData)){
						Toast.makeText(context, rawData, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(ECardAgent.class.getSimpleName(),rawData);
			}
		});
	}
	
	private void getChannel() {
		// ECardRouter picks the path: the third-party branch goes to signing and the local branch
		// opens LocalEcardInfoActivity; these overrides belong to the router, not to this class's
		// abstract onLocalFlow.
		ECardRouter router = new ECardRouter(context,personInfo) {
			@Override
			protected void onBuFlow() {
				//1.执行三方流程
				getSignForECard();
			}
			@Override
			protected void onLocalFlow() {
				//2.进入本地电子卡页
				LocalEcardInfoActivity.startLocalEcard(context,personInfo);
			}
		};
		router.startRouter();
	}

	protected abstract void onLocalFlow();
	/**
	 * 其他电子卡的执行
	 * 1.获取商保卡签名sign
	 * 2.传送sign给平安实名认证
	 * 3.初始化电子健康卡ID并绑定
	 */
	private void getSignForECard() {
		//1.获取商保卡签名sign
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(context,
				HttpHelper.loadBaseHttpUrl(context), EcardNetOperate.class).setCookie(cookieStore).create();
		if(netOperate == null){
			return;
		}
		String curCityId = CityUtils.getCityId(context);
		// personInfo must be non-null and the city id numeric, since Integer.parseInt throws on
		// null or non-digit text; the same id goes into the DTO as a string.
		personInfo.setCityId(Integer.parseInt(curCityId));
		ECardSignDto ecardSignDto = new ECardSignDto();
		ecardSignDto.setCityId(curCityId);
		ecardSignDto.setIdNo(personInfo.getIdCardNo());
		ecardSignDto.setName(personInfo.getName());
		// An already authenticated person sends the stored mgwId as signNo; otherwise signNo is
		// left unset.
		if(personInfo.isAuth()){ //如果已经认证,则带入
			ecardSignDto.setSignNo(personInfo.getMgwId());
		}
		//显示加载框
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// Signature type "1" is passed as a path segment; on success the loader is hidden before
		// the SDK starts, and an empty signature ends the flow with no further callback.
		netOperate.getSign("1",ecardSignDto, new NCallback<String>(context, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, final String signResp) {
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
				//2.获取后传送sign给平安实名认证
				if (StrUtil.isNotEmpty(signResp)) {
					//3.初始化电子健康卡ID并绑定
                    EsscSDK.getInstance().startSdk(context, Biap.getInstance().getIndexUrl() + "?" + signResp, new ESSCCallBack() {
                        @Override
                        public void onResult(String resultJson) {
                            // The SDK result JSON is decoded into EsscResultData, its signNo is
                            // stored as mgwId for every action type, and only 001, 005 or 006
                            // continue to server binding; a decode failure or a missing action
                            // type throws inside this try and is only logged.
                            try {
                                EsscResultData resData = (EsscResultData) JsonUtil.decode(resultJson, EsscResultData.class);
                                personInfo.setMgwId(resData.getSignNo());
                                if(resData.getActionType().equals("001")|| resData.getActionType().equals("005")||
                                        resData.getActionType().equals("006")){
                                    //绑卡
                                    checkBindCardBu(resData.getSignNo());
                                }
                            }catch (Exception e){
                                LogUtil.e(ECardAgent.class,e.getMessage());
                            }
                        }

						@Override
						public void onSceneResult(String s) {

						}
					});
				}
			}
			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {
				// Same toast rule as in getAuthStatus; the error is then logged and passed to
				// onApplyError before the loader is hidden, so the subclass runs while the loader
				// is still showing.
				if(errorCode > -10 && errorCode < 10){
					if(StrUtil.isNotEmpty(rawData)){
						Toast.makeText(context, rawData, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(ECardAgent.class,rawData);
				onApplyError(statusCode, headers, errorCode, rawData, throwable);
				//隐藏加载框
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	/**
	 * Receives each failure of the signature and bind requests, after any toast and the log entry.
	 */
	protected abstract void onApplyError(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable);
	
	private void checkBindCardBu(String signNo){
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(context,
				HttpHelper.loadBaseHttpUrl(context), EcardNetOperate.class).setCookie(cookieStore).create();
		if(netOperate == null){
			return;
		}
		ValidRequest validRequest = new ValidRequest();
		validRequest.setSignNo(signNo);
		// The signNo rides inside personInfo as its ValidRequest, and the whole personInfo is
		// posted as the bind body.
		personInfo.setValidRequest(validRequest);
		//显示加载框
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		netOperate.bindCardBu(personInfo, new NCallback<PersonInfoEntity>(context,PersonInfoEntity.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity personInfoEntity) {
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
				// A null body ends here without onApplySuccess or onApplyError; otherwise the SDK
				// is closed and personInfo is replaced by the server's copy for every step below.
				if(personInfoEntity != null){
					EsscSDK.getInstance().closeSDK();
					personInfo = personInfoEntity;
					//1.存储缴费人员信息
					if(InsuranceUtils.hasSelectedInsurance(context)){
						//如果是当前选中的人员，则更新信息
						PersonInfoEntity lastInfo = InsuranceUtils.getInsurance(context);
						// The stored selection is refreshed only when it is this same person; ids
						// are compared with equals, so the server copy must carry a non-null id.
						if(personInfo.getId().equals(lastInfo.getId())){
							InsuranceUtils.saveInsurance(context, personInfo);
						}
					}
					//2.自己的账号
					if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
						LoginModel.Instance(context).saveUserLevel("l2");
						AuthExtra authExtra = new AuthExtra("211199", "\u6cb9\u7530\u804c\u5de5");
						LoginModel.Instance(context).saveAuthExtra(authExtra);
						InsuranceUtils.saveSelf(context,personInfo);
					}
					onApplySuccess(personInfo);
				}
			}
			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawData, Throwable throwable) {
				if(errorCode > -10 && errorCode < 10){
					if(StrUtil.isNotEmpty(rawData)){
						Toast.makeText(context, rawData, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(ECardAgent.class,rawData);
				onApplyError(statusCode, headers, errorCode, rawData, throwable);
				//2.隐藏加载框
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	protected abstract void onApplySuccess(PersonInfoEntity pi);
	
}

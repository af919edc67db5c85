/*
 * Abstract router that looks up a person's e-account status and hands it to one of three subclass
 * hooks. start() first runs through LoginManager and then takes the self record from
 * InsuranceUtils, while start(PersonInfoEntity) uses the record it is given; in both cases a null
 * person stops the flow. getEBagStatus shows a loading dialog, posts getStatus with cookies and,
 * when the reply arrives, hides the dialog and dispatches on the two status flags. personInfo is
 * shared state: start sets it and the callback reads it.
 */
package com.neusoft.gopayyt.ebag.util;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.ebag.data.EBagStatus;
import com.neusoft.gopayyt.ebag.net.EBagNetOperate;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**
 *              *e时达业务逻辑
 *              */
public abstract class EBagRouter {

	private Context context;
	private DrugLoadingDialog loadingDialog;
	private PersonInfoEntity personInfo;

	/**
	 *              * 构造
	 * @param context
	 */
	public EBagRouter(Context context){
		this.context = context;
		// The dialog is created once and reused; getEBagStatus checks isShow before showing or
		// hiding it, so repeated lookups don't call showLoading twice.
		this.loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
	}

	/**
	 *              *启动查询服务
	 *              */
	public void start(){

		LoginManager.run(context, new LoginAgent() {
				@Override public void execute() {
					// Assigned before the null check so the callback in getEBagStatus reads the
					// same record; a null result means no lookup starts.
					EBagRouter.this.personInfo = InsuranceUtils.getSelf(context);
					if (personInfo != null) {
					getEBagStatus();
				}
			}
		});
	}

	/**
	 *              *启动查询服务
	 *              */
	public void start(PersonInfoEntity personInfo){
		
		this.personInfo = personInfo;
		if (personInfo != null) {
			getEBagStatus();
		}
	}
	
	/**
	 *              *获取e时达状态
	 *              */
	private void getEBagStatus(){

		// A new adapter is built on every call, using the cookies kept in PersistentCookieStore
		// for the request.
		PersistentCookieStore cookie = new PersistentCookieStore(context);
		EBagNetOperate operate = new NRestAdapter<EBagNetOperate>(context, HttpHelper.loadBaseHttpUrl(context), EBagNetOperate.class).setCookie(cookie).create();
		// Returning here, before the dialog is shown, means a failed adapter leaves no loading
		// dialog on screen.
		if (operate == null) return;

		//显示对话框
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		operate.getStatus(personInfo.getId(), new NCallback<EBagStatus>(context, EBagStatus.class) {
			@Override public void onSuccess(int statusCode, List<Header> headers, EBagStatus status) {
				//取消对话框
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

				// A null body hides the dialog but calls no hook, so the subclass receives
				// nothing.
				if (status != null) {

					if (status.isEstatus()) {
						//业务状态
						if (status.isPassfreeStatue()) {

							//进入e时达业务界面
							onOpenBusiness(personInfo, status);

						} else {

							//未签约免密支付
							onOpenNpp(personInfo, status);
						}
					} else {

						//未开通
						onOpenBag(personInfo, status);
					}
				}
			}

			@Override public void onFailure(int statusCode, List<Header> headers, int error_code, String message, Throwable throwable) {

				//服务器返回错误描述
				if (error_code > -10 && error_code < 10 && StrUtil.isNotEmpty(message)) {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(EBagRouter.class.getSimpleName(), message);

				//取消对话框
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 *              *开通e时达
	 *              */
	protected abstract void onOpenBag(PersonInfoEntity me, EBagStatus status);

	/**
	 *              *开通免密支付
	 *              */
	protected abstract void onOpenNpp(PersonInfoEntity me, EBagStatus status);

	/**
	 *              *e时达业务界面
	 *              */
	protected abstract void onOpenBusiness(PersonInfoEntity me, EBagStatus status);
}

/*
 * Requests the insured-person list and picks one default entry, passing it to a subclass hook and
 * saving it through InsuranceUtils. getData goes through LoginManager.run, whose agent's execute
 * calls getDefaultInsurance to build a cookie-backed REST client and send the request. Subclasses
 * supply the success and error hooks.
 */
package com.neusoft.gopayyt.insurance.utils;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

public abstract class DefaultInsuranceAgent {
	private Context context;

	public DefaultInsuranceAgent(Context context) {
		this.context = context;
	}

	public void getData() {
		LoginManager.run(context, new LoginAgent() {
			@Override
			public void execute() {
				getDefaultInsurance();
			}
		});
	}

	private void getDefaultInsurance() {

		PersistentCookieStore store = new PersistentCookieStore(context);

		InsuranceNetOperate action = new NRestAdapter<InsuranceNetOperate>(
				context, HttpHelper.loadBaseHttpUrl(context),
				InsuranceNetOperate.class).setCookie(store).create();

		// If create returns null, no request is sent and neither hook ever fires.
		if (action == null)
			return;

		action.getList(new NCallback<List<PersonInfoEntity>>(context,
				new TypeReference<List<PersonInfoEntity>>() {
				}) {
			@Override
			public void onFailure(int arg0, List<Header> headers,
									 int errorCode, String msg, Throwable t) {
				// The toast shows only for error codes -9 to 9 with a non-empty message, so code
				// 10 is only logged; logging and onGetDataError always run.
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(DefaultInsuranceAgent.class, msg);
				onGetDataError(arg0, headers, errorCode, msg, t);
			}

			@Override
			public void onSuccess(int arg0, List<Header> headers,
									 List<PersonInfoEntity> result) {
				if (result != null && !result.isEmpty()) {
					PersonInfoEntity def = null;
					boolean hasSelf = false;
					for (PersonInfoEntity data : result) {
						if ("0".equals(data.getRelation())) {
							hasSelf = true;
							InsuranceUtils.saveSelf(context, data);
						}

						// Every flagged entry fires onGetDataSuccess and is saved, so two flagged
						// entries give two callbacks and the later save.
						if (data.isDef()) {
							def = data;
							onGetDataSuccess(def);
							InsuranceUtils.saveInsurance(context, def);
						}
					}

					// With no flagged entry the first element is used, and it is saved as self
					// when no entry had relation "0".
					if (def == null) {
						def = result.get(0);
						onGetDataSuccess(def);
						InsuranceUtils.saveInsurance(context, def);
						if (!hasSelf) {
							InsuranceUtils.saveSelf(context, def);
						}
					}
				} else {
				    // A null or empty list still reports success, with null, so subclasses must
				    // accept null.
				    onGetDataSuccess(null);
                }
			}
		});
	}

	protected abstract void onGetDataSuccess(PersonInfoEntity data);

	protected abstract void onGetDataError(int statusCode, List<Header> headers,
									int errorCode, String msg, Throwable t);
}

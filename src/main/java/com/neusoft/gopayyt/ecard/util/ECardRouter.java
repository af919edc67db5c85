/*
 * Runs a routing decision after login and hands the result to a subclass hook. startRouter runs
 * the check inside LoginManager.run. If the person is already authenticated, it goes straight to
 * the local flow. Otherwise getAuthStatus asks the server about the person's ID card number. An
 * empty reply continues to the local flow, while a returned entity stops routing behind an alert.
 * One loading dialog, created in the constructor, is shared by the requests: it is shown before
 * each call and hidden in both callbacks.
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
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.ecard.data.IsSignableRequest;
import com.neusoft.gopayyt.ecard.data.IsSignableResponse;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

public abstract class ECardRouter {
    private Context context;
    private PersonInfoEntity personInfo;
    /**
     * Created once per router, so concurrent requests share it; the isShow checks before show and
     * hide keep it from being shown twice or hidden when already hidden.
     */
    private DrugLoadingDialog loadingDialog;

    public ECardRouter(Context context, PersonInfoEntity personInfo) {
        this.context = context;
        this.personInfo = personInfo;
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this.context);
    }

    /**
     * The check runs only inside the agent's execute, so it follows whatever login handling
     * LoginManager.run performs first.
     */
    public void startRouter() {
        LoginManager.run(context, new LoginAgent() {
            @Override
            public void execute() {
                // A null personInfo also takes this branch, but getAuthStatus returns at once on
                // null, so neither hook runs and nothing is shown.
                if (personInfo == null || !personInfo.isAuth()) {
                    getAuthStatus();
                } else {
                    routerFlow();
                }
            }
        });
    }

    private void getAuthStatus() {
        if (null == personInfo) return;
        // A new adapter is built on every call against the base URL loaded from the context.
        NRestAdapter<InsuranceNetOperate> adapter = new NRestAdapter<InsuranceNetOperate>(context, HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class);
        // Attaches the persistent cookie store so the auth query carries the stored session
        // cookies.
        adapter.setCookie(new PersistentCookieStore(context));
        InsuranceNetOperate op = adapter.create();
        // If create yields null, the method ends before the loading dialog appears, so no hide is
        // needed.
        if (null == op) return;
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The person's ID card number is the only key sent, and the body is parsed into a
        // PersonInfoEntity through the TypeReference.
        op.getAuthStatus(
                personInfo.getIdCardNo(),
                new NCallback<PersonInfoEntity>(context, new TypeReference<PersonInfoEntity>() {}) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity personInfoEntity) {
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Only a null entity lets routing continue. Any returned entity shows a
                        // non-cancelable alert whose confirm button just dismisses it, so no hook
                        // runs on that path.
                        if (null == personInfoEntity) {
                            routerFlow();
                        } else {
                            new MaterialDialog.Builder(context).title(R.string.prompt_alert)
                                    .content(context.getString(R.string.insurance_auth_only_one2))
                                    .positiveText(R.string.action_confirm)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .cancelable(false).show();
                        }
                    }

                    @Override
                    public void onFailure(int status, List<Header> headers, int errorType, String message, Throwable t) {
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // The toast is shown only for error types -9 through 9 with a non-empty
                        // message; for example, type 5 with a message toasts, while type 10 is
                        // only logged. Every failure is logged, and neither hook runs.
                        if (errorType > -10 && errorType < 10 && StrUtil.isNotEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(ECardRouter.class.getSimpleName(), message);
                    }
                });
    }

    /**
     * Every caller that reaches routing ends in onLocalFlow.
     */
    private void routerFlow() {
        onLocalFlow();
    }

    private void getChannel() {
        NRestAdapter<EcardNetOperate> adapter = new NRestAdapter<EcardNetOperate>(context, HttpHelper.loadBaseHttpUrl(context), EcardNetOperate.class);
        EcardNetOperate op = adapter.create();
        if (null == op) return;
        IsSignableRequest request = new IsSignableRequest();
        request.setIdNumber(personInfo.getIdCardNo());
        request.setName(personInfo.getName());
        if (loadingDialog != null && !loadingDialog.isShow()) loadingDialog.showLoading(null);
        op.getChannel(request, new NCallback<IsSignableResponse>(context, IsSignableResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, IsSignableResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
                if (null == response) return;
                if (response.getSignable()) {
                    onBuFlow();
                } else {
                    onLocalFlow();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable t) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                LogUtil.e(ECardRouter.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) loadingDialog.hideLoading();
            }
        });
    }

    protected abstract void onBuFlow();

    /**
     * Subclasses implement this as the destination reached from both the authenticated path and
     * the empty auth reply.
     */
    protected abstract void onLocalFlow();
}

/*
 * Runs a liveness face check for a given name and id number and reports the outcome through the
 * abstract callbacks. process runs getFaceDetectToken inside a LoginAgent. That method requests a
 * token, stores it in the token field and passes the reply to srartFaceSDK. The SDK's async result
 * id goes to queryFaceResult. A positive result there calls onProcessSuccess with the stored
 * token; otherwise onProcessFailed runs. The network steps share one loading dialog.
 */
package com.neusoft.gopayyt.ecard.liveutils;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.insurance.data.PhotoCompareRequest;
import com.neusoft.gopayyt.insurance.data.PhotoCompareResponse;
import com.neusoft.gopayyt.insurance.data.PhotoCompareResultResponse;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.sdk.bean.CompareResultBean;
import com.neusoft.sdk.manager.CommBDFaceAgent;
import com.neusoft.sdk.manager.CommBDFaceManager;
import com.neusoft.si.j2clib.bdface.acb.J2CAcbBdface;

import java.util.HashMap;
import java.util.List;

import retrofit.client.Header;

/**
 * function： 真人识别 算法获取token（换取接口）
 **/
public abstract class LiveAgent {
    private Context context;
    private String name;
    private String idNo;
    private DrugLoadingDialog loadingDialog;
    /**
     * Null until the token reply arrives. It is set in the first request and read only when the
     * final result succeeds.
     */
    private String token;

    /**
     * Receives network failures with the callback's error code, and code 0 for a null token reply
     * or an SDK failure.
     */
    protected abstract void onProcessError(int code, String message);

    /**
     * Gets the token saved from the first request, not data from the result reply.
     */
    protected abstract void onProcessSuccess(String token);

    /**
     * Empty by default so subclasses may override it. It runs when the result is zero or negative.
     */
    protected void onProcessFailed() {
    }


    /**
     * Called when the user cancels inside the face SDK.
     */
    protected abstract void onProcessCancel();

    public LiveAgent(Context mContext, String name, String idNo) {
        this.context = mContext;
        this.name = name;
        this.idNo = idNo;
        // One dialog is created here and shared by both network calls.
        this.loadingDialog = DrugLoadingDialog.createProgrssDialog(this.context);
    }

    public void process() {
        LoginManager.run(this.context, new LoginAgent() {
            @Override
            public void execute() {
                // The token request starts only when LoginManager.run invokes execute on this
                // agent.
                getFaceDetectToken();
            }
        });
    }

    private void getFaceDetectToken() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this.context);
        // Each call builds a new adapter with a fresh cookie store, and a null adapter returns
        // silently without any callback.
        InsuranceNetOperate netOperate = new NRestAdapter<>(this.context,
                HttpHelper.loadBaseHttpUrl(this.context), InsuranceNetOperate.class).setCookie(cookieStore).create();
        if (netOperate == null) {
            return;
        }
        // Shown only if not already visible, so chained calls do not stack the dialog.
        if (this.loadingDialog != null && !this.loadingDialog.isShow()) {
            this.loadingDialog.showLoading(null);
        }
        PhotoCompareRequest request = new PhotoCompareRequest();
        // The request carries fixed type values, plus the name and id number given to the
        // constructor.
        request.setApiType("live");
        request.setIdType("1");
        request.setIdNumber(this.idNo);
        request.setName(this.name);
        request.setBusinessType("GGFW_RLSB_002");
        request.setClientType("GGFW_JRXT_002");
        netOperate.getFaceToken(request, new NCallback<PhotoCompareResponse>(this.context, PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (response != null) {
                    // The token is stored before the SDK starts so queryFaceResult's success path
                    // can hand it on.
                    LiveAgent.this.token = response.getToken();
                    srartFaceSDK(response);
                } else {
                    // A null body is reported as an error with code 0.
                    onProcessError(0, "获取face token失败");
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                // On failure a generic toast is shown and the message logged, then the dialog is
                // hidden before onProcessError gets the error code.
                Toast.makeText(context, context.getResources().getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                LogUtil.e(LiveAgent.class.getSimpleName(), message);
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }
                onProcessError(errorCode, message);
            }
        });
    }

    /**
     * faceId is the request id returned by the SDK's async callback.
     */
    private void queryFaceResult(String faceId) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this.context);
        InsuranceNetOperate netOperate = new NRestAdapter<>(this.context, HttpHelper.loadBaseHttpUrl(this.context),
                InsuranceNetOperate.class).setCookie(cookieStore).create();
        if (netOperate == null) {
            return;
        }
        if (this.loadingDialog != null && !this.loadingDialog.isShow()) {
            this.loadingDialog.showLoading(null);
        }
        netOperate.getFaceResult(faceId, new NCallback<PhotoCompareResultResponse>(this.context, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (response != null) {
                    // For example, result 1 calls onProcessSuccess. Result 0 shows the server's
                    // reason and calls onProcessFailed.
                    if (response.getResult() > 0) {
                        onProcessSuccess(LiveAgent.this.token);
                    } else {
                        Toast.makeText(context, response.getReason(), Toast.LENGTH_LONG).show();
                        onProcessFailed();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                LogUtil.e(LiveAgent.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                onProcessError(errorCode, message);
            }
        });
    }


    private void srartFaceSDK(PhotoCompareResponse response) {
        // Starts the SDK in async mode with the fetched token and the license id and file name
        // from J2CAcbBdface.
        CommBDFaceManager.async(this.context, new CommBDFaceAgent() {
            @Override
            public void onSyncSuccess(HashMap<String, String> result) {
            }

            @Override
            public void onAsyncSuccess(CompareResultBean compareResultBean) {
                // The async result's reqid links the SDK session to the server-side result query.
                queryFaceResult(compareResultBean.getReqid());
            }

            @Override
            public void onFail(String message) {
                // SDK failures reach the subclass as error code 0 with the SDK's message.
                onProcessError(0, message);
            }

            @Override
            public void onTokenError() {
                // A token rejected by the SDK is reported with code 0 and the same message as a
                // null token reply.
                onProcessError(0, "获取face token失败");
            }

            @Override
            public void onCancel() {
                // A user cancel in the SDK goes straight to onProcessCancel, with no network call.
                onProcessCancel();
            }
        }, response.getToken(), J2CAcbBdface.licenseID, J2CAcbBdface.licenseFileName);
    }
}

/*
 * Confirms a login that another app or screen hands over as a code in the launching intent: it
 * shows the signed-in user's masked ID number and name, and the login button posts that code
 * together with the account to the server. onCreate must call initView before initData and
 * initEvent, because both use the views bound there. initData closes the screen when the intent
 * carries an empty code or no user is signed in. loginYtj builds a REST client that keeps cookies,
 * shows a loading dialog while the POST runs, and hides the dialog in both callbacks. The screen
 * closes only when the reply body is exactly "OK", and failures may show a toast and are always
 * logged.
 */
package com.neusoft.gopayyt.ytj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.ytj.data.OnlineCardLoginRequest;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * <pre>
 * Tittle:YtjLoginActivity
 * Description:云提减登录Activity
 * </pre>
 */
public class YtjLoginActivity extends SiActivity {

    /**
     * Bound in initView. The back image and cancel text both just trigger onBackPressed.
     */
    private ImageView imageViewBack;
    private TextView textViewIdNo, textViewName, textViewCancel;
    private Button buttonLogin;

    // 云提减传递的标识码
    private String ytjCode;

    // 页面加载等待框
    private DrugLoadingDialog loadingDialog;

    /**
     * 参数前缀
     */
    public final static String PARAMS_YTJ_PREFIX = "YTJ$$";
    /**
     * 请求参数
     */
    public final static String REQUEST_YTJ_PARAM = "ytjCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytj_login);

        // 初始化View
        initView();

        // 初始化数据
        initData();

        // 初始化监听
        initEvent();
    }

    @Override
    protected void initView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        textViewIdNo = (TextView) findViewById(R.id.textViewIdNo);
        textViewName = (TextView) findViewById(R.id.textViewName);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        textViewCancel = (TextView) findViewById(R.id.textViewCancel);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // 获取传递的数据
        getIntentData();
        // 当用户是登录状态
        if (LoginModel.hasLogin()) {
            // The account is shown only through the masking helper, while the name is shown as
            // stored.
            textViewIdNo.setText(StringUtil.getMaskedIdNo(LoginModel.getLoginAccount()));
            textViewName.setText(LoginModel.getLoginName());
            // 如果用户是非登录状态
        } else {
            // finish() does not return from onCreate, so initEvent still runs and attaches its
            // listeners.
            finish();
        }
    }

    @Override
    protected void initEvent() {

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginYtj();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 获取传递的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // With no intent at all, ytjCode stays null and the screen stays open. Only an intent
        // whose extra is empty finishes here.
        if (intent == null) return;
        ytjCode = intent.getStringExtra(REQUEST_YTJ_PARAM);
        if (StrUtil.isEmpty(ytjCode)) {
            // initData keeps running after this, so the login check below still executes.
            finish();
        }
    }

    /**
     * 登录云提减
     */
    private void loginYtj() {
        // 设置COOKIE
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // 设置COOKIE
        YtjNetOperate ytjNetOperate = new NRestAdapter<YtjNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this), YtjNetOperate.class).setCookie(
                cookieStore).create();
        // If the adapter yields no client, nothing is sent and no loading dialog appears.
        if (ytjNetOperate == null) return;
        // The isShow check keeps a second tap during a pending request from showing the dialog
        // again.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        OnlineCardLoginRequest request = new OnlineCardLoginRequest();
        // The body pairs the code received from the intent with the signed-in account.
        request.setQrcode(ytjCode);
        request.setUseraccount(LoginModel.getLoginAccount());
        ytjNetOperate.login(request, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Any other success body, such as an empty string, leaves the screen open without
                // a message.
                if ("OK".equals(result)) {
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, List<Header> headers,
                                  int msgCode, String errorMessage, Throwable t) {
                // 显示提示信息
                if (msgCode > -10 && msgCode < 10) {
                    if (StrUtil.isNotEmpty(errorMessage))
                        Toast.makeText(YtjLoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                // Logged for every failure, whatever the code, before the dialog is hidden.
                LogUtil.e(YtjLoginActivity.class.getSimpleName(), errorMessage);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 云提减网络访问接口
     */
    public interface YtjNetOperate {
        /**
         * 云提减登录
         */
        @POST("/onlinecard/v1.0/uploadQrData.do")
        void login(@Body OnlineCardLoginRequest request,
                   NCallback<String> nCallback);
    }
}

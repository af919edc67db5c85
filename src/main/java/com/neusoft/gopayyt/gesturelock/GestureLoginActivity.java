/*
 * Shows a gesture-pattern login screen for the most recent account and turns a finished pattern
 * into a server login. On creation it registers itself as the static instance and takes the
 * LoginAgent from LoginManager. It then fills the masked account label from the "latestUserName"
 * extra or the first entry of the "pref_history" preference. When the gesture view reports a
 * finished pattern through gestureVerify, the point strings are joined, RSA-encrypted and sent
 * with the device id. Success stores tokens and profile through LoginModel, broadcasts the login,
 * and then either opens the insurance guide or notifies the agent; failure resets the gesture view
 * and reports to the agent. The register and switch links leave this screen for the registration
 * or password login screens.
 */
package com.neusoft.gopayyt.gesturelock;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.account.RegisterActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthDTO;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.account.data.LoginData;
import com.neusoft.gopayyt.function.account.data.LoginResponseData;
import com.neusoft.gopayyt.gesturelock.net.GestureNetOperate;
import com.neusoft.gopayyt.gesturelock.view.GopayGestureView;
import com.neusoft.gopayyt.insurance.InsuranceGuideActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**
 * FileName: GestureLoginActivity
 * Description:  手势登录
 */
public class GestureLoginActivity extends SiActivity implements GopayGestureView.GestureCallBack {

    /**
     * Static handle set in onCreate and cleared in onDestroy so other code can reach the live
     * screen; it holds the most recently created instance.
     */
    private static GestureLoginActivity instance;

    /**
     * Returns null before onCreate has run or after onDestroy.
     */
    public static GestureLoginActivity instance() {
        return instance;
    }

    // 输入手势
    private GopayGestureView gestureView;

    // 手势tip
    private TextView textViewTip;

    // 账号
    private TextView textViewAcc;

    // 注册
    private TextView textViewRegister;

    // 切换登录
    private TextView textViewSwitch;

    // 返回
    private ImageView imageViewBack;

    // 账号
    private String username;

    /**
     * Created in initView; each request shows it before sending and hides it in both the success
     * and failure callbacks.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Agent of the pending login flow, taken from LoginManager; it is told about cancel, failure
     * or success, and the reference is dropped in onDestroy.
     */
    private LoginAgent agent;

    private Dialog dialogSwitch;

    //查询出默认最新登陆人账号
    private String defUsername = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        this.agent = LoginManager.getAgent();
        setContentView(R.layout.activity_login_gesture);
        // Order matters: initView binds the views that initData and initEvent use, and initData
        // reads the intent before it resolves the account.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        gestureView = (GopayGestureView) findViewById(R.id.gestureView);
        textViewAcc = (TextView) findViewById(R.id.textViewAcc);
        textViewTip = (TextView) findViewById(R.id.textViewTip);
        textViewRegister = (TextView) findViewById(R.id.textViewRegister);
        textViewSwitch = (TextView) findViewById(R.id.textViewSwitch);
        // 加载工具
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Runs before getLastUser so that an account passed in the intent wins over the stored
        // history.
        getIntentData();
        // 手势回调监听
        gestureView.setGestureCallBack(this);
        // 普通模式
        gestureView.setState(100);
        // 提示语
        textViewTip.setText(getString(R.string.view_gesture_login));
        // 账号或身份证号
        username = getLastUser();
        // Values longer than 11 characters are masked as ID numbers and shorter ones as mobile
        // numbers; an 11-digit phone goes to getMaskedMobileNo, while an 18-character ID goes to
        // getMaskedIdNo. If no account is found, the label keeps its layout text.
        if (StrUtil.isNotEmpty(username)) {
            if (username.length() > 11) {
                textViewAcc.setText(StringUtil.getMaskedIdNo(username));
            } else {
                textViewAcc.setText(StrUtil.getMaskedMobileNo(username));
            }
        }
    }

    @Override
    protected void initEvent() {
        // 返回
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 注册
        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到注册页面
                Intent intent = new Intent();
                intent.setClass(GestureLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Tells the pending login flow it was abandoned before this screen closes, because
                // registration starts a separate path.
                if (agent != null) {
                    agent.onCancel();
                }
                finish();
            }
        });
        // 切换
        textViewSwitch.setText(getString(R.string.activity_gesture_login_switch));
        textViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GestureLoginActivity.this, LoginActivity.class);
                // Passes the shown account on so the password screen can prefill it, using the
                // same "latestUserName" extra that getIntentData reads here.
                if (StrUtil.isNotEmpty(username)) {
                    intent.putExtra("latestUserName", username);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Null when the extra is absent, which makes getLastUser fall back to the stored history.
        defUsername = intent.getStringExtra("latestUserName");
    }

    /**
     * 重写返回事件
     */
    public void onBackPressed() {
        // 隐藏软键盘
        super.hideInputMethod();
        // 退出本页面
        super.onBackPressed();
        // 取消登录
        if (agent != null) {
            // Notifies the agent and then clears the manager's login state, so whatever waits on
            // this login learns that it was dismissed.
            agent.onCancel();
            LoginManager.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (agent != null) {
            agent = null;
        }
        // Clears the static handle so it does not keep a destroyed activity reachable.
        if (instance != null) {
            instance = null;
        }
    }

    /*gesturelocklistener*/

    @Override
    public void gestureVerify(List<GopayGestureView.GestureBean> gestureList) {
        // 手势密码
        String gesturePWD = "";
        // Concatenates each point's string form in drawing order, so the same points drawn in a
        // different order produce a different code.
        for (GopayGestureView.GestureBean gesture : gestureList) {
            gesturePWD += gesture.toString();
        }
        // 登录请求
        doLogin(gesturePWD);
    }

    @Override
    public void gestureResultListener(int mode, List<GopayGestureView.GestureBean> gestureList,
                                      boolean gestureResult) {

    }

    /**
     * The gesture view calls this with a tip. When flg is true, the tip is an error shown in red
     * with a 300 ms horizontal shake through offsets 0, -24, 24, -12, 12 and 0; otherwise it is
     * shown in gray.
     */
    @Override
    public void gestureToast(String tip, boolean flg) {
        textViewTip.setText(tip);
        if (flg) {
            textViewTip.setTextColor(getResources().getColor(R.color.main_text_color_red));
            // 晃动
            ObjectAnimator animator = ObjectAnimator.ofFloat(textViewTip, "translationX", 0, -24, 24, -12, 12, 0);
            animator.setDuration(300);
            animator.start();
        } else {
            textViewTip.setTextColor(getResources().getColor(R.color.gray_orginal));
        }
    }

    /**
     * Resolves the account to show: the intent extra if it is non-empty, else the first
     * comma-separated entry of "pref_history" ("a,b" gives "a"), or null when the preference is
     * absent.
     */
    private String getLastUser() {
        //返回传过来的账号
        if (StrUtil.isNotEmpty(defUsername)) {
            return defUsername;
        }
        //返回共享存储的账号
        String result = AppGlobalHelper.getSharePrefStr(this, "pref_history");
        if (result == null) {
            return null;
        }

        String[] users = result.split(",");
        return users[0];
    }

    /**
     * 登录请求
     *
     * @param gestureCode 手势密码
     */
    private void doLogin(String gestureCode) {
        // A new REST proxy is built for each attempt; if create returns null, the attempt is
        // dropped before the loading dialog is shown.
        GestureNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), GestureNetOperate.class).create();
        if (operate == null) return;
        // 提示
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // 登录请求
        operate.gestureLogin(username, PasswordUtil.encryptByRSA(gestureCode), NetworkUtil.getIMEIOrUuid(this),
                new NCallback<LoginResponseData>(this, LoginResponseData.class) {

                    // A null body counts as a failed check: the gesture view shows the failure and
                    // the agent gets the generic gesture-login error text.
                    public void onSuccess(int statusCode, List<Header> headers, LoginResponseData result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (result != null) {
                            // 登陆成功后的处理
                            loginSuccess(result, username);
                        }
                        // 失败
                        else {
                            //验证失败
                            gestureView.verifyFailed();
                            // 取消登录
                            if (agent != null) {
                                agent.onLoginFail(getResources().getString(R.string.activity_gesture_login_err));
                            }
                        }
                    }

                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String content,
                                          Throwable error) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // The server's message is logged and passed to the agent; an empty message
                        // is replaced by the retry string.
                        String errorMsg = content;
                        // 错误提示
                        if (StrUtil.isEmpty(errorMsg)) {
                            errorMsg = getString(R.string.activity_login_login_retry);
                        }
                        LogUtil.e(GestureLoginActivity.class.getSimpleName(), errorMsg);
                        //验证失败
                        gestureView.verifyFailed();
                        // 取消登录
                        if (agent != null) {
                            agent.onLoginFail(errorMsg);
                        }
                    }
                });
    }

    /**
     * 登陆成功后的处理
     */
    private void loginSuccess(LoginResponseData response, String phoneNo) {
        // Copies the token fields of the response into an AuthDTO marked valid and hands it to
        // LoginModel with login type Mobile, using level "l2" when userLevel is "1" and "l1"
        // otherwise.
        LoginData loginData = response.getLoginData();
        AuthDTO authDTO = new AuthDTO();
        authDTO.setFine(true);
        authDTO.setExpires(loginData.getExpires_in());
        authDTO.setRefreshToken(loginData.getRefresh_token());
        authDTO.setToken(loginData.getAccess_token());
        authDTO.setPublicid(response.getUid());
        AuthExtra extra = new AuthExtra(response.getSiTypeCode(), response.getSiTypeName());
        LoginModel.Instance(this).setLoginInfo(LoginModel.LoginType.Mobile.toString(),
                "1".equals(response.getUserLevel()) ? "l2" : "l1", extra, phoneNo, true, authDTO,
                loginData.getUser());
        // 记录登陆名密码信息历史记录
        LoginModel.Instance(this).saveHistory(phoneNo);
        // 医保相关信息保存
        LoginModel.Instance(this).saveExtInfo(response.getComMemberInfo());
        // 通道登录成功之后调用初始化
        LoginModel.Instance(this).initMsgPush();
        // 发送通知MainTabActivity
        Intent intent = new Intent();
        // Tells the main tab screen that a login happened so it can react without being the
        // caller.
        intent.setAction("MAINACTIVITY_LOGIN_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
        // 弹出 医保卡关联良导页面
        if (AppGlobalHelper.getSharePrefInt(this, "GUIDE_" + response.getUid()) == 0 && StrUtil.isEmpty(phoneNo)) {
            // Sets the per-uid "GUIDE_" flag to 1 before opening the guide, so this branch runs at
            // most once per uid on this device. The branch needs the flag still at 0 and an empty
            // phoneNo; otherwise the agent gets success and runs its pending action.
            AppGlobalHelper.setSharePref(this, "GUIDE_" + response.getUid(), 1);
            gotoInsuranceGuide();
        } else {
            // 登录成功
            if (agent != null) {
                agent.onLoginSuccess();
                agent.execute();
            }
        }
        // Closes the screen in every branch, even while the guide's list request is still in
        // flight.
        finish();
    }

    /**
     * 主页面是否保存过本人医保信息，没保存则保存
     */
    private void savePersonTypeAndNum() {
        new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(PersonInfoEntity info) {
                PersonInfoEntity selfEntity = InsuranceUtils.getSelf(GestureLoginActivity.this);
                if (selfEntity != null) {
                    LoginModel.Instance(GestureLoginActivity.this).getPersonTypeAndNum(selfEntity.getName(),
                            selfEntity.getIdCardNo(), selfEntity.getSiCardNo());
                }
            }

            @Override
            protected void onGetDataError(int arg0, List<Header> arg1, int arg2, String arg3, Throwable arg4) {
            }
        }.getData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Hides a loading dialog left visible when the activity is brought back with a new intent;
        // the new intent itself is not read.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    /**
     * 去导导页
     */
    public void gotoInsuranceGuide() {
        // 查询参保人列表
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // Sends the stored cookies so the list request runs under the session that the login just
        // created.
        InsuranceNetOperate operate =
                new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(cookieStore).create();
        if (operate == null) return;
        operate.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> result) {
                // An empty insured-person list opens the guide screen without calling the agent; a
                // null or non-empty list, or a request failure, completes the login through the
                // agent instead.
                if (result != null && result.size() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(GestureLoginActivity.this, InsuranceGuideActivity.class);
                    startActivity(intent);
                } else {
                    // 登录成功
                    if (agent != null) {
                        agent.onLoginSuccess();
                        agent.execute();
                    }
                }
            }

            public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable error) {
                // 登录成功
                if (agent != null) {
                    agent.onLoginSuccess();
                    agent.execute();
                }
            }
        });
    }

    /**
     * 切换方式dialog
     */
    private void showSwitchDialog() {
        // The dialog is built once and reused; later calls only rebind its views and click
        // listeners before showing it.
        if (dialogSwitch == null) {
            dialogSwitch = new Dialog(this, R.style.bottomup_dialog);
            dialogSwitch.setCanceledOnTouchOutside(true);
            // 设置弹出菜单窗体位置
            Window window = dialogSwitch.getWindow();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            dialogSwitch.setContentView(R.layout.view_bottomup_dialog_login);
        }
        // dialog view
        dialogSwitch.findViewById(R.id.layoutMethod1).setVisibility(View.GONE);
        dialogSwitch.findViewById(R.id.layoutMethod2).setVisibility(View.VISIBLE);
        ((TextView) dialogSwitch.findViewById(R.id.textViewMethod2)).setText(getString(R.string.activity_login_switch_pwd));
        // 切换密码输入
        dialogSwitch.findViewById(R.id.layoutMethod2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Intent intent = new Intent();
                intent.setClass(GestureLoginActivity.this, LoginActivity.class);
                if (StrUtil.isNotEmpty(username)) {
                    intent.putExtra("latestUserName", username);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        // 取消
        dialogSwitch.findViewById(R.id.layoutCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // 显示
        dialogSwitch.show();
    }

    /**
     * dismiss 弹出框
     */
    private void dismissDialog() {
        if (dialogSwitch != null && dialogSwitch.isShowing()) {
            dialogSwitch.dismiss();
        }
    }
}

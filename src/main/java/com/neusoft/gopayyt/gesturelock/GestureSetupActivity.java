/*
 * Lets a signed-in user create or change a gesture password, chosen by the "gestureFlg" int extra:
 * 0 puts the gesture view in setup state 101 and 1 puts it in modify state 102. In modify mode the
 * view reports the current pattern through gestureVerify; the server checks it, and the result
 * goes back to the view through verifyPassed or verifyFailed. When the view reports a confirmed
 * new pattern through gestureResultListener, it is sent to the server. Both requests join the
 * pattern's points into one string, RSA-encrypt it and send it with the device id under the stored
 * session cookies. A successful save records the login account and phone in the gesture history
 * and returns RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.gesturelock;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.gesturelock.net.GestureNetOperate;
import com.neusoft.gopayyt.gesturelock.utils.GestureUtil;
import com.neusoft.gopayyt.gesturelock.view.GopayGestureView;

import java.util.List;

import retrofit.client.Header;

/**
 * FileName: GestureSetupActivity
 * Description: 手势设置页面 【设置手势密码、修改手势密码】
 */
public class GestureSetupActivity extends SiActivity implements GopayGestureView.GestureCallBack {
    // 修改手势密码
    public static final int REQUEST_CODE_MODIFY = 1;

    // 创建手势密码
    public static final int REQUEST_CODE_SETUP = 0;

    // 手势密码
    private GopayGestureView gestureView;

    // 手势密码 tip
    private TextView textViewTip;

    // ProgressDialog
    private DrugLoadingDialog loadingDialog;

    // 手势模式
    private int gestureFlg = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setup);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        gestureView = (GopayGestureView) findViewById(R.id.gestureView);
        textViewTip = (TextView) findViewById(R.id.textViewTip);
        // The callback is registered here, before initData chooses the view's state.
        gestureView.setGestureCallBack(this);
        // 加载工具
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Reads gestureFlg first. A missing extra or a value other than 0 or 1 matches neither
        // branch below, so the view keeps its default state and the title stays empty.
        getIntentData();
        String titleStr = "";
        // 创建手势密码
        if (gestureFlg == REQUEST_CODE_SETUP) {
            // 显示创建手势密码模式
            gestureView.setState(101);
            // 设置 title
            titleStr = getString(R.string.activity_gesture_setup_title);
            // 设置页面 tip
            textViewTip.setText(getString(R.string.view_gesture_setup));
        }
        // 修改手势密码
        else if (gestureFlg == REQUEST_CODE_MODIFY) {
            // 显示重置手势密码模式
            gestureView.setState(102);
            // 设置 title
            titleStr = getString(R.string.activity_gesture_modify_title);
            // 设置页面 tip
            textViewTip.setText(getString(R.string.view_gesture_verify));
        }
        // The title bar's back button goes through onBackPressed so the caller receives
        // RESULT_CANCELED.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        }, titleStr);
    }

    @Override
    protected void initEvent() {

    }

    /*gesturelocklistener*/
    @Override
    public void gestureVerify(List<GopayGestureView.GestureBean> gestureList) {
        // 修改手势，需要先校验输入原手势密码
        // 手势密码
        String gesturePWD = "";
        // Uses the same encoding as setupGesture, joining point strings in drawing order, so the
        // old pattern is sent in the same form a new one is saved in.
        for (GopayGestureView.GestureBean gesture : gestureList) {
            gesturePWD += gesture.toString();
        }
        verifyOriginal(gesturePWD);
    }

    @Override
    public void gestureResultListener(int mode,
                                      List<GopayGestureView.GestureBean> gestureList, boolean gestureResult) {
        // 创建或者重置手势密码
        if (gestureResult) {
            String gesturePWD = "";
            for (GopayGestureView.GestureBean gesture : gestureList) {
                gesturePWD += gesture.toString();
            }
            setupGesture(gesturePWD);
        }
    }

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

    private void getIntentData() {
        if (getIntent() == null) return;
        // A missing extra yields -1, which matches neither mode.
        gestureFlg = getIntent().getIntExtra("gestureFlg", -1);
    }

    /**
     * 重写返回
     */
    public void onBackPressed() {
        // 隐藏软键盘
        super.hideInputMethod();
        // Set before super.onBackPressed finishes the activity so the caller sees a cancel.
        setResult(RESULT_CANCELED);
        // 退出本页面
        super.onBackPressed();
    }

    /**
     * 请求验证原手势密码
     *
     * @param gestureCode 手势密码
     */
    private void verifyOriginal(String gestureCode) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        GestureNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), GestureNetOperate.class)
                .setCookie(cookieStore).create();
        if (operate == null) return;
        // 显示加载框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // 校验原手势密码
        operate.verifyGesture(PasswordUtil.encryptByRSA(gestureCode), NetworkUtil.getIMEIOrUuid(this),
                new NCallback<String>(this, String.class) {
                    public void onSuccess(int statusCode, List<Header> headers, String result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Only the exact body "OK" passes. Any other body, including null, and any
                        // request failure make the view show a failed check.
                        if ("OK".equals(result)) {
                            gestureView.verifyPassed();
                        } else {
                            gestureView.verifyFailed();
                        }
                    }

                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String content,
                                          Throwable error) {
                        LogUtil.e(GestureSetupActivity.class.getSimpleName(), content);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        gestureView.verifyFailed();
                    }
                });
    }

    /**
     * 创建/重置手势密码
     *
     * @param gestureCode 手势密码
     */
    private void setupGesture(String gestureCode) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        GestureNetOperate operate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), GestureNetOperate.class)
                .setCookie(cookieStore).create();
        if (operate == null) return;
        // 显示加载框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // 创建手势密码
        operate.setupGesture(NetworkUtil.getIMEIOrUuid(this), PasswordUtil.encryptByRSA(gestureCode),
                new NCallback<String>(this, String.class) {
                    public void onSuccess(int statusCode, List<Header> headers, String reslut) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // On "OK", the toast text depends on the mode, both the account and the
                        // phone are added to the gesture history, and RESULT_OK is set before the
                        // screen closes. Any other body keeps the screen open with an error toast.
                        if ("OK".equals(reslut)) {
                            // 创建手势密码
                            if (gestureFlg == REQUEST_CODE_SETUP) {
                                Toast.makeText(GestureSetupActivity.this,
                                        getString(R.string.activity_gesture_setup_success), Toast.LENGTH_LONG).show();
                            }
                            // 重置手势密码
                            else if (gestureFlg == REQUEST_CODE_MODIFY) {
                                Toast.makeText(GestureSetupActivity.this,
                                        getString(R.string.activity_gesture_modify_success), Toast.LENGTH_LONG).show();
                            }
                            // 记录用户登录名历史记录
                            GestureUtil.addToHistory(LoginModel.getLoginAccount());
                            GestureUtil.addToHistory(LoginModel.getLoginPhone());
                            // 创建成功回调
                            setResult(RESULT_OK);
                            finish();
                        }
                        // 失败
                        else {
                            // toast tip
                            Toast.makeText(GestureSetupActivity.this,
                                    getString(R.string.activity_gesture_modify_err), Toast.LENGTH_LONG).show();
                        }
                    }

                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String content,
                                          Throwable error) {
                        // Server text is shown only for error codes from -9 to 9 with non-empty
                        // content: code 3 with a message shows it, while code 500 is only logged.
                        // The screen stays open either way.
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(content)) {
                            Toast.makeText(GestureSetupActivity.this, content, Toast.LENGTH_LONG)
                                    .show();
                        }
                        LogUtil.e(GestureSetupActivity.class.getSimpleName(), content);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }
}

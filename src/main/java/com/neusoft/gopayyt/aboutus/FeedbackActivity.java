/*
 * Collects free-text feedback and an optional contact string, checks the text, and posts it along
 * with a device and app-version summary to one of two endpoints. Which endpoint is used depends on
 * whether the user is logged in. Layout setup runs first, then action bar and timer setup, then
 * listeners. Submit goes through checkVerify, then submitFeedback, then one of the two submit
 * methods. A successful "OK" reply shows a centered dialog; a timer task fires after
 * FEEDBACK_DIALOG_TIMEOUT and posts to dialogHandler on the main thread, which dismisses the
 * dialog and leaves the screen.
 */
package com.neusoft.gopayyt.aboutus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.aboutus.data.FeebackRequestData;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 意见反馈Activity<br>
 */
public class FeedbackActivity extends SiActivity {

    private static final int FEEDBACK_LENGTH = 400;// 意见反馈最大长度
    private static final int FEEDBACK_DIALOG_TIMEOUT = 2 * 1000;// 提交成功后，提示框显示时间，单位为毫秒

    private EditText editTextContent;
    private EditText editTextContacts;
    private Button buttonSubmit;
    private FeebackRequestData feebackRequestData;
    /**
     * Created once in initView and shared by both submit paths; each path shows it only if it is
     * not already showing, and hides it in both callbacks.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Receives the timer's message on the thread that created it, because the Timer thread must
     * not touch the dialog directly.
     */
    private Handler dialogHandler;

    /** 计时器 */
    private Timer timer;
    /** 提交后alert窗口计时器TASK */
    private TimerTask timerTask;
    /**
     * Built lazily by the first showSuccessDialog call and reused afterwards; the handler treats
     * null as "no success dialog yet" and then does nothing.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
        initData();
        initEvent();
    }


    @Override
    protected void initView() {
        editTextContent = (EditText) findViewById(R.id.editTextContent);
        editTextContacts = (EditText) findViewById(R.id.editTextContacts);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /*
	 * 初始化数据
	 */
    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(
                getSupportActionBar()
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackActivity.this.onBackPressed();
                    }
                }
                , getResources().getString(R.string.activity_feedback_title));

        // One Timer per activity instance; a java.util.TimerTask cannot be
        // scheduled twice, so showSuccessDialog replaces the task each time.
        timer = new Timer();

        // Placeholder task that is never scheduled; showSuccessDialog cancels it and installs a
        // fresh one before calling timer.schedule.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                dialogHandler.sendMessage(message);
            }
        };
    }

    /*
	 * 初始化事件
	 */
    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {

        // When the timer message arrives, the success dialog is closed and onBackPressed hides the
        // keyboard and leaves the activity; cancelling the Timer first stops its background
        // thread.
        dialogHandler = new Handler() {
            public void handleMessage(Message message) {

                if (dialog != null) {
                    timer.cancel();
                    dialog.dismiss();
                    onBackPressed();
                }
            }
        };

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validation passes; checkVerify has already shown a toast
                // when it returns false.
                if (checkVerify()) {
                    submitFeedback();
                }
            }
        });

        buttonSubmit.requestFocus();
    }

    @Override
    public void onBackPressed() {
        hideInputMethod();
        super.onBackPressed();
    }

    /**
     * 校验方法
     *
     * @return
     */
    protected boolean checkVerify() {

        // Stays true unless one of the two content checks fails; the contact field is read but no
        // check depends on it, so an empty contact is allowed.
        boolean verify = true;

        String content = editTextContent.getText().toString().trim();
        String contacts = editTextContacts.getText().toString().trim();
        boolean hasContent = StrUtil.isNotEmpty(content);
        boolean hasContacts = StrUtil.isNotEmpty(contacts);

        // The length comes from StrUtil.strLength rather than String.length, and that value is
        // what gets compared with FEEDBACK_LENGTH.
        int length = StrUtil.strLength(content);

        if (!hasContent) {
            Toast.makeText(FeedbackActivity.this, this.getString(R.string.activity_feedback_err_content_empty), Toast.LENGTH_LONG).show();
            verify = false;

        } else if (length > FEEDBACK_LENGTH) {
            // The number shown is the excess halved and rounded up. For example, a length of 405
            // gives (405 - 400 + 1) / 2 = 3, and 406 also gives 3.
            Toast.makeText(
                    FeedbackActivity.this
                    , String.format(
                            this.getResources().getString(R.string.activity_feedback_err_length)
                            , String.valueOf((length - FEEDBACK_LENGTH + 1) / 2)
                    )
                    , Toast.LENGTH_LONG
            ).show();
            verify = false;
        }

        return verify;
    }

    /**
     * 提交意见反馈方法<br/>
     *
     */
    private void submitFeedback() {
        // A new request object is built on every submit, so the text sent is read from the fields
        // at the moment of the tap.
        feebackRequestData = new FeebackRequestData();
        // Long.parseLong throws NumberFormatException if the stored city id is not a decimal
        // number.
        feebackRequestData.setCityid(Long.parseLong(CityUtils.getCityId(this)));
        feebackRequestData.setPhone(editTextContacts.getText().toString().trim());
        feebackRequestData.setContent(editTextContent.getText().toString().trim());
        feebackRequestData.setVersion(collectDeviceInfo());
        // The logged-in path attaches the persisted cookies and posts to add.do; the other path
        // sends no cookies and posts to add.ch.
        if (LoginModel.hasLogin()) {
            submitFeedbackLogin();
        } else {
            submitFeedbackLogout();
        }
    }

    private void submitFeedbackLogin() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FeedbackInterface feedbackInterface = null;
        // The adapter is built from the app's base URL, and the cookie store is attached before
        // create().
        NRestAdapter<FeedbackInterface> nRestAdapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FeedbackInterface.class);
        feedbackInterface = nRestAdapter.setCookie(cookieStore).create();
        // If no interface could be created, the method returns before the loading dialog appears,
        // so nothing is shown or sent.
        if (feedbackInterface == null) {
            return;
        }
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        feedbackInterface.submitLogin(feebackRequestData, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int status, List<Header> headers, String data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The success dialog appears only when the body is exactly "OK"; any other body is
                // reported with the generic failure toast.
                if (data.equals("OK")) {
                    showSuccessDialog();
                } else {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.activity_feedback_failed), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int id, String error, Throwable exception) {
                // The server's error text is toasted only when id lies between -9 and 9 and the
                // text is non-empty; other failures are just logged.
                if (id > -10 && id < 10 && StrUtil.isNotEmpty(error)) {
                    Toast.makeText(FeedbackActivity.this, error, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(FeedbackActivity.class, error);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void submitFeedbackLogout() {
        FeedbackInterface feedbackInterface = null;
        NRestAdapter<FeedbackInterface> nRestAdapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FeedbackInterface.class);
        // Same flow as submitFeedbackLogin, but create() is called without a cookie store.
        feedbackInterface = nRestAdapter.create();
        if (feedbackInterface == null) {
            return;
        }
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        feedbackInterface.submitLogout(feebackRequestData, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int status, List<Header> headers, String data) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (data.equals("OK")) {
                    showSuccessDialog();
                } else {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.activity_feedback_failed), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int id, String error, Throwable exception) {
                if (id > -10 && id < 10 && StrUtil.isNotEmpty(error)) {
                    Toast.makeText(FeedbackActivity.this, error, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(FeedbackActivity.class, error);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Retrofit interface; each method posts the request object as the body and reports back
     * through the NCallback.
     */
    interface FeedbackInterface {

        @POST("/feeback/v1.1/add.do")
        void submitLogin(@Body FeebackRequestData data, NCallback<String> callback);

        @POST("/feeback/v1.1/add.ch")
        void submitLogout(@Body FeebackRequestData data, NCallback<String> callback);
    }

    /**
     * Builds the dialog on first use, then restarts the dismiss countdown. The old task must be
     * cancelled and replaced because a TimerTask that has already been scheduled cannot be
     * scheduled again.
     */
    private void showSuccessDialog() {
        if (null == dialog) {
            dialog = new Dialog(this, R.style.bottomup_dialog);
            dialog.setCanceledOnTouchOutside(false);
            final Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.alpha = 0.85f;
            wl.gravity = Gravity.CENTER;
            // The window gets a wrap-content, centered, 85% opaque layout.
            window.setAttributes(wl);
            dialog.setContentView(R.layout.view_dialog_reg_success);
        }

        timerTask.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                dialogHandler.sendEmptyMessage(0);
            }
        };
        // The dialog closes 2 seconds (2 * 1000 ms) after it is shown, through timerTask and then
        // dialogHandler.
        timer.schedule(timerTask, FEEDBACK_DIALOG_TIMEOUT);
        dialog.show();
    }

    /**
     * 计算屏幕宽度
     *
     * @return int
     */
    private int caculateScreenWidth() {
        // The width is taken as the right edge of the window's visible display frame.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int width = outRect.right;

        return width;
    }

    /**
     * @return 收集设备的信息
     */
    private String collectDeviceInfo() {
        // Produces a comma-separated string of model, SDK level, release, device, brand and CPU
        // architecture. When the package lookup succeeds, ",Build" is appended, followed by the
        // version code, a comma and the version name.
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MODEL).append(",");
        builder.append(Build.VERSION.SDK_INT).append(",");
        builder.append(Build.VERSION.RELEASE).append(",");// 版本号
        builder.append(Build.DEVICE).append(",");
        builder.append(Build.BRAND).append(",");
        builder.append(System.getProperty("os.arch"));

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            builder.append(",Build").append(pi.versionCode).append(",").append(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(FeedbackActivity.class.getName(), e.getMessage());
        }
        return builder.toString();
    }


    @Override
    protected void onDestroy() {
        // Cancelling here stops any pending dismiss task from reaching dialogHandler after the
        // activity is gone.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }

        super.onDestroy();
    }
}

/*
 * Confirms a loss report for the account id passed in the launching intent: the screen shows a
 * locally generated four-digit code, the user must type it back, and only then is the id sent to
 * the server. onCreate wires the views, reads the id, draws the first code and sets the click
 * listeners, then builds the main-thread handler. A successful reply opens a result dialog and
 * schedules a one-shot timer task whose message, three seconds later, closes the dialog and brings
 * HomeActivity to the front with CLEAR_TOP. The timer and its task are shared fields, cancelled in
 * onDestroy.
 */
package com.neusoft.gopayyt.siquery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * [挂失时账号验证]
 */
public class SiLossCheckActivity extends SiActivity {

    private TextView textViewVerify;
    private EditText editTextCode;
    /**
     * Current code shown in textViewVerify; replaced on each tap of that view and compared as an
     * exact string against the typed input.
     */
    private String code;//4 random
    private static final int CODE_LENGTH = 4;
    private Button buttonSubmit;
    /**
     * Account id from the "Aid" extra; an empty extra makes the activity finish, while a missing
     * intent leaves it null.
     */
    private String aid;
    private DrugLoadingDialog loadingDialog;
    /**
     * Built on the first success and reused afterwards; the handler acts only while this is
     * non-null.
     */
    private Dialog dialogResult;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created with no looper argument during onCreate, so it is bound to the main thread's looper.
     */
    private Handler dialogHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_loss_check);
        initView();
        // getIntentData may call finish, but onCreate still runs to its end, so views and
        // listeners are set up either way.
        initData();
        initEvent();
        // The handler is assigned last; the TimerTask that uses it is built only when showSuccess
        // schedules it.
        initHandler();
    }

    @Override
    protected void initView() {
        editTextCode = (EditText) findViewById(R.id.editTextCode);
        textViewVerify = (TextView) findViewById(R.id.textViewVerify);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        // This first Timer gets no task here; showSuccess cancels it and makes a new one.
        timer = new Timer();
    }

    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, this.getResources().getString(R.string.activity_si_loss_title));
    }

    @Override
    protected void initEvent() {
        // The first code is drawn before the listeners are set, so the code view is filled as soon
        // as the screen shows.
        generateCode();
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission happens only on a matching code; on a mismatch checkVerify has
                // already shown its toast.
                if (checkVerify()) {
	            	hideInputMethod();
                    submitLoss();
                }
            }
        });
        textViewVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateCode();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending task from posting to the handler after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
	private void initHandler() {
        dialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread, so dismissing the dialog and starting the next screen
                // here is allowed.
                if (dialogResult != null) {
                    timer.cancel();
                    dialogResult.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(SiLossCheckActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SiLossCheckActivity.this.startActivity(intent);
                }
            }
        };
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        this.aid = intent.getStringExtra("Aid");
        // With an empty id there is nothing to report, so the screen closes.
        if (StrUtil.isEmpty(aid)) {
            SiLossCheckActivity.this.finish();
        }
    }

    private void generateCode() {
        // Math.random() * 9999 lies in [0, 9999), cast to 0..9998, plus 10000 gives 10000..19998,
        // and dropping the leading 1 leaves "0000".."9998"; e.g. 0.0421 gives 420, then 10420,
        // then "0420".
        code = String.valueOf((int) (Math.random() * 9999.0D) + 10000).substring(1);
        if (textViewVerify != null) {
            textViewVerify.setText(code);
        }
    }

    protected boolean checkVerify() {
        boolean flag = true;
        String verifyInput = editTextCode.getText().toString().trim();
        boolean accountResult = StrUtil.isNotEmpty(verifyInput);
        // The input must pass the StrUtil check against CODE_LENGTH and equal code as a string, so
        // "420" never matches "0420".
        boolean verifyResult = StrUtil.isExtraLenghNum(verifyInput, CODE_LENGTH) && verifyInput.equals(code);
        // Empty input gets the missing-code toast; only non-empty input can reach the mismatch
        // toast, so at most one toast shows.
        if (!accountResult) {
            Toast.makeText(this, getString(R.string.error_account_no_verify), Toast.LENGTH_LONG).show();
        } else if (!verifyResult) {
            Toast.makeText(this, getString(R.string.error_account_error_verify), Toast.LENGTH_LONG).show();
        }
        if (!accountResult || !verifyResult) {
            flag =  false;
        }
        return flag;
    }

    private void submitLoss() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // A new adapter and persistent cookie store are built for each submit, so the request
        // carries the stored cookies.
        FetchSiResult siResult = new NRestAdapter<FetchSiResult>(this, HttpHelper.loadBaseHttpUrl(this), FetchSiResult.class)
                .setCookie(cookieStore)
                .create();
        // A null service ends the submit with no toast or log.
        if (siResult == null) {
            return;
        }
        siResult.submitLoss(aid, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String body) {
                // Hidden only if currently showing, the same check the failure path uses.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                showSuccess();
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable t) {
            	// Only error codes from -9 to 9 with a non-empty message reach the user; e.g. code
            	// 3 with text shows a toast, code 10 is only logged.
            	if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
            		Toast.makeText(SiLossCheckActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            	}
            	LogUtil.e(SiLossCheckActivity.class.getSimpleName(), errorMessage);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

	private void showSuccess() {
		// Built once and kept in the field, so a later success reuses it and only reschedules the
		// timer.
		if (dialogResult == null) {
			dialogResult = new Dialog(this, R.style.bottomup_dialog);
			dialogResult.setCanceledOnTouchOutside(false);
			Window window = dialogResult.getWindow();
			WindowManager.LayoutParams lay = new WindowManager.LayoutParams();
			lay.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The window is 85% opaque, centred and sized to its content; touches outside it do
			// not close it.
			lay.alpha = 0.85f;
			lay.gravity = Gravity.CENTER;
			window.setAttributes(lay);
			dialogResult.setContentView(R.layout.view_dialog_loss_success);
		}
		// The TimerTask fires once, 3000 ms later, on the timer's background thread and only posts
		// a message; the screen change happens on the main thread in dialogHandler. A TimerTask
		// instance can be scheduled only once, so each successful submit uses a fresh timer and
		// task.
		timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 0;
				dialogHandler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, 3000);
		dialogResult.show();
	}
}

/*
 * Lets the user change their account name. onCreate wires the views, the toolbar with its back
 * arrow, the submit button and a soft keyboard that opens after 300 ms. Submit first checks that
 * the trimmed name is non-empty, then calls changeName with cookies from PersistentCookieStore
 * while a loading dialog is shown. A case-insensitive "OK" reply stores the name in LoginModel,
 * sets RESULT_OK and finishes; back navigation always returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.CzauthNameUpdateRequest;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class ModNameActivity extends SiActivity {


    private EditText newNameET;

    private Button buttonSubmit;

    /**
     * Created once in initView; showLoading and hideLoading check isShow, so repeated calls
     * neither stack nor fail.
     */
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_name);
        // initView must run first because initData and initEvent use the fields it fills.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        newNameET = (EditText) findViewById(R.id.newNameET);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        SiToolBar.getTitleAndBackToolBar(toolbar,new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        },getResources().getString(R.string.activity_mod_name_title));
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden whether or not the name passes the check.
                hideInputMethod();
                if(checkNull()){
                    submitData();
                }
            }
        });


        // 延迟弹出软键盘
        Timer timer = new Timer();
        // The task runs on the Timer's background thread 300 ms later; toggleSoftInput flips the
        // keyboard's current state rather than forcing it open.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the toolbar arrow come here, so the caller sees
        // RESULT_CANCELED either way.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Returns true only for a non-empty trimmed name; for example "   " trims to "", shows the
     * hint toast and returns false.
     */
    protected boolean checkNull(){
        String name = newNameET.getText().toString().trim();

        //名字为空
        if (StrUtil.isEmpty(name)) {
            Toast
                    .makeText(ModNameActivity.this,
                            getResources().getString(R.string.activity_register_name_hint),
                            Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void submitData(){
        // Read and trimmed again the same way as in checkNull; it is final so the callback can
        // save it.
        final String name = newNameET.getText().toString().trim();
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter<AccountUnify>(this, HttpHelper.loadBaseHttpUrl(this), AccountUnify.class);
        AccountUnify accountUnify = (AccountUnify) nRestAdapter.setCookie(cookieStore).create();
        // If the service cannot be created the method returns silently, before any loading dialog
        // is shown.
        if (accountUnify == null) {
            return;
        }
        CzauthNameUpdateRequest czauthNameUpdateRequest = new CzauthNameUpdateRequest();
        czauthNameUpdateRequest.setName(name);
        // Each callback below hides this dialog.
        showLoading(null);
        accountUnify.changeName(czauthNameUpdateRequest, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int httpStatus, List<Header> headers, String response) {
                hideLoading();
                // Only a case-insensitive "OK" body counts as success; any other body shows the
                // failure toast and leaves the screen open.
                if ("OK".equalsIgnoreCase(response)) {
                    //修改成功则保存名字
                    Toast.makeText(ModNameActivity.this, getResources().getString(R.string.activity_mod_name_success), Toast.LENGTH_LONG).show();
                    // The name is saved locally only after the server confirms the change.
                    LoginModel.Instance(ModNameActivity.this).saveLoginName(name);
                    setResult(RESULT_OK);
                    ModNameActivity.this.finish();
                } else {
                    //修改失败
                    Toast.makeText(ModNameActivity.this, getResources().getString(R.string.activity_mod_name_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int httpStatus, List<Header> headers, int eCode, String message, Throwable throwable) {
                // The server's message is shown only when eCode is between -9 and 9 and the
                // message is non-empty; otherwise it is only logged.
                if (eCode > -10 && eCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(ModNameActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ModNameActivity.class, message);
                hideLoading();
            }
        });
    }

    public void showLoading(String str) {
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(str);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    @Override
    public void finish() {
        super.hideInputMethod();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

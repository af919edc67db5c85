/*
 * Resets a forgotten account password by checking identity and then confirming with an SMS code.
 * The user fills in name, ID number and the new password twice. Tapping the verify text runs
 * checkNull, then getPhone asks the server for the mobile number tied to that name and ID. A
 * successful reply opens the SMS dialog in showGridSms. Its send button calls sendSMS, which
 * starts a 60-second countdown that a Timer feeds to the main-thread Handler. Typing the sixth
 * code digit dismisses the dialog and calls submitFindPwd, and a success dialog sends the user to
 * login.
 */
package com.neusoft.gopayyt.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.CzauthMobileByIdNumberBody;
import com.neusoft.gopayyt.account.data.CzauthMobileByIdNumberResponse;
import com.neusoft.gopayyt.account.data.CzauthSendByIdNumber;
import com.neusoft.gopayyt.account.data.PasswordData;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopayyt.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopayyt.base.utils.IdcardUtils;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;
import com.neusoft.gopayyt.insurance.data.CzauthPasswordRestByFaceRequest;
import com.neusoft.gopayyt.insurance.data.PhotoCompareRequest;
import com.neusoft.gopayyt.insurance.data.PhotoCompareResponse;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * @title ：忘记密码
 **/
public class FindPwdActivity extends SiActivity{
    /**
     * Form inputs bound in initView; checkNull and the submit path read them directly when needed.
     */
    private EditText editTextName;
    private EditText editTextIDCard;
    private EditText editTextPwd;
    private EditText editTextPwdConfirm;
    private TextView textViewPhoneVerify;

    /**
     * Built once on the first showGridSms call and reused on later calls; only its content view is
     * rebuilt each time.
     */
    private Dialog dialogPhoneSms;
    /**
     * Comes from the SMS dialog layout, so it stays null until showGridSms first runs; every path
     * that touches it checks for null first.
     */
    private Button buttonSend;
    /**
     * A new Timer is created for each accepted SMS send. It is cancelled when the count reaches
     * zero, when the dialog is dismissed, and in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Start value of the resend countdown in seconds. Each task copies it, so every send restarts
     * the count at 60.
     */
    private int allTime = 60;
    /**
     * Created in initEvent on the main thread, so it receives countdown ticks posted from the
     * Timer's background thread and can update buttonSend on the UI thread.
     */
    private Handler handler;
    /**
     * Shared by showLoading and hideLoading and by the network callbacks; created in initView,
     * before any request can start.
     */
    private DrugLoadingDialog loadingDialog;
    private String token;



    /**
     * initView must run before initEvent, because initEvent attaches listeners to the views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextName = (EditText)findViewById(R.id.editTextName);
        editTextIDCard = (EditText)findViewById(R.id.editTextIDCard);
        editTextPwd = (EditText)findViewById(R.id.editTextPwd);
        editTextPwdConfirm = (EditText)findViewById(R.id.editTextPwdConfirm);
        textViewPhoneVerify = (TextView)findViewById(R.id.textViewPhoneVerify);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

    }

    @Override
    protected void initData() {
        // The toolbar back arrow calls the overridden finish, so the keyboard is hidden before the
        // screen closes.
        SiToolBar.getTitleAndBackToolBar((Toolbar)findViewById(R.id.toolbar), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, getResources().getString(R.string.activity_findpwd_title));
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        // Each message's what field holds the seconds left, sent by the TimerTask in sendSMS.
        handler = new Handler(){
            String countMsg = "重新发送({0})";



            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(buttonSend != null){
                    // For example, what = 42 shows "重新发送(42)". The zero tick first shows "(0)" and
                    // is then overwritten just below.
                    buttonSend.setText(MessageFormat.format(countMsg,msg.what));
                    // At zero the countdown ends: the timer stops and the button gets its send
                    // label, click state and normal colour back.
                    if(msg.what==0){
                        timer.cancel();
                        buttonSend.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
                        buttonSend.setClickable(true);
                        buttonSend.setTextColor(getResources().getColor(R.color.gray_orginal));
                    }
                }
            }
        };
        //获取验证码
        textViewPhoneVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkNull validates the new password as well, so the password is already checked
                // by the time the SMS code is entered and submitted.
                if(checkNull()){
                    String name = editTextName.getText().toString().trim();
                    // Uppercased the same way checkNull does, so the value sent is the one that
                    // was validated.
                    String idCard = editTextIDCard.getText().toString().toUpperCase().trim();
                    getPhone(name,idCard);

                }


            }
        });

        // Toggles the soft keyboard 300 ms after setup. The work runs on the one-off Timer's
        // thread, not the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);




    }


    /**
     * 验证身份信息并获取手机号
     */
    private void getPhone(String name,String idCard){
        // If create returns null the method returns before showLoading, so no spinner is left on
        // screen.
        NRestAdapter<AccountUnify> adapter = new NRestAdapter<>(FindPwdActivity.this, HttpHelper.loadBaseHttpUrl(this), AccountUnify.class);
        AccountUnify find = adapter.create();
        if(find == null)
            return ;

        CzauthMobileByIdNumberBody body = new CzauthMobileByIdNumberBody();
        body.setIdNumber(idCard);
        body.setName(name);
        showLoading(null);
        // The reply carries the masked mobile number plus the name and ID that the dialog later
        // uses for sending and submitting.
        find.smsGetPhone(body, new NCallback<CzauthMobileByIdNumberResponse>(this, CzauthMobileByIdNumberResponse.class){

            @Override
            public void onSuccess(int statusCode, List<Header> headers, CzauthMobileByIdNumberResponse czauthMobileByIdNumberResponse) {
                hideLoading();
                // A null body hides the spinner and does nothing more, so no dialog appears.
                if(czauthMobileByIdNumberResponse != null){
                    showGridSms(czauthMobileByIdNumberResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable failure) {
                // Only error codes -9 through 9 with non-empty content show the server text to the
                // user. For example, code 3 shows a toast, while code 10 or -10 is only logged.
                if(errorCode > -10 && errorCode < 10){
                    if(StrUtil.isNotEmpty(content)){
                        Toast.makeText(FindPwdActivity.this, content, Toast.LENGTH_LONG).show();
                    }
                }
                hideLoading();
                LogUtil.e(FindPwdActivity.class, content);
            }
        });

    }

    /**
     * 发送短信
     */
    private void sendSMS(String name,String idCard){
        // The button is disabled and greyed as soon as sending starts, so a second tap cannot fire
        // another request while this one is in flight.
        if(buttonSend != null){
            buttonSend.setText("短信发送中");
            buttonSend.setClickable(false);
            buttonSend.setTextColor(getResources().getColor(R.color.gray));
        }
        NRestAdapter<AccountUnify> adapter = new NRestAdapter<>(FindPwdActivity.this, HttpHelper.loadBaseHttpUrl(this), AccountUnify.class);
        AccountUnify find = adapter.create();
        // If no service is available, click state and colour are restored so the user can retry.
        if(find == null) {
            if(buttonSend != null){
                buttonSend.setClickable(true);
                buttonSend.setTextColor(getResources().getColor(R.color.gray_orginal));
            }
            return ;
        }

        CzauthSendByIdNumber czauthSendByIdNumber = new CzauthSendByIdNumber();
        czauthSendByIdNumber.setName(name);
        czauthSendByIdNumber.setIdNumber(idCard);
        showLoading("正在发送短信");
        find.smsByIdcard(czauthSendByIdNumber, new NCallback<String>(this, String.class){

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String ok) {
                hideLoading();
                // Only a body equal to "OK", ignoring case, counts as sent. Any other body
                // re-enables the button and shows a not-available toast.
                if("OK".equalsIgnoreCase(ok)){
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        // Counter for this task. Trace: the first run sends what = 60 and leaves s
                        // = 59. The 61st run sends what = 0 and leaves s = -1, so the task cancels
                        // itself. That makes 61 ticks, one per second.
                        int s = allTime;
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = s--;
                            handler.sendMessage(msg);
                            if(s < 0){
                                this.cancel();
                            }
                        }
                    };
                    // A zero initial delay shows the first count at once; later ticks follow every
                    // 1000 ms.
                    timer.schedule(timerTask,0,1000);

                }else{
                    // A reply that is not "OK" leaves no countdown running, so the button is
                    // released here.
                    if(buttonSend != null){
                        buttonSend.setClickable(true);
                        buttonSend.setTextColor(getResources().getColor(R.color.gray_orginal));
                    }
                    Toast.makeText(FindPwdActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable failure) {
                // On a network or server failure the button is released before the spinner is
                // hidden and the message is shown, following the same -9 to 9 rule as getPhone.
                if(buttonSend != null){
                    buttonSend.setClickable(true);
                    buttonSend.setTextColor(getResources().getColor(R.color.gray_orginal));
                }
                hideLoading();
                if(errorCode > -10 && errorCode < 10){
                    if(StrUtil.isNotEmpty(content)){
                        Toast.makeText(FindPwdActivity.this, content, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(FindPwdActivity.class, content);
            }
        });
    }

    /**
     * 短信验证弹窗
     */
    private void showGridSms(final CzauthMobileByIdNumberResponse response){

        // Window settings are applied only on first creation. For example, a 1080-pixel-wide
        // screen gives a dialog width of (int)(1080 * 0.8) = 864.
        if(dialogPhoneSms == null){
            dialogPhoneSms = new Dialog(this, R.style.no_title_dialog_bg);
            dialogPhoneSms.setCanceledOnTouchOutside(false);//触摸屏幕不关闭
            //计算屏幕宽 高
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            Window dialogWindow = dialogPhoneSms.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int)( dm.widthPixels * 0.8); // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
            lp.alpha = 1.0f; // 透明度
            lp.gravity = Gravity.CENTER;// 对话框位置
            dialogWindow.setAttributes(lp);
        }

        // The layout is re-inflated on every call, so the views below and their listeners are
        // rebound with the latest response.
        dialogPhoneSms.setContentView(R.layout.view_dialog_insu_gridsms);

        TextView textViewPhone = (TextView) dialogPhoneSms.findViewById(R.id.textViewPhone);
        // The hint string and the server's mobile number are joined so the user sees which phone
        // receives the code.
        textViewPhone.setText(getString(R.string.insurance_phone_hint)+ response.getMobilenumber());

        // Replaces the field with this inflation's button, so the countdown Handler updates the
        // button that is visible now.
        buttonSend = (Button) dialogPhoneSms.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends with the name and ID from the server response, not the values in the form.
                sendSMS(response.getName(),response.getIdNumber());
            }
        });

        final GridPasswordView gridSmsView = (GridPasswordView) dialogPhoneSms.findViewById(R.id.gridSmsView);
        // The code digits stay visible, and the grid asks for numeric input.
        gridSmsView.setPasswordVisibility(true);
        gridSmsView.setPasswordType(PasswordType.NUMBER);
        gridSmsView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Submits as soon as six digits are present. Dismissing first fires the dismiss
                // listener, which clears the grid and stops the countdown before the request goes
                // out.
                if(psw.length() == 6){
                    hideInputMethod();
                    //提交忘记密码
                    dialogPhoneSms.dismiss();
                    // The new password is read from the form at submit time.
                    String pwd = editTextPwd.getText().toString().trim();

                    submitFindPwd(response.getName(),response.getIdNumber(), psw, pwd);

                }
            }
            @Override
            public void onInputFinish(String psw) {

            }

        });

        // Closing by hand also runs the dismiss listener, which resets the grid, the timer and the
        // send button.
        ImageView imageView = (ImageView) dialogPhoneSms.findViewById(R.id.imageViewClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputMethod();
                dialogPhoneSms.dismiss();
            }
        });

        // Every dismissal clears the code, so reopening starts empty. It stops any running
        // countdown, makes the send button clickable again, and hides the keyboard after a 200 ms
        // delay.
        dialogPhoneSms.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                gridSmsView.clearPassword();
                if(timer != null){
                    timer.cancel();
                }
                buttonSend.setClickable(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideInputMethod();
                    }
                }, 200);
            }
        });

        // Shown whether the dialog is new or reused.
        dialogPhoneSms.show();
    }


    /**
     * 更新实名认证--获取人脸识别token
     */
    private void getFaceDetectToken(final String name,final String idNumber,final String newPwd){
        NRestAdapter<InsuranceNetOperate> adapter = new NRestAdapter<>(FindPwdActivity.this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class);
        InsuranceNetOperate net = adapter.create();
        if(net == null)
            return ;

        if(loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);

        }
        PhotoCompareRequest request = new PhotoCompareRequest();
        request.setApiType("live");
        request.setIdType("1");//证件类型,1-身份证
        request.setIdNumber(idNumber);
        request.setName(name);
        request.setBusinessType("GGFW_RLSB_003");
        request.setClientType("GGFW_JRXT_002");

        net.getFaceTokenLogout(request, new NCallback<PhotoCompareResponse>(FindPwdActivity.this, PhotoCompareResponse.class){

            @Override
            public void onSuccess(int i, List<Header> list, PhotoCompareResponse photoCompareResponse) {
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                if(photoCompareResponse != null){
                        token = photoCompareResponse.getToken();
                        srartFaceSDK(photoCompareResponse,name,idNumber,newPwd);
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int errorCode, String message, Throwable throwable) {
                Toast.makeText(FindPwdActivity.this, getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                LogUtil.e(FindPwdActivity.class.getSimpleName(), message);
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        });

    }

    private void srartFaceSDK(PhotoCompareResponse token,final String name,final String idNumber,final String newPwd){
   }

    /**
     * 匹配数据
     * @param requestId
     */
    private void submitPwdByFace(String requestId,String name,String idNumber,String newPwd){
        NRestAdapter<AccountUnify> adapter = new NRestAdapter<>(FindPwdActivity.this, HttpHelper.loadBaseHttpUrl(this), AccountUnify.class);
        AccountUnify account = adapter.create();
        if(account == null)
            return ;

        CzauthPasswordRestByFaceRequest request = new CzauthPasswordRestByFaceRequest();
        request.setName(name);
        request.setIdNumber(idNumber);
        request.setNewPassword(PasswordUtil.encryptByRSA(newPwd));
        request.setRequestId(requestId);
        showLoading("正在操作");
        account.findPwdByFace(request, new NCallback<String>(this, String.class){
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String ok) {
                hideLoading();
                if("OK".equalsIgnoreCase(ok)){
                    showSuccessDialog();
                }else{
                    Toast.makeText(FindPwdActivity.this, getResources().getString(R.string.activity_findpwd_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable failure) {
                if(errorCode > -10 && errorCode < 10){
                    if(StrUtil.isNotEmpty(content)){
                        Toast.makeText(FindPwdActivity.this, content, Toast.LENGTH_LONG).show();
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * 提交忘记密码
     * @param name 姓名
     * @param idCard 身份证号
     * @param verify 短信验证码
     * @param newPwd 新密码
     */
    private void submitFindPwd(String name,String idCard,String verify,String newPwd){


            // Calls for a service from the same adapter as the other requests and returns quietly
            // if none is available.
            NRestAdapter<AccountUnify> adapter = new NRestAdapter<>(FindPwdActivity.this, HttpHelper.loadBaseHttpUrl(this), AccountUnify.class);
            AccountUnify account = adapter.create();
            if(account == null)
                return ;

            PasswordData data = new PasswordData();
            // The new password leaves the device only after RSA encryption by PasswordUtil; the
            // name goes in plain text.
            data.setNewPassword(PasswordUtil.encryptByRSA(newPwd));
            data.setName(name);
            showLoading("正在操作");
            // The ID number and SMS code are passed as separate arguments alongside the password
            // body.
            account.findPwd(idCard, verify, data, new NCallback<String>(this, String.class){

                @Override
                public void onSuccess(int statusCode, List<Header> headers, String ok) {
                    hideLoading();
                    // Only "OK", ignoring case, counts as success. Any other body shows the
                    // generic failure toast and leaves the user on this screen.
                    if("OK".equalsIgnoreCase(ok)){
                        showSuccessDialog();

                    }else{
                        Toast.makeText(FindPwdActivity.this, getResources().getString(R.string.activity_findpwd_fail), Toast.LENGTH_LONG).show();
                    }


                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable failure) {
                    hideLoading();
                    // Server text is shown only for error codes -9 through 9; other failures just
                    // hide the spinner.
                    if(errorCode > -10 && errorCode < 10){
                        if(StrUtil.isNotEmpty(content)){
                            Toast.makeText(FindPwdActivity.this, content, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    }

    /**
     * 成功弹窗
     */
    private void showSuccessDialog(){
        // The dialog cannot be cancelled, so its positive button is the only way out. That button
        // opens the unified login and closes this screen.
        new MaterialDialog.Builder(this)
                .title(R.string.activity_findpwd_success_title)
                .content(R.string.activity_findpwd_success)
                .positiveText(R.string.activity_findpwd_jump)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        LoginManager.startUnionLogin(FindPwdActivity.this);
                        FindPwdActivity.this.finish();
                    }
                })
                .cancelable(false).show();
    }

    /**
     * 验证不为空
     * @return
     */
    private boolean checkNull(){
        // The checks run in order and stop at the first failure, which shows its own toast: name
        // empty, ID empty, ID invalid, password empty, confirmation empty, mismatch, rule check.
        String name = editTextName.getText().toString().trim();
        if(StrUtil.isEmpty(name)){
            Toast.makeText(FindPwdActivity.this, getString(R.string.activity_register_name_hint), Toast.LENGTH_LONG).show();
            return false;
        }
        // Uppercased before IdcardUtils.validateCard, the same way the click handler prepares the
        // value it sends.
        String idCard = editTextIDCard.getText().toString().toUpperCase().trim();
        if(StrUtil.isEmpty(idCard)){
            Toast.makeText(FindPwdActivity.this, getString(R.string.insurance_addmod_idcard_hint0), Toast.LENGTH_LONG).show();
            return false;
        }else if(!IdcardUtils.validateCard(idCard)){
            Toast.makeText(FindPwdActivity.this, getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
            return false;
        }
        String pwd = editTextPwd.getText().toString().trim();
        String pwdCnfirm = editTextPwdConfirm.getText().toString().trim();
        // Both password fields are trimmed before the emptiness and equality checks, so leading or
        // trailing spaces are ignored.
        if(!StrUtil.isNotEmpty(pwd)){
            Toast.makeText(FindPwdActivity.this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }else if(!StrUtil.isNotEmpty(pwdCnfirm)){
            Toast.makeText(FindPwdActivity.this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
            return false;
        }else if(!pwd.equals(pwdCnfirm)){
            Toast.makeText(FindPwdActivity.this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
            return false;
        }else if(!PasswordUtil.isPasswordSafe(pwd)){
            Toast.makeText(FindPwdActivity.this, getString(R.string.error_account_rule_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Does nothing if the spinner is already up, so overlapping requests never stack dialogs. A
     * null message means the dialog's own default text.
     */
    public void showLoading(String message) {
        if(loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(message);
        }
    }

    /**
     * Safe to call more than once; it only hides a spinner that is showing.
     */
    public void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShow()){
            loadingDialog.hideLoading();
        }
    }

    /**
     * Hides the keyboard before the activity closes, for both the toolbar back path and the
     * post-success path.
     */
    @Override
    public void finish() {
        super.hideInputMethod();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no more ticks reach the handler after the activity is destroyed.
        // Both the timer and the task are cancelled and cleared.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerTask !=null){
            timerTask.cancel();
            timerTask = null;
        }

        super.onDestroy();
    }
}

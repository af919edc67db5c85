/*
 * Screen that turns on password-free payment for an electronic wallet after an SMS check. It reads
 * the person info and an optional wallet status from the launching intent, and fetches the status
 * from the server when none was passed, then shows the account and mobile. Sending an SMS stores
 * the returned message number and starts a one-second countdown; a Timer thread posts each tick to
 * a main-thread Handler, which restores the button at zero. Submitting sends the mobile, person
 * id, message number and typed code, and on success hands the person info and response back with
 * RESULT_OK. Each of the three requests builds its own cookie-backed adapter and shares one
 * loading dialog.
 */
package com.neusoft.gopayyt.ebag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.neusoft.gopayyt.ebag.data.EBagNppRequest;
import com.neusoft.gopayyt.ebag.data.EBagNppResponse;
import com.neusoft.gopayyt.ebag.data.EBagOpenRequest;
import com.neusoft.gopayyt.ebag.data.EBagOpenResponse;
import com.neusoft.gopayyt.ebag.data.EBagStatus;
import com.neusoft.gopayyt.ebag.net.EBagNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 *无密码支付界面
 */
public class EBagNppActivity extends SiActivity {
    private RelativeLayout layoutMain;
    private RelativeLayout layoutTitle;
    private TextView textViewName;
    private TextView textViewBag;
    private TextView textViewPhone;
    private EditText editTextUms;//短信验证码
    private Button buttonSms;
    private TextView textViewRuleStr;
    private Button buttonNoPassPay;

    private DrugLoadingDialog loadingDialog;

    /**
     * Filled from the intent or by getEBagStatus; sendSms and openNpp do nothing while it is null.
     */
    private EBagStatus eBagStatus; //电子钱包信息

    /**
     * Set only by a successful sendSms and sent back by openNpp, so submitting before any SMS
     * succeeds sends it as null.
     */
    private String umsMsgNo;//短信消息编号

    /**
     * Countdown length in ticks; at one tick per second it gives a 60-second wait before the SMS
     * button is usable again.
     */
    private int allTime = 60;

    /**
     * Created anew on each successful SMS send and cancelled in onDestroy and by the handler when
     * the count reaches 0.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created in onCreate on the main thread, so its handleMessage runs on the UI thread even
     * though the TimerTask sends from the timer thread.
     */
    private Handler handler;

    private PersonInfoEntity personInfo = null;//医保信息

    /**
     * 方法的功能概述.<nppactivity的生命周期-create方法>
     *
     * @param savedInstanceState
     *            保存的实例参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebag_npp);
        initView();
        initData();
        initEvent();
        // The handler must exist before a countdown starts; that can only happen after a click and
        // a network reply, so creating it last in onCreate is early enough.
        initHandler();
    }

    /**
     * 初始化view的方法.
     */
    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewBag = (TextView) findViewById(R.id.textViewBag);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        editTextUms = (EditText) findViewById(R.id.editTextUms);
        buttonSms = (Button) findViewById(R.id.buttonSms);
        textViewRuleStr = (TextView) findViewById(R.id.textViewRuleStr);
        buttonNoPassPay = (Button) findViewById(R.id.buttonNoPassPay);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /**
     * 初始化数据的方法.
     */
    @Override
    protected void initData() {
        // Must run before the fields below are read, since personInfo and eBagStatus come only
        // from the intent extras.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar()
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EBagNppActivity.this.onBackPressed();
                    }
                }, getResources().getString(R.string.ebag_main_open_npp));
        textViewRuleStr.setText(buildSpannableString());//服务条例
        textViewRuleStr.setMovementMethod(LinkMovementMethod.getInstance());//必须设置，不然点不中

        putInsuranceData(personInfo);//姓名
        // A status passed by the caller saves a round trip; otherwise it is loaded and shown when
        // the reply arrives.
        if (eBagStatus != null) {
            putBagData();//设置电子钱包信息
        } else {
            getEBagStatus();//获取钱包信息
        }
    }

    /**
     * 初始化事件的方法.
     */
    @Override
    protected void initEvent() {
        //发送短信
        buttonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeat taps until either the countdown ends or a send attempt fails;
                // sendSms re-enables it when there is no wallet status.
                buttonSms.setClickable(false);
                sendSms();
            }
        });

        //无密码支付
        buttonNoPassPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //校验短信验证码
                String ums = editTextUms.getText().toString().trim();
                // The code is trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if (StrUtil.isEmpty(ums)) {
                    Toast.makeText(EBagNppActivity.this,getString(R.string.insurance_data_empty_sms),Toast.LENGTH_LONG).show();
                    return;
                }
                openNpp(ums);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, RESULT_CANCELED is set so a caller that used
        // startActivityForResult sees the flow as abandoned.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no more ticks reach the handler after the screen is gone.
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

    private void getIntentData(){
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        // Both extras may be absent; a missing status is then loaded from the server in initData.
        personInfo = (PersonInfoEntity)intent.getSerializableExtra("PersonInfoEntity");
        eBagStatus = (EBagStatus)intent.getSerializableExtra("EBagStatus");
    }

    /**
     * 初始化handle
     */
    @SuppressLint("HandlerLeak")
    public void initHandler() {
        // Each message carries the remaining seconds in msg.what; the button shows them through
        // the resend pattern until the value reaches 0.
        handler = new Handler() {
            String countMsg = getResources().getString(R.string.insurance_addmod_sms_btn_resend);

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                buttonSms.setText(MessageFormat.format(countMsg, msg.what));
                // On 0 the timer is stopped and the button goes back to its plain send label and
                // becomes clickable; for example with allTime 60 this is the 61st tick.
                if (msg.what == 0) {
                    timer.cancel();
                    buttonSms.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
                    buttonSms.setClickable(true);
                }
            }
        };
    }

    /**
     * 自定义服务条例显示内容
     *
     * @return SpannableStringBuilder descr:SpannableString
     */
    private SpannableStringBuilder buildSpannableString() {
        // Makes the rule text clickable so a tap opens the agreement screen, drawn in the app's
        // blue without underline.
        String rules = getString(R.string.ebag_main_rule);
        SpannableStringBuilder builder = new SpannableStringBuilder(rules);

        ClickableSpan ruleAgent = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(EBagNppActivity.this,EBagAgreementActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.blue_orginal));
                ds.setUnderlineText(false);
            }
        };
        //设置不同点击区域
        int numLen = rules.length() ;
        // The clickable range runs from index 2 to the end of the string, so the first two
        // characters stay plain text.
        builder.setSpan(ruleAgent, 2, numLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 19 and RESULT_OK is passed on as RESULT_OK and this screen
        // closes too.
        if ((requestCode == 19) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 获取电子钱包信息
     */
    private void getEBagStatus() {
        // 初始化业务数据
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        // Each request builds a fresh adapter with the persisted cookie store; if creation yields
        // null the call is skipped without showing the loader.
        EBagNetOperate mNetOperate = new NRestAdapter<>(this, baseUrl, EBagNetOperate.class).setCookie(cookieStore).create();
        if (mNetOperate == null) {
            return;
        }
        // loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Looks up the wallet by the person id; a non-null reply replaces eBagStatus and fills the
        // account and mobile views.
        mNetOperate.getStatus(
                personInfo.getId()
                , new NCallback<EBagStatus>(EBagNppActivity.this, EBagStatus.class) {
                    @Override
                    public void onSuccess(int httpStatusCode, List<Header> headers, EBagStatus dataList) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (dataList != null) {
                            eBagStatus = dataList;
                            putBagData();//设置电子钱包信息
                        }
                    }

                    @Override
                    public void onFailure(int httpStatusCode, List<Header> headers, int errorCode, String promotNote, Throwable error) {
                        // Only error codes from -9 to 9 with a non-empty note are toasted; every
                        // failure is logged and the loader hidden.
                        if ((errorCode > -10) && (errorCode < 10) && StrUtil.isNotEmpty(promotNote)) {
                            Toast.makeText(EBagNppActivity.this,promotNote,Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(EBagNppActivity.class.getSimpleName(), promotNote);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * 发送短信
     */
    private void sendSms() {
        // Without wallet status there is no mobile to send to, so the button is re-enabled and
        // nothing is sent.
        if (eBagStatus == null) {
            buttonSms.setClickable(true);
            return;
        }
        // 初始化业务数据
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        EBagNetOperate mNetOperate = new NRestAdapter<>(this, baseUrl, EBagNetOperate.class).setCookie(cookieStore).create();
        if (mNetOperate == null) {
            return;
        }
        // loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // request param
        EBagOpenRequest request = new EBagOpenRequest();
        // The code goes to the wallet's stored mobile, not to anything the user typed.
        request.setMobile(eBagStatus.getMobile());
        request.setPersonId(personInfo.getId());

        mNetOperate.sendUms(request, new NCallback<EBagOpenResponse>(EBagNppActivity.this, EBagOpenResponse.class) {
            @Override
            public void onSuccess(int httpStatusCode, List<Header> headers, EBagOpenResponse entityInfo) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (entityInfo != null) {
                    // Kept so openNpp can pair the typed code with this message.
                    umsMsgNo = entityInfo.getUmsMsgNo();
                    //再次获取短信验证码计时
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        // Each new task starts its own count at allTime and decrements after
                        // sending, so the ticks carry 60, 59, ... 0.
                        int remaining = allTime;

                        public void run() {
                            Message msg = new Message();
                            msg.what = remaining--;
                            handler.sendMessage(msg);
                            // After sending 0, remaining is -1, so the task cancels itself; the
                            // handler also cancels the timer on that same value.
                            if (remaining < 0) {
                                this.cancel();
                            }
                        }
                    };
                    // Zero delay shows the first count at once, then one tick every 1000 ms.
                    timer.schedule(timerTask, 0, 1000);
                    Toast.makeText(EBagNppActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_addmod_sms_success), eBagStatus.getMobile()),Toast.LENGTH_LONG).show();
                }else{
                    // A success callback with a null body is treated as a failed send, but the
                    // button stays unclickable.
                    Toast.makeText(EBagNppActivity.this,getResources().getString(R.string.insurance_addmod_sms_failure),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int httpStatusCode, List<Header> headers, int errorCode, String promotNote, Throwable error) {
                if ((errorCode > -10) && (errorCode < 10) && StrUtil.isNotEmpty(promotNote)) {
                    Toast.makeText(EBagNppActivity.this,promotNote,Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EBagNppActivity.class.getSimpleName(), promotNote);
                // Lets the user retry after a failed send.
                buttonSms.setClickable(true);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 无密码支付接口
     *
     * @param ums 短信验证码
     */
    private void openNpp(String ums) {
        // Without wallet status the submit is ignored silently.
        if (eBagStatus == null) {
            return;
        }
        // 初始化业务数据
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        EBagNetOperate mNetOperate = new NRestAdapter<>(this, baseUrl, EBagNetOperate.class).setCookie(cookieStore).create();
        if (mNetOperate == null) {
            return;
        }
        // loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // request param
        EBagNppRequest request = new EBagNppRequest();
        request.setMobile(eBagStatus.getMobile());
        request.setPersonId(personInfo.getId());
        // Pairs the typed code with the SMS message number from the last successful send.
        request.setUmsMsgNo(umsMsgNo);
        request.setUmsVerifyCode(ums);
        //发送接口
        mNetOperate.openNpp(request, new NCallback<EBagNppResponse>(EBagNppActivity.this, EBagNppResponse.class) {
            @Override
            public void onSuccess(int httpStatusCode, List<Header> headers, EBagNppResponse entityInfo) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only a non-null reply closes the screen; a null body leaves the user here with
                // the loader hidden.
                if (entityInfo != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PersonInfoEntity",personInfo);
                    bundle.putSerializable("EBagNppResponse",entityInfo);
                    intent.putExtras(bundle);
                    // The caller receives the person info and the full response under the same
                    // keys used for the intent extras.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int httpStatusCode, List<Header> headers, int errorCode, String promotNote, Throwable error) {
                if ((errorCode > -10) && (errorCode < 10) && StrUtil.isNotEmpty(promotNote)) {
                    Toast.makeText(EBagNppActivity.this,promotNote,Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EBagNppActivity.class.getSimpleName(), promotNote);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 设置医保信息
     * @param personInfo
     */
    private void putInsuranceData(PersonInfoEntity personInfo){
        // Leaves the name view unchanged when there is no person info or no name.
        if(personInfo == null){
            return;
        }
        if(personInfo.getName() != null) {
            textViewName.setText(personInfo.getName());
        }
    }

    /**
     * 设置电子钱包信息
     */
    private void putBagData(){
        //卡号
        if(textViewBag != null){
            // Shows the wallet account and mobile; eBagStatus must be non-null here, which both
            // callers check.
            textViewBag.setText(eBagStatus.getEaccount());
        }

        //手机号
        if(textViewPhone != null){
            textViewPhone.setText(eBagStatus.getMobile());
        }
    }

    /**
     * Plain launch with no result; the result set on finish is not delivered to the caller.
     */
    public static void startActivity(Context activity
                                     ,PersonInfoEntity personInfo
                                     ,EBagStatus eBagStatus
    ){
        Intent intent = new Intent();
        intent.setClass(activity, EBagNppActivity.class);
        intent.putExtra("PersonInfoEntity",personInfo);
        intent.putExtra("EBagStatus",eBagStatus);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity
                                     ,PersonInfoEntity personInfo
                                     ,EBagStatus eBagStatus
    ){
        Intent intent = new Intent();
        intent.setClass(activity, EBagNppActivity.class);
        intent.putExtra("PersonInfoEntity",personInfo);
        intent.putExtra("EBagStatus",eBagStatus);
        // Request code 19 is the code this screen's onActivityResult also reacts to.
        activity.startActivityForResult(intent, 19);
    }
}

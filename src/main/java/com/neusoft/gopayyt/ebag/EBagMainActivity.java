/*
 * Main screen for one patient's electronic health card: it shows whether the card is opened and
 * whether password-free payment is on, and lets the user open either one or fetch the card's QR
 * page. The patient comes from the intent or, failing that, from a default-patient lookup; if
 * there is none, the user is sent to add one. A patient who is not yet authorized gets an
 * authorization popup first, while an authorized one triggers getEBagStatus. refreshStatus stores
 * that result in eBagStatus and shows it through the labels and button visibility. Results from
 * the child screens come back through onActivityResult and re-run these same steps.
 */
package com.neusoft.gopayyt.ebag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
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
import com.neusoft.gopayyt.ebag.data.EBagOpenRequest;
import com.neusoft.gopayyt.ebag.data.EBagStatus;
import com.neusoft.gopayyt.ebag.net.EBagNetOperate;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

/**
 * 描述：电子健康卡主页面
 */
public class EBagMainActivity extends SiActivity {
    private RelativeLayout layoutMain;
    private RelativeLayout layoutTitle;
    private TextView textViewName,textViewPhone;
    private Button buttonEbagOpen;
    private Button buttonNoPassPay;
    private Button buttonEbagInfo;
    private TextView textViewBag,textViewNoPassPay,textViewRuleStr;
    /**
     * Shared spinner: each network path shows it only if it is hidden, and hides it on both
     * success and failure.
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * onActivityResult handles both request codes the same way: a RESULT_OK for either one
     * refetches the card status.
     */
    public static final int REQUEST_OPEN_BAG = 18;
    public static final int REQUEST_OPEN_NPP = 19;
    /**
     * Last status returned by the server, or null until getEBagStatus first succeeds; the
     * password-free and QR buttons check it before acting.
     */
    private EBagStatus eBagStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebag_main);
        // initView must come first, because initData fills the views it finds and initEvent
        // attaches listeners to its buttons.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        textViewBag = (TextView) findViewById(R.id.textViewBag);
        textViewNoPassPay = (TextView) findViewById(R.id.textViewNoPassPay);
        textViewRuleStr = (TextView) findViewById(R.id.textViewRuleStr);
        buttonEbagOpen = (Button) findViewById(R.id.buttonEbagOpen);
        buttonNoPassPay = (Button) findViewById(R.id.buttonNoPassPay);
        buttonEbagInfo = (Button) findViewById(R.id.buttonEbagInfo);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

        //需要授权的提示
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused as the content of the authorization popup on every call to
        // showNeedAuthAlert.
        popView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        // This must run before the personInfo check below, which decides between using the passed
        // patient and looking up the default one.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EBagMainActivity.this.finish();
            }
        }, getResources().getString(R.string.ebag_main_title));
        // Callback for the default-patient lookup; it repeats the branching used for a passed-in
        // patient, but a null result sends the user to add a patient.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                // Hides the spinner that was shown just before the lookup was started.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (entity != null) {
                    //有个人信息
                    putInsuranceData(entity);
                    if (!entity.isAuth()) {
                        // The Handler is created on the main thread, so the popup shows there 200
                        // ms later instead of at once.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                //需要授权的提示
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
                            }
                        }, 200);
                    } else {
                        //已授权获取电子健康卡信息
                        getEBagStatus();
                    }
                } else {
                    //没有个人信息，先跳到添加个人信息页面
                    Intent intent = new Intent();
                    // Request code 2 comes back through onActivityResult: RESULT_OK reads the new
                    // patient, and RESULT_CANCELED closes this screen.
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(EBagMainActivity.this, InsuranceBaseInfoActivity.class);
                    EBagMainActivity.this.startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawData,
                                          Throwable e) {
                // On a lookup error only the spinner is hidden; personInfo stays null, so the
                // open-card button does nothing.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };
        // Set by getIntentData from the extra "PersonInfoEntity".
        if (personInfo != null) {//如果上个页面传递数据过来
            //有个人信息
            putInsuranceData(personInfo);
            if (!personInfo.isAuth()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //需要授权的提示
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                    }
                }, 200);
            } else {
                //已授权获取电子健康卡信息
                getEBagStatus();
            }
        } else {
            // The spinner stays up until one of the lookup callbacks hides it.
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
            //没有传递过来，则去获取默认就诊人信息
            Handler handler = new Handler();
            // The lookup starts 100 ms later on the main thread rather than inside initData.
            handler.postDelayed(new Runnable() {
                public void run() {
                    defaultInsuranceAgent.getData();
                }
            }, 100);
        }

        // The rule text carries a clickable span, and LinkMovementMethod is needed for taps on
        // that span to reach its onClick.
        textViewRuleStr.setText(buildSpannableString());
        textViewRuleStr.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if(intent==null){
            return;
        }
        // A missing extra yields null, which triggers the default-patient lookup in initData.
        personInfo = (PersonInfoEntity)intent.getSerializableExtra("PersonInfoEntity");
    }

    @Override
    protected void initEvent() {
        //银行卡开通
        buttonEbagOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // personInfo is still null if neither the intent nor the default-person lookup
                // supplied one; the lookup has shown its error, so the tap does nothing.
                if (personInfo == null) {
                    return;
                }
                // Unauthorized patients see the popup again; its OK button starts the
                // authorization check for that patient.
                if (!personInfo.isAuth()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            //需要授权的提示
                            showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                        }
                    }, 200);
                }else{
                    //已授权可以开通了
                    EBagOpenActivity.startActivityForResult(EBagMainActivity.this,personInfo);
                }
            }
        });
        //免密开通
        buttonNoPassPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password-free payment requires an opened card; a status that has not loaded yet
                // (null) is treated as not opened and gets the same toast.
                if(eBagStatus == null || !eBagStatus.isEstatus()){
                    Toast.makeText(EBagMainActivity.this,getString(R.string.ebag_main_open_logic),Toast.LENGTH_LONG).show();
                }else{
                    if (!personInfo.isAuth()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                //需要授权的提示
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                            }
                        }, 200);
                    }else{
                        //已授权可以开通了
                        EBagNppActivity.startActivityForResult(EBagMainActivity.this,personInfo,eBagStatus);
                    }
                }
            }
        });
        //二维码获取
        buttonEbagInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no status loaded yet, the tap is ignored because there is no mobile number
                // to send.
                if (eBagStatus == null) {
                    return;
                }
                //二维码接口请求
                getBagInfo(eBagStatus.getMobile());
            }
        });
    }

    private SpannableStringBuilder buildSpannableString(){
        String rule = getString(R.string.ebag_main_rule);
        SpannableStringBuilder styledText = new SpannableStringBuilder (rule);
        // The span covers the rule string from index 2 to the end, so the first two characters
        // stay plain and the rest opens EBagAgreementActivity; this requires the string to be at
        // least two characters long.
        styledText.setSpan (new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(EBagMainActivity.this,EBagAgreementActivity.class);
                startActivity(intent);
            }

            // Overrides the default link look with the app's blue colour and no underline.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.blue_orginal));
                ds.setUnderlineText(false);
            }
        }, 2, rule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Request code 1 reads the extra "PersonInfoEntity" with a capital P, while
                    // codes 2 and 333 below read "personInfoEntity".
                    PersonInfoEntity selected = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    personInfo = selected;
                    if (!selected.isAuth()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                //需要授权的提示
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                            }
                        }, 200);
                    } else {
                        putInsuranceData(selected);
                        //获取就医卡
                        getEBagStatus();
                    }
                }
                break;
            case 2:
            // 333 is the request code used by the local e-card flow that the popup's OK button
            // starts, so it is handled like the add-patient result.
            case 333:
                if (resultCode == RESULT_OK) {
                    //保存个人信息拿到本地
                    PersonInfoEntity owner = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    putInsuranceData(owner);
                    if (!owner.isAuth()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                //需要授权的提示
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                            }
                        }, 200);
                    } else {
                        //获取就医卡
                        getEBagStatus();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the add-patient or local e-card screen leaves no usable patient,
                    // so this screen closes as well.
                    finish();
                }
                break;
            case EBagMainActivity.REQUEST_OPEN_BAG:
            case EBagMainActivity.REQUEST_OPEN_NPP:
                if (resultCode == RESULT_OK) {
                    //获取就医卡
                    getEBagStatus();
                }
                break;
        }
    }

    //获取当前的电子健康卡的状态
    private void getEBagStatus(){
        // Each request builds a new adapter from the base URL, with cookies taken from the
        // persistent cookie store.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        EBagNetOperate eBagNetOperate = new NRestAdapter<EBagNetOperate>(this, baseUrl, EBagNetOperate.class)
                .setCookie(cookieStore).create();
        // If the adapter cannot be created, the method returns before the spinner is shown, so
        // nothing is left spinning.
        if(eBagNetOperate==null){
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The status is looked up by the current patient's id.
        eBagNetOperate.getStatus(personInfo.getId(),new NCallback<EBagStatus>(this,
                EBagStatus.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, EBagStatus rawData) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null body only hides the spinner; eBagStatus and the screen keep their
                // previous values.
                if(rawData!=null){
                    refreshStatus(rawData);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawdata, Throwable e) {
                // A message is shown only when errorCode is between -9 and 9 and the body text is
                // not empty: errorCode 3 with text gives a toast, while errorCode 500 is only
                // logged.
                if (-10 < errorCode && errorCode < 10 && StrUtil.isNotEmpty(rawdata)) {
                    Toast.makeText(EBagMainActivity.this, rawdata, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EBagMainActivity.class.getSimpleName(), rawdata);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    //获取就诊卡二维码信息
    private void getBagInfo(String mobile){
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        EBagNetOperate eBagNetOperate = new NRestAdapter<EBagNetOperate>(this, baseUrl, EBagNetOperate.class)
                .setCookie(cookieStore).create();
        if(eBagNetOperate==null){
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The request carries the status's mobile number and the patient id; a non-null string
        // response is treated as HTML to display.
        EBagOpenRequest request = new EBagOpenRequest();
        request.setMobile(mobile);
        request.setPersonId(personInfo.getId());
        eBagNetOperate.openBag(request,new NCallback<String>(this,String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String rawData) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The response string is passed as HOME_PAGE_HTML, together with the
                // HOME_PAGE_TITLE value 2, to EBagWebviewActivity.
                if(rawData!=null){
                    Intent intent = new Intent();
                    intent.setClass(EBagMainActivity.this,EBagWebviewActivity.class);
                    intent.putExtra("HOME_PAGE_HTML",rawData);
                    intent.putExtra("HOME_PAGE_TITLE",2);
                    EBagMainActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawdata, Throwable e) {
                if (-10 < errorCode && errorCode < 10 && StrUtil.isNotEmpty(rawdata)) {
                    Toast.makeText(EBagMainActivity.this, rawdata, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(EBagMainActivity.class.getSimpleName(), rawdata);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * A null entity is ignored; an entity with a null name leaves the name label unchanged but
     * still replaces personInfo.
     */
    private void putInsuranceData(PersonInfoEntity entity){
        if(entity==null){
            return;
        }
        if(entity.getName()!=null){
            textViewName.setText(entity.getName());
        }
        personInfo = entity;
    }

    /**
     * Saves the status for the button handlers and maps its two flags onto the labels and buttons.
     * For example, opened but not password-free shows the phone number, hides the open button,
     * shows the password-free button and hides the QR button.
     */
    private void refreshStatus(EBagStatus eBagStatus){
        this.eBagStatus = eBagStatus;
        //已开通就医电子卡
        if(eBagStatus.isEstatus()){
            textViewPhone.setText(eBagStatus.getMobile());
            textViewBag.setText(R.string.ebag_main_status_available);
            textViewBag.setTextColor(getResources().getColor(R.color.blue_orginal));
            buttonEbagOpen.setVisibility(View.GONE);
        }else{
            textViewPhone.setText(R.string.ebag_main_status_unavailable);
            textViewBag.setText(R.string.ebag_main_status_unavailable);
            textViewBag.setTextColor(getResources().getColor(R.color.gray_hint));
            buttonEbagOpen.setVisibility(View.VISIBLE);
        }
        //已开通免密支付
        if(eBagStatus.isPassfreeStatue()){
            textViewNoPassPay.setText(R.string.ebag_main_status_available);
            textViewNoPassPay.setTextColor(getResources().getColor(R.color.blue_orginal));
            buttonNoPassPay.setVisibility(View.GONE);
        }else{
            textViewNoPassPay.setText(R.string.ebag_main_status_unavailable);
            textViewNoPassPay.setTextColor(getResources().getColor(R.color.gray_hint));
            buttonNoPassPay.setVisibility(View.VISIBLE);
        }
        // The QR button appears only when both the card and password-free payment are on.
        if(eBagStatus.isEstatus()&&eBagStatus.isPassfreeStatue()){
            buttonEbagInfo.setVisibility(View.VISIBLE);
        }else{
            buttonEbagInfo.setVisibility(View.GONE);
        }
    }

    private DefaultInsuranceAgent defaultInsuranceAgent;
    private PersonInfoEntity personInfo = null;//当前选择就诊人
    private RelativeLayout popView;
    /**
     * Window attributes captured when the popup is shown: the window is dimmed to 0.3 alpha while
     * it is up, and the dismiss listener restores it to 1.0.
     */
    private WindowManager.LayoutParams lp;
    private PopupWindow popupWindowNeedAuth;

    /**
     * Shows the authorization prompt with the given text; its OK button starts the authorization
     * check for the given entity.
     */
    private void showNeedAuthAlert(String error, final PersonInfoEntity entity) {
        // The popup is built only once; its text and the entity used by the OK button are set
        // again on every call.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Width is four fifths of the visible frame's right edge; for a right edge of 1080
            // this gives 864.
            popupWindowNeedAuth.setWidth(4 * caculateScreenWidth() / 5);
            popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            // Touches outside the popup are consumed here instead of being passed on.
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });

        }
            TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(error);
            View buttonOkay = popView.findViewById(R.id.buttonOkay);

            // A new listener is set on every call so that OK acts on the entity from the latest
            // call and not the first one.
            buttonOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    popupWindowNeedAuth.dismiss();
                    // startCheck reports back through these overrides: the local flow opens
                    // LocalEcardEntryActivity with request code 333, success stores the new
                    // patient and refetches the status, and errors are ignored.
                    new ECardAgent(EBagMainActivity.this, entity) {
                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(EBagMainActivity.this, LocalEcardEntryActivity.class);
                            intent.putExtra("personInfo",entity);
                            EBagMainActivity.this.startActivityForResult(intent, 333);
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity newEntity) {
                            putInsuranceData(newEntity);
                            getEBagStatus();
                        }

                        @Override
                        protected void onApplyError(int statusCode, List<Header> headers, int errorCode,
                                                    String rawData, Throwable e) {
                        }
                    }.startCheck();
                }
            });

        // A call made while the popup is already visible only updates its text and OK action,
        // without showing it a second time.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    //获取屏幕宽度的方法
    private int caculateScreenWidth() {
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // The right edge of the visible display frame is used as the screen width.
        return outRect.right;
    }
}

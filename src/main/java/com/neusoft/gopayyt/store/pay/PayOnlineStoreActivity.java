/*
 * Pays a set of store orders, passed in through the intent, against a medical insurance card. The
 * card comes from one of three places: the intent in the chronic flow, a default-card lookup, or a
 * selection or add screen. Every card, from whatever path (activity result, bus event, agent
 * callback or e-card apply), goes through putInsuranceData. That method stores the card in
 * personInfoEntity and fires two requests: one that reveals the SMS and PIN rows, and a
 * pre-settlement that fills the cost fields and sets isPreBalanced. The user then requests an SMS
 * code, which starts a 60-second countdown. Payment posts the code and an RSA-encrypted PIN, and
 * on success it opens the result screen and finishes.
 */
package com.neusoft.gopayyt.store.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.order.data.OrderCreateResponseData;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.insurance.InsuranceAddModActivity;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.store.order.OrderListActivity;
import com.neusoft.gopayyt.store.order.OrderResultActivity;
import com.neusoft.gopayyt.store.pay.data.MedicareMsgRequestData;
import com.neusoft.gopayyt.store.pay.data.MedicareMsgResponseData;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Holds the selected card and the last pre-settlement as screen state. Both network flows read
 * them, and so do the click handlers.
 */
public class PayOnlineStoreActivity extends SiActivity {
    /**
     * Below API 21, the screens started with these codes do not answer through onActivityResult.
     * Their results arrive instead as an AgentEvent on the bus, carrying the same codes. Code 333
     * is used for the local e-card entry screen.
     */
    public final static int REQUEST_CODE_INSURANCE_SELECT = 1;
    public final static int REQUEST_CODE_INSURANCE_ADD = 2;
    private ScrollView layoutMain;

    private RelativeLayout layoutOrg, layoutPhone, layoutPIN;
    private TextView textViewOrg, textViewOrgAccount, textViewOrderTotcost, textViewOrderPubcost, textViewOrderPaycost,
            textViewOrderOwncost, textViewPhone;
    private EditText editTextSMS, editTextPIN;
    private Button buttonSend, buttonOkay;

    private DrugLoadingDialog loadingDialog;

    /**
     * Pre-settlement response for the current card. It stays null until getMedicareMsg succeeds,
     * and sendSMS refuses to run while it is null.
     */
    private MedicareMsgResponseData preData;

    /**
     * Orders from the intent. Every order id in this list is sent with both the pre-settlement
     * request and the payment request.
     */
    private List<OrderResponseData> resultList;

    /**
     * The timer thread cannot touch views, so each tick is posted to handler, which updates the
     * send button on the main thread.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;

    private DefaultInsuranceAgent defaultInsuranceAgent;

    private PersonInfoEntity personInfoEntity = null;
    private boolean isChronic = false;//是否从慢病跳转过来
    /**
     * True only after a pre-settlement has succeeded for the current card. It is cleared on
     * failure or when the card is removed, and checkData blocks payment while it is false.
     */
    private boolean isPreBalanced = false;
    /**
     * Starting value of the SMS countdown, in seconds, with one tick per second.
     */
    private int allTime = 60;

    private PopupWindow popupWindowNeedAuth;//显示需要认证的弹出窗
    /**
     * Window attributes saved when the auth popup opens, so that the dismiss listener can restore
     * full alpha.
     */
    private WindowManager.LayoutParams lp;
    private RelativeLayout popView;

    private Class fromActivity = null;//当前Activity调用的Activity，用于当前Activity结束后返回至调用Activity中
    private SITypeEntity siTypeEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bus registration happens only below API 21, matching the startActivity path in
        // initEvent. onDestroy unregisters under the same condition.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_paydeliver);
        if (android.os.Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().register(this);
        }

        // initView must run before initData, because initData may call putInsuranceData, which
        // writes into textViewOrg and the rows.
        initView();
        initData();
        initEvent();
        initHandler();
    }

    /**
     * 初始化所有页面元素
     */
    @Override
    protected void initView(){
        layoutMain = (ScrollView) findViewById(R.id.layoutMain);
        layoutOrg = (RelativeLayout) findViewById(R.id.layoutOrg);
        textViewOrg = (TextView) findViewById(R.id.textViewOrg);
        textViewOrgAccount = (TextView) findViewById(R.id.textViewOrgAccount);
        textViewOrderTotcost = (TextView) findViewById(R.id.textViewOrderTotcost);
        textViewOrderPubcost = (TextView) findViewById(R.id.textViewOrderPubcost);
        textViewOrderPaycost = (TextView) findViewById(R.id.textViewOrderPaycost);
        textViewOrderOwncost = (TextView) findViewById(R.id.textViewOrderOwncost);
        layoutPhone = (RelativeLayout) findViewById(R.id.layoutPhone);
        buttonSend = (Button) findViewById(R.id.buttonSend);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        editTextSMS = (EditText) findViewById(R.id.textViewSMS);
        layoutPIN = (RelativeLayout) findViewById(R.id.layoutPIN);
        editTextPIN = (EditText) findViewById(R.id.textViewPIN);
        buttonOkay = (Button) findViewById(R.id.buttonOkay);

        // One loading dialog is shared by pre-settlement and payment. Every show is guarded by
        // isShow, so overlapping requests do not stack dialogs.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once here, and showNeedAuthAlert reuses it for every
        // alert.
        popView = (RelativeLayout) inflater.inflate(R.layout.view_insurance_auth_need_popup,
                null);

        // The SMS field stays disabled until the send request reports success.
        editTextSMS.setEnabled(false);

    }

    @Override
    protected void initData() {
        // The back arrow goes through onBackPressed, so processCompletion also runs for it.
        SiActionBar.getLogoAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, ResourcesCompat.getDrawable(getResources(), R.drawable.logo_ybqb, null));

        // The intent must be read first, because it sets isChronic and the card that the branch
        // below depends on.
        getIntentData();
        // In the chronic flow the card is fixed by the intent. The compound drawables are cleared
        // and clicks on the card row are ignored. With no card, nothing is loaded.
        if (isChronic) {
            textViewOrg.setCompoundDrawables(null, null, null, null);
            if (personInfoEntity == null) {
                return;
            } else {
                putInsuranceData(personInfoEntity);
            }
        } else {
            // In all other flows the card comes from the default lookup, which may end in the add
            // screen.
            getDefaultInsurance();
        }
    }

    @Override
    protected void initEvent() {
        layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChronic) {
                    return;
                }
                Intent insuranceSelect = new Intent();
                insuranceSelect.setClass(PayOnlineStoreActivity.this, InsuranceManagementActivity.class);
                // Below API 21 the selection screen is started plainly, with the request code as
                // an extra, and its result comes back through onAgentEvent.
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    insuranceSelect.putExtra("REQUEST_CODE",REQUEST_CODE_INSURANCE_SELECT);
                    startActivity(insuranceSelect);
                } else {
                    startActivityForResult(insuranceSelect, REQUEST_CODE_INSURANCE_SELECT);
                }
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button stays unclickable until a failure, an early return in sendSMS,
                // or the countdown reaching zero.
                buttonSend.setClickable(false);
                sendSMS();
            }
        });

        buttonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay button is made unclickable to block double payment. Either payment
                // callback re-enables it, and so does a failed check.
                buttonOkay.setClickable(false);
                if (checkData()) {
                    payment();
                } else {
                    buttonOkay.setClickable(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == RESULT_OK) {
                    // Selection results carry the card under the key "PersonInfoEntity" with a
                    // capital P. The add and e-card results below use "personInfoEntity" instead.
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    putInsuranceData(personInfoEntity);
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
            // 333 is the local e-card entry started from the auth popup, so its result is handled
            // like an added card.
            case 333:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity returnData = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    putInsuranceData(returnData);
                    // The card is stored and priced first. The popup then asks the user to
                    // authenticate before the card can be used.
                    if (!returnData.isAuth()) {
                        //需要做居民认证才能使用该社保卡
                        String alertString = java.text.MessageFormat
                                .format(getString(R.string.insurance_addmod_auth_req), returnData.getName());
                        showNeedAuthAlert(alertString, returnData);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    //若初始化默认社保卡时都无社保卡，则添加社保卡的返回要直接finish当前Activity
                    finish();
                }
                break;
        }
    }

    /**
     * 保存社保卡信息并刷新医保结算信息
     *
     */
    public void putInsuranceData(PersonInfoEntity personInfoEntity) {
        // A non-null card starts two independent requests, and their completion order is not
        // fixed. A null card clears the name and the pre-settlement flag, so checkData rejects
        // payment.
        if (personInfoEntity != null) {
            this.personInfoEntity = personInfoEntity;
            if (textViewOrg != null) {
                textViewOrg.setText(personInfoEntity.getName());
            }
            getSiTypeInfo();
            getMedicareMsg();
        } else {
            if (textViewOrg != null) {
                textViewOrg.setText("");
            }
            this.personInfoEntity = null;
            isPreBalanced = false;
        }
    }

    /**
     * A new adapter is built for each call with the persistent cookie store, so stored session
     * cookies go with the request. If create returns null, nothing is sent and no dialog is shown.
     */
    private void getMedicareMsg() {
        if (personInfoEntity != null) {
            final PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
                    this);
            NRestAdapter<FetchInfo> nRestAdapter = new NRestAdapter<>(
                    this,
                    HttpHelper.loadStoreHttpUrl(this),
                    FetchInfo.class);
            FetchInfo iFFetchInfo = nRestAdapter.setCookie(persistentCookieStore).create();
            if (null == iFFetchInfo) {
                return;
            }
            if (null != loadingDialog && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }

            MedicareMsgRequestData request = new MedicareMsgRequestData();
            request.setPersonInfoEntity(personInfoEntity);
            List<Long> orderidList = new ArrayList<>();
            // Only the order ids are sent. For example, two orders with ids 5 and 9 are sent as
            // the array [5, 9].
            for(OrderResponseData orderResponseData : resultList){
                orderidList.add(orderResponseData.getOrderid());
            }
            request.setOrderId(orderidList.toArray(new Long[orderidList.size()]));

            iFFetchInfo.getMedicareMsg(request, new NCallback<MedicareMsgResponseData>(this, new TypeReference<MedicareMsgResponseData>() {}) {

                @Override
                public void onSuccess(int statusCode, List<Header> headers, MedicareMsgResponseData obj) {
                    preData = obj;
                    isPreBalanced = true;
                    // The phone from the pre-settlement is copied onto the card, so the later
                    // payment request carries it.
                    personInfoEntity.setPhone(preData.getPhoneNumber());
                    updateView();
                    if (null != loadingDialog && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers,
                                      int failureCode, String failureMessage, Throwable error) {
                    isPreBalanced = false;
                    // Only failure codes from -9 to 9 that come with a non-empty message are shown
                    // to the user. Every failure is logged.
                    if (failureCode > -10 && failureCode < 10
                            && StrUtil.isNotEmpty(failureMessage)) {
                        Toast.makeText(PayOnlineStoreActivity.this,
                                failureMessage, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e(OrderListActivity.class, failureMessage);
                    if (null != loadingDialog && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Runs only after checkData has passed, so personInfoEntity is non-null and a pre-settlement
     * exists.
     */
    private void payment() {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        NRestAdapter<FetchInfo> nRestAdapter = new NRestAdapter<>(
                this,
                HttpHelper.loadStoreHttpUrl(this),
                FetchInfo.class);
        FetchInfo iFFetchInfo = nRestAdapter.setCookie(persistentCookieStore).create();
        if(null == iFFetchInfo){
            return;
        }

        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        MedicareMsgRequestData request = new MedicareMsgRequestData();
        // The SMS code and the encrypted PIN are written into the shared card entity. They remain
        // there after the request.
        personInfoEntity.setSmsVeriCode(editTextSMS.getText().toString().trim());
        personInfoEntity.setPassword(PasswordUtil.encryptByRSA(editTextPIN.getText().toString().trim()));
        request.setPersonInfoEntity(this.personInfoEntity);

        List<Long> orderidList = new ArrayList<>();
        for (OrderResponseData orderResponseData : resultList) {
            orderidList.add(orderResponseData.getOrderid());
        }
        request.setOrderId(orderidList.toArray(new Long[orderidList.size()]));

        iFFetchInfo.medicarepayment(request, new NCallback<OrderCreateResponseData>(
                this, new TypeReference<OrderCreateResponseData>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, OrderCreateResponseData obj) {
                // Sums the returned orders. The total is yibaoprice plus tcprice, and the cash
                // part is cashprice plus freight. For example, orders (10, 5, 0, 0) and (20, 0, 3,
                // 2) give a total of 35 and a cash part of 5.
                List<OrderResponseData> responseDatas = obj.getList();
                BigDecimal bigDecimalAll = BigDecimal.ZERO;
                BigDecimal bigDecimalPay = BigDecimal.ZERO;
                for (OrderResponseData orderResponseData : responseDatas) {
                    bigDecimalAll = bigDecimalAll.add(orderResponseData.getYibaoprice())
                            .add(orderResponseData.getTcprice());
                    bigDecimalPay = bigDecimalPay.add(orderResponseData.getCashprice())
                            .add(orderResponseData.getFreight());
                }
                String resultFoot;
                // compareTo is used rather than equals, because BigDecimal.equals also compares
                // scale. With compareTo, a value of 0.00 still counts as zero. In that case only
                // the total is shown; otherwise the partial message shows both amounts.
                if (bigDecimalPay.compareTo(BigDecimal.ZERO) == 0) {
                    resultFoot = MessageFormat.format(
                            PayOnlineStoreActivity.this.getResources().getString(
                                    R.string.activity_order_result_pay_result),
                            StrUtil.getBigDecimalStringPrice(bigDecimalAll));
                } else {
                    resultFoot = MessageFormat.format(
                            PayOnlineStoreActivity.this.getResources().getString(
                                    R.string.activity_order_result_pay_result_part),
                            StrUtil.getBigDecimalStringPrice(bigDecimalAll),
                            StrUtil.getBigDecimalStringPrice(bigDecimalPay));
                }
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                buttonOkay.setClickable(true);
                // The result screen receives the returned orders, the title and the computed
                // footer. finish() keeps back navigation from returning to this screen.
                if (obj != null) {
                    Intent orderDetail = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("OrderResponseDataList", (Serializable) obj.getList());
                    bundle.putString("Title", getString(R.string.activity_payonline_success));
                    bundle.putString("Foot", resultFoot);
                    orderDetail.putExtras(bundle);
                    orderDetail.setClass(PayOnlineStoreActivity.this, OrderResultActivity.class);
                    startActivity(orderDetail);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int failureCode,
                                  String failureMessage, Throwable error) {
                if (failureCode > -10 && failureCode < 10 && StrUtil.isNotEmpty(failureMessage)) {
                    Toast.makeText(PayOnlineStoreActivity.this, failureMessage, Toast.LENGTH_LONG).show();
                }
                buttonOkay.setClickable(true);
                LogUtil.e(OrderListActivity.class, failureMessage);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Fills the cost fields from preData. When no phone is returned, the user is told, the phone
     * text is left unchanged, and sendSMS will refuse to send.
     */
    private void updateView() {
        textViewOrgAccount.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(preData.getMoney())));
        textViewOrderTotcost.setText(StrUtil.getBigDecimalStringPrice(preData.getTotalCost()));
        textViewOrderPubcost.setText(StrUtil.getBigDecimalStringPrice(preData.getPubCost()));
        textViewOrderPaycost.setText(StrUtil.getBigDecimalStringPrice(preData.getPayCost()));
        textViewOrderOwncost.setText(StrUtil.getBigDecimalStringPrice(preData.getOwnCost()));
        if (StrUtil.isEmpty(preData.getPhoneNumber())) {
            Toast.makeText(PayOnlineStoreActivity.this,
                    this.getResources().getString(R.string.activity_payonline_phone_none),
                    Toast.LENGTH_LONG).show();
        }else{
            textViewPhone.setText(StrUtil.getMaskedMobileNo(preData.getPhoneNumber()));
        }
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (intent == null) return;

        // A missing order list only shows a toast, and the activity stays open.
        resultList = (List<OrderResponseData>) intent.getSerializableExtra("OrderResponseDataList");
        if (resultList == null) {
            Toast.makeText(this, this.getResources().getString(R.string.activity_order_result_error), Toast.LENGTH_LONG).show();
        }

        // A Class passed by the caller. processCompletion uses it to return there when leaving.
        fromActivity = (Class) intent.getSerializableExtra("activity");

        isChronic = intent.getBooleanExtra("isChronic", false);
        // The card is read in every flow. Outside the chronic flow, the default lookup replaces it
        // through putInsuranceData when it finds a card.
        personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("sicard");
    }

    /**
     * Rejects payment when there is no card or no successful pre-settlement. SMS and PIN are
     * checked only when their rows are visible, and getSiTypeInfo shows those rows. While the rows
     * are hidden, empty fields pass.
     */
    private boolean checkData(){
        if (personInfoEntity == null || !isPreBalanced) {
            return false;
        } else {
            if (layoutPhone.getVisibility() == View.VISIBLE && editTextSMS != null) {
                if (StrUtil.isEmpty(editTextSMS.getText().toString().trim())) {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            this.getResources().getString(R.string.insurance_data_empty_sms),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if (layoutPIN.getVisibility() == View.VISIBLE && editTextPIN != null) {
                if (StrUtil.isEmpty(editTextPIN.getText().toString().trim())) {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            this.getResources().getString(R.string.insurance_data_empty_password),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 发送验证码
     */
    private void sendSMS() {
        if (preData == null) {
            buttonSend.setClickable(true);
            return;
        }
        // The code is sent to the phone from the pre-settlement, not to a number typed by the
        // user.
        final String phoneNo = preData.getPhoneNumber();
        if (StrUtil.isEmpty(phoneNo)) {
            buttonSend.setClickable(true);
            Toast.makeText(PayOnlineStoreActivity.this,
                    R.string.activity_payonline_phone_none, Toast.LENGTH_LONG).show();
            return;
        }
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        NRestAdapter<InsuranceNetOperate> nRestAdapter = new NRestAdapter<>(
                this,
                HttpHelper.loadStoreHttpUrl(this),
                InsuranceNetOperate.class);
        InsuranceNetOperate iFFetchInfo = nRestAdapter.setCookie(persistentCookieStore).create();
        if (null == iFFetchInfo) {
            return;
        }
        iFFetchInfo.sendSMS(phoneNo, new NCallback<Boolean>(this, Boolean.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean obj) {
                    // On success the field is enabled and the countdown starts, whether the server
                    // answered true or false. Only the toast differs between the two answers.
                    editTextSMS.setEnabled(true);

                    timer = new Timer();
                    timerTask = new TimerTask() {
                        // The counter starts at 60, and each run posts the current value and then
                        // decrements it. The posted values are 60, 59 and so on down to 0. After 0
                        // is posted the counter is -1 and the task cancels itself.
                        int i = allTime;

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = i--;
                            handler.sendMessage(msg);
                            if (i < 0) {
                                this.cancel();
                            }
                        }
                    };

                if (obj) {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            java.text.MessageFormat.format(getResources().getString(R.string.insurance_addmod_sms_success), phoneNo),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            getResources().getString(R.string.insurance_addmod_sms_failure),
                            Toast.LENGTH_LONG).show();
                }
                // The first tick runs at once and later ticks follow every 1000 ms, so the count
                // of 60 reaches 0 after about 60 seconds.
                timer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int failureCode, String failureMessage, Throwable error) {
                buttonSend.setClickable(true);
                if (failureCode > -10 && failureCode < 10
                        && StrUtil.isNotEmpty(failureMessage)) {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            failureMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayOnlineStoreActivity.class, failureMessage);
            }
        });
    }

    public void initHandler() {
        // The Handler is created on the main thread during onCreate, so handleMessage runs there
        // and may update the button.
        handler = new Handler() {
            String beforeMsg = getResources().getString(R.string.insurance_addmod_sms_btn_resend);
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The remaining seconds are formatted into the resend label. At 0 the timer is
                // cancelled and the plain send label comes back, with the button clickable again.
                buttonSend.setText(java.text.MessageFormat.format(beforeMsg, msg.what));
                if (msg.what == 0) {
                    timer.cancel();
                    buttonSend.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
                    buttonSend.setClickable(true);
                }
            }
        };
    }

    /**
     * 获取社保卡所属险种信息
     *
     */
    private void getSiTypeInfo() {
        // Looks up the card's type by its type code. When it succeeds, the SMS and PIN rows become
        // visible, and checkData then requires both fields to be filled.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
                this);
        NRestAdapter<InsuranceAddModActivity.SitypeOperation> nRestAdapter = new NRestAdapter<>(
                this,
                HttpHelper.loadStoreHttpUrl(this),
                InsuranceAddModActivity.SitypeOperation.class);
        InsuranceAddModActivity.SitypeOperation iFFetchInfo = nRestAdapter.setCookie(persistentCookieStore).create();
        if (null == iFFetchInfo) {
            return;
        }
        iFFetchInfo.getSiTypeByCode(personInfoEntity.getSiTypeCode(), new NCallback<SITypeEntity>(this, new TypeReference<SITypeEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, SITypeEntity entity) {
                // With a null entity the rows stay hidden, so checkData will not require an SMS
                // code or a PIN.
                if (entity == null) {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            PayOnlineStoreActivity.this.getText(R.string.list_empty), Toast.LENGTH_LONG).show();
                    return;
                }
                siTypeEntity = entity;
                //显示验证码与密码输入区域
                layoutPIN.setVisibility(View.VISIBLE);
                layoutPhone.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int failureCode, String failureMessage, Throwable error) {
                if (failureCode > -10 && failureCode < 10
                        && StrUtil.isNotEmpty(failureMessage)) {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            failureMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayOnlineStoreActivity.class, failureMessage);
            }
        });
    }

    private void getDefaultInsurance() {
        // The agent reports the default card. A null card means there is none, so the add screen
        // opens. Cancelling that screen finishes this activity through the add-result case.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                if (entity != null) {
                    putInsuranceData(entity);
                    if (!entity.isAuth()) {
                        //需要做居民认证才能使用该社保卡
                        final String alertString = MessageFormat
                                .format(getString(R.string.insurance_addmod_auth_req), entity.getName());
                        // The alert is posted 200 ms later rather than shown at once.
                        // showAtLocation needs the anchor's window to be attached, and it may not
                        // be attached yet during onCreate.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNeedAuthAlert(alertString, entity);
                            }
                        }, 200L);

                    }
                } else {
                    Intent insuranceAdd = new Intent();
                    insuranceAdd.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    insuranceAdd.setClass(PayOnlineStoreActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(insuranceAdd, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            // Errors from the default lookup are ignored, and the screen stays without a card.
            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int failureCode, String failureMessage, Throwable throwable) {

            }
        };
        defaultInsuranceAgent.getData();
    }

    /**
     * Fetches a card by aid and assigns it directly. It does not go through putInsuranceData, so
     * it triggers no pre-settlement and leaves isPreBalanced unchanged.
     */
    private void getInsuranceByAid(String aid) {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
                this);
        NRestAdapter<InsuranceNetOperate> nRestAdapter = new NRestAdapter<>(
                this,
                HttpHelper.loadStoreHttpUrl(this),
                InsuranceNetOperate.class);
        InsuranceNetOperate iFFetchInfo = nRestAdapter.setCookie(persistentCookieStore).create();
        if (null == iFFetchInfo) {
            return;
        }
        iFFetchInfo.getInsurance(aid, new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
                if (entity == null) {
                    return;
                }
                personInfoEntity = entity;
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int failureCode, String failureMessage, Throwable error) {
                if (failureCode > -10 && failureCode < 10
                        && StrUtil.isNotEmpty(failureMessage)) {
                    Toast.makeText(PayOnlineStoreActivity.this,
                            failureMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayOnlineStoreActivity.class, failureMessage);
            }
        });
    }

    @Override
    public void onBackPressed() {
        processCompletion();
        super.onBackPressed();
    }

    /**
     * When a caller class was given, it is restarted with FLAG_ACTIVITY_CLEAR_TOP. If that class
     * already runs in the task, the activities above it are cleared and it is brought to the
     * front.
     */
    private void processCompletion() {
        if (fromActivity == null) {
            return;
        } else {
            Intent backIntent = new Intent();
            backIntent.setClass(this, fromActivity);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
        }
    }

    /**
     * 订阅社保卡操作的结果
     *
     * @param event 结果事件
     */
    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        // Mirrors onActivityResult for the API below 21 path. Here the request code, the result
        // code and the result Intent all come from the bus event.
        switch (event.getRequestCode()) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (event.getResultCode() == RESULT_OK) {
                    PersonInfoEntity personInfoEntity =
                            (PersonInfoEntity) event.getData().getSerializableExtra("PersonInfoEntity");
                    putInsuranceData(personInfoEntity);
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
            case 333:
                if (event.getResultCode() == RESULT_OK) {
                    PersonInfoEntity returnData = (PersonInfoEntity) event.getData().getSerializableExtra("personInfoEntity");
                    putInsuranceData(returnData);
                    if (!returnData.isAuth()) {
                        //需要做居民认证才能使用该社保卡
                        String alertString = java.text.MessageFormat
                                .format(getString(R.string.insurance_addmod_auth_req),
                                        returnData.getName());
                        showNeedAuthAlert(alertString, returnData);
                    }
                } else if (event.getResultCode() == RESULT_CANCELED) {
                    //若初始化默认社保卡时都无社保卡，则添加社保卡的返回要直接finish当前Activity
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that no further ticks reach the handler after the views are
        // gone.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().unregister(this);
        }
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

    /**
     * The popup is built once and reused; the text and the card used by the OK listener are set
     * again on every call.
     */
    private void showNeedAuthAlert(String show, final PersonInfoEntity personInfo) {
        // The popup width is four fifths of the visible frame's right edge. For example, an edge
        // of 1080 gives 864.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // The background drawable is set fully transparent, so the popup uses a background
            // without drawing any color of its own.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            // Outside touches are consumed instead of passed on, so tapping beside the popup does
            // nothing.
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
                    lp.alpha = 1;
                    getWindow().setAttributes(lp);
                }
            });

        }
            TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(show);
            // The OK listener is replaced on each call, so it always starts the check for the card
            // passed in this time.
            popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowNeedAuth.dismiss();
                    // A local flow opens the e-card entry screen with code 333, and its result
                    // returns through the 333 case. A successful apply goes through
                    // putInsuranceData, and apply errors are ignored.
                    ECardAgent eCardAgent = new ECardAgent(PayOnlineStoreActivity.this, personInfo) {
                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(PayOnlineStoreActivity.this, LocalEcardEntryActivity.class);
                            intent.putExtra("personInfo", personInfo);
                            startActivityForResult(intent, 333);
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity personInfoEntity) {
                            putInsuranceData(personInfoEntity);
                        }

                        @Override
                        protected void onApplyError(int statusCode, List<Header> headers, int failureCode, String failureMessage, Throwable error) {

                        }
                    };
                    eCardAgent.startCheck();
                }
            });
        // The popup is shown only when it is not already showing. The window is dimmed to alpha
        // 0.3, and lp is kept so the dismiss listener can undo the dimming.
        if (null != popupWindowNeedAuth && !popupWindowNeedAuth.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f; // 0.0-1.0
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 计算屏幕宽度(包括从标题以下到底部)
     *
     * @return 屏幕宽度
     */
    private int caculateScreenWidth() {
        // Uses the window's visible display frame. rect.right is returned as the width, which
        // equals the width when the frame starts at x = 0.
        Rect rect = new Rect();
        //获取当前窗口的window,这里是this
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    /**
     * Retrofit interface for the store service. Each call is asynchronous and delivers its result
     * to the NCallback passed last. Paths are relative to the base URL from
     * HttpHelper.loadStoreHttpUrl.
     */
    public interface FetchInfo{
        @POST("/insu/{cityid}/fetch.action")
        void getOrgList(@Path("cityid") String cityid, NCallback<List<SITypeEntity>> callback);

        @POST("/insu/v1.3.2/get/{orgcode}.action")
        void getSiTypeByOrgId(@Path("orgid")Long orgcode, NCallback<SITypeEntity> callback);

        /**
         * Posts the card and order ids as the body, and receives the cost split and the phone
         * number.
         */
        @POST("/wallet/v1.3.2/getmedicaremsg.do")
        void getMedicareMsg(@Body MedicareMsgRequestData medicareMsgRequestData,NCallback<MedicareMsgResponseData> callback);

        /**
         * Posts the same request type, which now also carries the SMS code and the encrypted PIN,
         * and receives the paid orders.
         */
        @POST("/wallet/v1.3.2/medicarepayment.do")
        void medicarepayment(@Body MedicareMsgRequestData medicareMsgRequestData,NCallback<OrderCreateResponseData> callback);
    }
}

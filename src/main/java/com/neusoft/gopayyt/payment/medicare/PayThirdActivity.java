/*
 * Shows an order's number, title and amount, loads the third-party payment channels the server
 * allows for that order, and starts the channel the user ticks. onCreate runs initView, initData,
 * initEvent and initUnionPay in that order, and initEvent already starts the network load, first
 * posting a payment through doInsuZreoRun when the intent asks for it. The selected channel lives
 * in thirdPayMethod, which the row listeners, updateViews, resetChoose and startThirdPay all
 * share. Every successful route ends in finishPayment, which may confirm with the server before
 * opening PayResultActivity and closing this screen. The card-token branch adds two popups, an SMS
 * countdown driven by a Timer and a main-thread Handler, and a card-binding screen.
 */
package com.neusoft.gopayyt.payment.medicare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopayyt.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopayyt.base.utils.IpAddressUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.payment.payment.data.OrderPayment;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.function.payment.payment.data.PayMethodEntity;
import com.neusoft.gopayyt.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopayyt.payment.alipay.AlipayAgent;
import com.neusoft.gopayyt.payment.icbc.Icbc2PayAgent;
import com.neusoft.gopayyt.payment.jrcb.JnAlipayAgent;
import com.neusoft.gopayyt.payment.jrcb.JnWxPayAgent;
import com.neusoft.gopayyt.payment.unionpay.UnionPayBankActivity;
import com.neusoft.gopayyt.payment.unionpay.adapter.UnionPayCardsAdapter;
import com.neusoft.gopayyt.payment.unionpay.data.BankCardData;
import com.neusoft.gopayyt.payment.unionpay.data.BankCardPayResult;
import com.neusoft.gopayyt.payment.unionpay.data.CupTokenData;
import com.neusoft.gopayyt.payment.unionpay.net.UnionPayNetOperate;
import com.neusoft.gopayyt.payment.uppay.UppayAgent;
import com.neusoft.gopayyt.payment.utils.PayManager;
import com.neusoft.gopayyt.payment.wechat.WechatPayAgent;
import com.unionpay.UPPayAssistEx;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 第三方支付方式选择界面
 */
public class PayThirdActivity extends SiActivity {

    // 银联支付的前置请求路径
    public static final String UNION_PAY_FRONT_URL = "http://gopay.example/info?id=";

    // 控件
    private RelativeLayout layoutRoot;
    private TextView textViewTn;
    private TextView textViewName;
    private TextView textViewOwnPay;
    private TextView textViewTotal;
    /**
     * A Button despite its name; its clickability is what stops a second tap from starting a
     * second payment while one is in progress.
     */
    private Button textViewPay;

    private RelativeLayout layoutAlipay;
    private ImageView imageViewAlipay;
    private RelativeLayout layoutWechat;
    private ImageView imageViewWechat;
    private RelativeLayout layoutUppay;
    private ImageView imageViewUppay;
    private RelativeLayout layoutUnionPay;
    private ImageView imageViewUnionPay;
    private RelativeLayout layoutIcbc;
    private ImageView imageViewIcbc;
    private RelativeLayout layoutAliJN;
    private ImageView imageViewAliJN;
    private RelativeLayout layoutWxJN;
    private ImageView imageViewWxJN;
    private RelativeLayout layoutIcbc2;
    private ImageView imageViewIcbc2;
    private RelativeLayout layoutWxIcbc2;
    private ImageView imageViewWxIcbc2;
    private RelativeLayout layoutAliIcbc2;
    private ImageView imageViewAliIcbc2;

    private RequestQueue queue;
    private ImageLoader imageLoader;
    /**
     * One loading dialog is shared by every request; each request shows it only if it is hidden
     * and each callback hides it only if it is shown.
     */
    private DrugLoadingDialog loadingDialog;

    // 数据
    private RelativeLayout popViewUnionPay;
    /**
     * Inflated once in initUnionPay and reused as the content of popupWindowCards on every
     * showUPCards call.
     */
    private RelativeLayout popViewCards;
    /**
     * Created lazily on the first showUnionPay call and then reused; its listeners and texts are
     * set again on every show.
     */
    private PopupWindow popupWindowUnionPay;
    private PopupWindow popupWindowCards;
    /**
     * Window attributes captured each time a popup is shown, so the dismiss listeners can put the
     * alpha dimmed to 0.3 back to 1.
     */
    private android.view.WindowManager.LayoutParams lp;
    private InputMethodManager imm;

    /**
     * Required: getIntentData closes the screen when it is empty. It is sent to every payment and
     * confirm call except the JnWx confirm, which uses an entity ID.
     */
    private String orderId;
    /**
     * Chooses the displayed title, which channel list is fetched, whether the one-tap card layout
     * is offered, and which server call confirms a payment.
     */
    private OrderType orderType;
    /**
     * Order number shown in textViewTn; showPaySuccess later reads it back from that view rather
     * than from this field.
     */
    private String tn;
    /**
     * Own-pay amount from the OwnPayAmt extra; shown in both amount fields and in the card popup.
     */
    private String amount;
    /**
     * Total amount from the TotalPayAmt extra; it is never displayed here and is only passed on to
     * the result screen.
     */
    private String totalAmount;
    /**
     * Activity class to return to; it is passed on to the result screen and used by
     * processCompletion, which falls back to HomeActivity when it is null.
     */
    private Class fromActivity;
    /**
     * When true, initEvent posts a payment through doInsuZreoRun and fetches the channel list only
     * after that call succeeds.
     */
    private boolean insuZreoRun;
    /**
     * When true, the back key asks for confirmation and then returns to fromActivity instead of
     * simply closing this screen.
     */
    private boolean directThird;

    private HisRegisterEntity registerEntity;
    private HisBalanceInfoEntity balanceInfoEntity;
    private MedStoreOrderEntity medStoreOrderEntity;
    private HisInPrePayEntity hisInPrePayEntity;
    private OrderResponseData orderResponseData;
    private PersonInfoEntity personInfoEntity;
    /**
     * Optional hospital ID from the intent; getHosId prefers it over the IDs held by the entities.
     */
    private String hosId;

    /**
     * Cards returned by getCardList. The same list object is handed to the card-list adapter, so
     * it is cleared and refilled rather than replaced.
     */
    private List<CupTokenData> upTokenList;
    /**
     * Countdown length for the SMS resend button; each tick is one second, so 60 gives a 60-second
     * wait before a new code can be requested.
     */
    private int allTime;
    /**
     * Set only when sendSMS gets an OK reply. The code grid refuses a six-digit code while it is
     * false, and it is reset after each submission, so every attempt needs a fresh code.
     */
    private boolean unionSmsSended;
    /**
     * True while the card popup shows the one-tap pay button instead of the phone row and the code
     * grid; only a medicineScan order enters this mode.
     */
    private boolean fastPay;
    /**
     * Main-thread handler that turns countdown ticks and the sms fallback signal into view
     * changes; created in initUnionPay.
     */
    private Handler handler;
    /**
     * Views inside popViewUnionPay, assigned in showUnionPay. The handler, sendSMS and the dismiss
     * listener use them, so they are only valid after the first popup show.
     */
    private Button buttonSend;
    private Button buttonPay;
    private RelativeLayout layoutPhone;
    private GridPasswordView gridpwd;
    /**
     * Replaced with a new Timer before each countdown, because a cancelled java.util.Timer cannot
     * schedule tasks again.
     */
    private Timer timer;
    /**
     * Current countdown task; onDestroy cancels it together with the timer.
     */
    private TimerTask timerTask;

    /**
     * The order matters: views must exist before initData fills them, and initEvent may already
     * start requests whose callbacks use the loading dialog created in initView.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_payment_third);

        initView();
        initData();
        initEvent();
        initUnionPay();
    }

    @Override
    protected void initView() {
        // Defaults are set here, before initData reads the intent, so the intent's values for
        // insuZreoRun and directThird are the ones initEvent later sees.
        allTime = 60;
        fromActivity = null;
        insuZreoRun = false;
        directThird = false;
        unionSmsSended = false;
        fastPay = false;

        layoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);
        textViewTn = (TextView) findViewById(R.id.textViewTn);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewOwnPay = (TextView) findViewById(R.id.textViewOwnPay);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        textViewPay = (Button) findViewById(R.id.textViewPay);

        layoutAlipay = (RelativeLayout) findViewById(R.id.layoutAlipay);
        imageViewAlipay = (ImageView) findViewById(R.id.imageViewAlipay);
        layoutWechat = (RelativeLayout) findViewById(R.id.layoutWechat);
        imageViewWechat = (ImageView) findViewById(R.id.imageViewWechat);
        layoutUppay = (RelativeLayout) findViewById(R.id.layoutUppay);
        imageViewUppay = (ImageView) findViewById(R.id.imageViewUppay);
        layoutUnionPay = (RelativeLayout) findViewById(R.id.layoutUnionPay);
        imageViewUnionPay = (ImageView) findViewById(R.id.imageViewUnionPay);
        layoutIcbc = (RelativeLayout) findViewById(R.id.layoutIcbc);
        imageViewIcbc = (ImageView) findViewById(R.id.imageViewIcbc);
        layoutWxJN = (RelativeLayout) findViewById(R.id.layoutWxJN);
        imageViewWxJN = (ImageView) findViewById(R.id.imageViewWxJN);
        layoutAliJN = (RelativeLayout) findViewById(R.id.layoutAliJN);
        imageViewAliJN = (ImageView) findViewById(R.id.imageViewAliJN);

        layoutIcbc2 = (RelativeLayout) findViewById(R.id.layoutIcbc2);
        imageViewIcbc2 = (ImageView) findViewById(R.id.imageViewIcbc2);
        layoutWxIcbc2 = (RelativeLayout) findViewById(R.id.layoutWxIcbc2);
        imageViewWxIcbc2 = (ImageView) findViewById(R.id.imageViewWxIcbc2);
        layoutAliIcbc2 = (RelativeLayout) findViewById(R.id.layoutAliIcbc2);
        imageViewAliIcbc2 = (ImageView) findViewById(R.id.imageViewAliIcbc2);

        // The shared request queue feeds the ImageLoader that draws the bank logo in the card
        // popup.
        queue = BaseApplication.getRequestQueue(this);
        imageLoader = new ImageLoader(queue, new BitmapCache());
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // The intent has to be read before the labels below are filled, since they depend on tn,
        // orderType and amount.
        getIntentData();

        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_paythird_title));

        if (tn != null) {
            textViewTn.setText(tn);
        }
        // Picks the title from orderType; any other type leaves the layout's text in place.
        if (orderType == OrderType.register) {
            textViewName.setText(getString(R.string.activity_home_order_title_reg));
        } else if (orderType == OrderType.recipe) {
            textViewName.setText(getString(R.string.activity_home_order_title_cli));
        } else if (orderType == OrderType.medicineScan) {
            textViewName.setText(getString(R.string.activity_home_order_title_scan));
        } else if (orderType == OrderType.inPrePay) {
            textViewName.setText(getString(R.string.activity_inhos_main_title));
        } else if (orderType == OrderType.medicineNet) {
            textViewName.setText(getString(R.string.activity_home_order_title_drug));
        }
        // Both the own-pay view and the total view show amount; totalAmount is not displayed.
        textViewOwnPay.setText(amount);
        textViewTotal.setText(amount);
    }

    @Override
    protected void initEvent() {
        textViewPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the value resetChoose leaves, meaning no row is ticked yet.
                if (thirdPayMethod == -1) {
                    Toast.makeText(PayThirdActivity.this, getString(R.string.activity_paythird_choose_one), Toast.LENGTH_LONG).show();
                } else {
                    // Disabled so a second tap cannot start a second payment; onResume,
                    // onBackPressed and onDestroy turn it back on.
                    textViewPay.setClickable(false);
                    startThirdPay();
                }
            }
        });
        layoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row first unticks every row and sets the method to -1, then ticks itself
                // and stores its own ID, so exactly one row is selected at a time. These IDs match
                // the ones updateViews reads from the server list and the branches in
                // startThirdPay.
                resetChoose();
                imageViewAlipay.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 3;
            }
        });
        layoutWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewWechat.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 6;
            }
        });
        layoutUppay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewUppay.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 5;
            }
        });
        layoutUnionPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewUnionPay.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 7;
            }
        });
        layoutIcbc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewIcbc.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 4;
            }
        });
        layoutWxJN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewWxJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 8;
            }
        });
        layoutAliJN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewAliJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 9;
            }
        });
        // IDs 21, 22 and 23 all lead to Icbc2PayAgent, which receives the ID itself to tell them
        // apart.
        layoutIcbc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewIcbc2.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 21;
            }
        });
        layoutWxIcbc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewWxIcbc2.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 22;
            }
        });
        layoutAliIcbc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChoose();
                imageViewAliIcbc2.setImageResource(R.drawable.checkbox_yellow_round_h);
                thirdPayMethod = 23;
            }
        });

        // 获取IP地址
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to a handler rather than run inline, so the address is saved after the
                // current setup work; doUPTokenPay later reads it back through
                // IpAddressUtil.getIpAddress.
                IpAddressUtil.saveIpAddress(PayThirdActivity.this);
            }
        });

        // 获取支付方式列表
        resetChoose();
        // For a zero-amount insurance run the payment is posted first, and the channel list is
        // fetched only after that call succeeds.
        if (insuZreoRun) {
            doInsuZreoRun();
        } else {
            getThirdMethodEntry();
        }
    }

    /**
     * Reads every order field from the launching intent. Extras that are absent stay null, and a
     * null intent leaves every field at the defaults from initView.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // 界面来源
        fromActivity = (Class) intent.getSerializableExtra("activity");

        // 订单类型
        orderType = (OrderType) intent.getSerializableExtra("orderType");
        orderId = intent.getStringExtra("orderId");

        // 订单数据
        tn = intent.getStringExtra("tn");
        registerEntity = (HisRegisterEntity) intent.getSerializableExtra("registerEntity");
        balanceInfoEntity = (HisBalanceInfoEntity) intent.getSerializableExtra("balanceInfoEntity");
        medStoreOrderEntity = (MedStoreOrderEntity) intent.getSerializableExtra("medStoreOrderEntity");
        hisInPrePayEntity = (HisInPrePayEntity) intent.getSerializableExtra("hisInPrePayEntity");
        orderResponseData = (OrderResponseData) intent.getSerializableExtra("orderResponseData");
        personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        hosId = intent.getStringExtra("hosId");

        // 支付金额
        amount = intent.getStringExtra("OwnPayAmt");
        totalAmount = intent.getStringExtra("TotalPayAmt");

        // 是否0元医保支付
        insuZreoRun = intent.getBooleanExtra("insuZreoRun", false);

        // 是否第三方支付付款
        directThird = intent.getBooleanExtra("directThird", false);

        // Without an order ID nothing can be paid, so the screen reports RESULT_CANCELED and
        // closes.
        if (StrUtil.isEmpty(orderId)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    /**
     * Re-enables the pay button on return from an external payment app or another screen, since
     * startThirdPay disabled it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (textViewPay != null) {
            textViewPay.setClickable(true);
        }
    }

    /**
     * With directThird the user must confirm leaving, and leaving then goes through
     * processCompletion rather than the normal back stack.
     */
    @Override
    public void onBackPressed() {
        if (textViewPay != null) {
            textViewPay.setClickable(true);
        }
        if (directThird) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    // 退出确认对话框
    private void showExitDialog() {
        // The dialog cannot be cancelled by the back key or by outside taps; its only button
        // confirms and navigates away.
        new MaterialDialog.Builder(PayThirdActivity.this)
                .title(R.string.prompt_alert)
                .content(R.string.activity_payonline_exit)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        processCompletion();
                    }
                }).cancelable(false).show();
    }

    /**
     * Returns to fromActivity, or HomeActivity when that is null. FLAG_ACTIVITY_CLEAR_TOP clears
     * the activities above an existing instance of that class in the task, and this screen then
     * finishes.
     */
    private void processCompletion() {
        if (fromActivity == null) {
            fromActivity = HomeActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(this,fromActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Stops the SMS countdown, so no TimerTask keeps posting to the handler after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (textViewPay != null) {
            textViewPay.setClickable(true);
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

    // 0元医保支付，先缴费再获取支付方式
    private void doInsuZreoRun() {
        // Posts a WalletPayReqData for the order through FetchInfo.payment. A non-null
        // OrderPayment leads to getThirdMethodEntry; a null one closes the screen with
        // RESULT_CANCELED.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        PayOnlineActivity.FetchInfo service = (PayOnlineActivity.FetchInfo) new NRestAdapter<PayOnlineActivity.FetchInfo>(
                PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                PayOnlineActivity.FetchInfo.class).setCookie(cookieStore).create();
        // When create() returns null, nothing is requested and no loading dialog appears.
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        WalletPayReqData data = new WalletPayReqData();
        data.setOrderType(orderType);
        data.setOrderId(orderId);
        // Scan orders also send the upload order number, so medStoreOrderEntity must be present
        // for that order type.
        if (orderType == OrderType.medicineScan) {
            data.setMgwUploadOrderNo(medStoreOrderEntity.getMgwUploadOrderNo());
        }
        service.payment(data, new NCallback<OrderPayment>(
                PayThirdActivity.this, new TypeReference<OrderPayment>() {
        }) {
            @Override
            public void onSuccess(int arg1, List<Header> headers, OrderPayment result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (result != null) {
                    getThirdMethodEntry();
                } else {
                    showToast("对不起，数据出错，请重试");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // An error code strictly between -10 and 10 with a message keeps the user here and
                // shows the message unless it is "1"; in that case no channel list is loaded. Any
                // other failure closes the screen with RESULT_CANCELED.
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    if (!"1".equals(errMsg)) {
                        Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    showToast("对不起，数据出错，请重试");
                    setResult(RESULT_CANCELED);
                    finish();
                }
                LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
            }
        });
    }

    /**
     * Routes the channel request by order type: online drug orders use the store server and the
     * order ID, scan orders use the store code, and all other types use the hospital ID.
     */
    private void getThirdMethodEntry() {
        if (orderType == OrderType.medicineNet) {
            getStoreNetMethod();
        } else if (orderType == OrderType.medicineScan) {
            getStoreMethod();
        } else {
            getThirdMethod();
        }
    }

    /**
     * Fetches the channels for the hospital given by getHosId and hands a non-null list to
     * updateViews; a null list leaves the rows unchanged.
     */
    private void getThirdMethod() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        PayOnlineActivity.FetchInfo service = (PayOnlineActivity.FetchInfo) new NRestAdapter<PayOnlineActivity.FetchInfo>(
                PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                PayOnlineActivity.FetchInfo.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The hospital ID is sent as getHosId returns it, even when that value is empty.
        service.thirdPayMethod(getHosId(),
                new NCallback<List<PayMethodEntity>>(
                        PayThirdActivity.this, new TypeReference<List<PayMethodEntity>>() {
                }) {
                    @Override
                    public void onSuccess(int arg1, List<Header> headers, List<PayMethodEntity> result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (result != null) {
                            updateViews(result);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                        // Only errors with a code strictly between -10 and 10 and a non-empty
                        // message are shown to the user; the rest are only logged. In both cases
                        // the rows stay as they were and no method is selected.
                        if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                            Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * Prefers the hosId extra. If that is null, it takes the ID from registerEntity, or else from
     * balanceInfoEntity. An empty result is logged but is still returned to the caller.
     */
    private String getHosId() {
        String getHosId = hosId;
        if (getHosId == null) {
            if (registerEntity != null) {
                getHosId = registerEntity.getHosId().toString();
            } else {
                getHosId = balanceInfoEntity.getHosId().toString();
            }
        }
        if (StrUtil.isEmpty(getHosId)) {
            LogUtil.e(PayThirdActivity.class.getSimpleName(), "获取医院id出错");
        }
        return getHosId;
    }

    /**
     * Channels for a scan order are looked up by the store code of medStoreOrderEntity, using the
     * base server.
     */
    private void getStoreMethod() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        PayOnlineActivity.FetchInfo service = (PayOnlineActivity.FetchInfo) new NRestAdapter<PayOnlineActivity.FetchInfo>(
                PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                PayOnlineActivity.FetchInfo.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        service.thirdPayMethodStore(medStoreOrderEntity.getStoreCode(), new NCallback<List<PayMethodEntity>>(
                PayThirdActivity.this, new TypeReference<List<PayMethodEntity>>() {
        }) {
            @Override
            public void onSuccess(int arg1, List<Header> headers, List<PayMethodEntity> result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (result != null) {
                    updateViews(result);
                }
            }

            @Override
            public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Online drug orders use the store server base URL and the order ID from orderResponseData
     * rather than a hospital ID.
     */
    private void getStoreNetMethod() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        PayOnlineActivity.FetchInfo service = (PayOnlineActivity.FetchInfo) new NRestAdapter<PayOnlineActivity.FetchInfo>(
                PayThirdActivity.this, HttpHelper.loadStoreHttpUrl(this),
                PayOnlineActivity.FetchInfo.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // orderResponseData must be present for medicineNet orders, since its order ID is read
        // without a null check.
        service.thirdPayMethodStoreNet(orderResponseData.getOrderid().toString(), new NCallback<List<PayMethodEntity>>(
                PayThirdActivity.this, new TypeReference<List<PayMethodEntity>>() {
        }) {
            @Override
            public void onSuccess(int arg1, List<Header> headers, List<PayMethodEntity> result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (result != null) {
                    updateViews(result);
                }
            }

            @Override
            public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Makes visible the row for each returned channel ID; IDs the switch does not list are
     * skipped. With exactly one channel, that row is also ticked and stored in thirdPayMethod, so
     * the user can pay without choosing. Example: a list holding only ID 6 shows and ticks the
     * layoutWechat row and sets the method to 6, while a list of 3 and 6 shows both rows and
     * leaves the method at -1.
     */
    private void updateViews(List<PayMethodEntity> methods) {
        // A null or empty list changes nothing, so no row is made visible and no method is set.
        if (methods != null && methods.size() > 0) {
            int methodSize = methods.size();
            boolean singleSelect = false;
            if (methodSize == 1) {
                singleSelect = true;
            }
            for (PayMethodEntity method : methods) {
                switch (method.getId().intValue()) {
                    case 3:
                        layoutAlipay.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewAlipay.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 3;
                        }
                        break;
                    case 4:
                        layoutIcbc.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewIcbc.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 4;
                        }
                        break;
                    case 5:
                        layoutUppay.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewUppay.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 5;
                        }
                        break;
                    case 6:
                        layoutWechat.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewWechat.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 6;
                        }
                        break;
                    case 7:
                        layoutUnionPay.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewUnionPay.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 7;
                        }
                        break;
                    case 8:
                        layoutWxJN.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewWxJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 8;
                        }
                        break;
                    case 9:
                        layoutAliJN.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewAliJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 9;
                        }
                        break;
                    case 21:
                        layoutIcbc2.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewIcbc2.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 21;
                        }
                        break;
                    case 22:
                        layoutWxIcbc2.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewWxIcbc2.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 22;
                        }
                        break;
                    case 23:
                        layoutAliIcbc2.setVisibility(View.VISIBLE);
                        if (singleSelect) {
                            imageViewAliIcbc2.setImageResource(R.drawable.checkbox_yellow_round_h);
                            thirdPayMethod = 23;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Unticks all ten rows and sets thirdPayMethod to -1, so the pay button refuses to start until
     * a row is chosen again.
     */
    private void resetChoose() {
        imageViewAlipay.setImageResource(R.drawable.checkbox_round_n);
        imageViewWechat.setImageResource(R.drawable.checkbox_round_n);
        imageViewUppay.setImageResource(R.drawable.checkbox_round_n);
        imageViewUnionPay.setImageResource(R.drawable.checkbox_round_n);
        imageViewIcbc.setImageResource(R.drawable.checkbox_round_n);
        imageViewWxJN.setImageResource(R.drawable.checkbox_round_n);
        imageViewAliJN.setImageResource(R.drawable.checkbox_round_n);

        imageViewIcbc2.setImageResource(R.drawable.checkbox_round_n);
        imageViewWxIcbc2.setImageResource(R.drawable.checkbox_round_n);
        imageViewAliIcbc2.setImageResource(R.drawable.checkbox_round_n);

        thirdPayMethod = -1;
    }

    // 支付
    private AlipayAgent alipayAgent;
    /**
     * Agents are kept in fields for the lifetime of the screen, while the Icbc2PayAgent in
     * startThirdPay lives only in a local variable.
     */
    private JnAlipayAgent jnAlipayAgent;
    private JnWxPayAgent jnWxPayAgent;
    private WechatPayAgent wechatPayAgent;
    private UppayAgent uppayAgent;
    /**
     * Selected channel ID, or -1 when none is selected. The row listeners, updateViews and
     * resetChoose write it; the pay button and startThirdPay read it.
     */
    private int thirdPayMethod = -1;

    /**
     * *********************************** ********************支付部分********************
     * **********************************************************
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 carries a pay_result extra, which is compared without regard to case
        // against success, fail and cancel; only success completes the payment, and any other
        // value is ignored. Request code 11 is the card-binding screen started by doUPAddAndPay.
        switch (requestCode) {
            case 10:// 银联回调
                if (data != null && resultCode == RESULT_OK) {
                    String result = data.getExtras().getString("pay_result");
                    if (result.equalsIgnoreCase("success")) {
                        finishPayment();
                    } else if (result.equalsIgnoreCase("fail")) {
                        Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                    } else if (result.equalsIgnoreCase("cancel")) {
                        Toast.makeText(this, "支付被取消", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 11:// 银联开通后返回
                // After binding, the card list is reloaded with autoOpen false, so an empty list
                // shows a toast instead of opening the binding screen again in a loop.
                if (resultCode == RESULT_OK) {
                    startUnionPay(false);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "开通被取消", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the payment route for thirdPayMethod. Each agent's success and to-confirm callbacks
     * complete the payment, while error and cancel only show a toast, so the user stays here and
     * can retry once onResume re-enables the button. ID 5 goes through getParamsAndPay and ID 7
     * through the card-token flow.
     */
    private void startThirdPay() {
        if (thirdPayMethod == 3) {
            alipayAgent = new AlipayAgent(PayThirdActivity.this) {
                @Override
                public void onPaySuccess(String result) {
                    finishPayment();
                }

                @Override
                public void onPayError(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String result) {
                    finishPayment();
                }

                @Override
                public void onPayCancel(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            // This agent fetches its own parameters from orderId and orderType before paying.
            alipayAgent.getParamsAndPay(orderId, orderType);
        } else if (thirdPayMethod == 4) {

        } else if (thirdPayMethod == 5) {
            // ID 5 uses this activity's own getParamsAndPay rather than an agent object.
            getParamsAndPay(orderId, orderType);
        } else if (thirdPayMethod == 6) {
            wechatPayAgent = new WechatPayAgent(PayThirdActivity.this) {
                @Override
                public void onPaySuccess(String result) {
                    finishPayment();
                }

                @Override
                public void onPayError(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付失败:" + result, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String result) {
                    finishPayment();
                }

                @Override
                public void onPayCancel(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            // PayManager.startPay drives the agent with the order; the outcome comes back through
            // the overridden callbacks above.
            PayManager.startPay(orderId, orderType, wechatPayAgent);
        } else if (thirdPayMethod == 7) {
            // Card-token flow with autoOpen true, so a user with no bound card goes straight to
            // the binding screen.
            startUnionPay(true);
        } else if (thirdPayMethod == 8) {
            // The JnWx branch needs the record ID of the order's entity. It stays null for order
            // types other than register, recipe and medicineScan.
            String uid = null;
            if (orderType == OrderType.register) {
                uid = registerEntity.getId().toString();
            } else if (orderType == OrderType.recipe) {
                uid = balanceInfoEntity.getId();
            } else if (orderType == OrderType.medicineScan) {
                uid = medStoreOrderEntity.getId().toString();
            }
            // Copied into a final local so the anonymous agent below can capture it.
            final String id = uid;
            jnWxPayAgent = new JnWxPayAgent(PayThirdActivity.this) {
                @Override
                public void onPaySuccess(String result) {
                    // Success here first reports to the server through regPaySuccessJnwx, which
                    // then completes the payment.
                    regPaySuccessJnwx(id);
                }

                @Override
                public void onPayError(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付失败:" + result, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String result) {
                    regPaySuccessJnwx(id);
                }

                @Override
                public void onPayCancel(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            PayManager.startPay(orderId, orderType, jnWxPayAgent);
        } else if (thirdPayMethod == 9) {
            String uid = null;
            if (orderType == OrderType.register) {
                uid = registerEntity.getId().toString();
            } else if (orderType == OrderType.recipe) {
                uid = balanceInfoEntity.getId();
            } else if (orderType == OrderType.medicineScan) {
                uid = medStoreOrderEntity.getId().toString();
            }
            // This agent receives the entity ID through its constructor, instead of through a
            // later callback.
            jnAlipayAgent = new JnAlipayAgent(PayThirdActivity.this, uid) {
                @Override
                public void onPaySuccess(String result) {
                    finishPayment();
                }

                @Override
                public void onPayError(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String result) {
                    finishPayment();
                }

                @Override
                public void onPayCancel(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            jnAlipayAgent.getParamsAndPay(orderId, orderType);
        } else if (thirdPayMethod == 21 || thirdPayMethod == 22 || thirdPayMethod == 23) {
            // The channel ID itself is passed to the agent; this is how the three IDs 21, 22 and
            // 23 are told apart.
            Icbc2PayAgent icbcAgent = new Icbc2PayAgent(PayThirdActivity.this, thirdPayMethod) {
                @Override
                public void onPaySuccess(String result) {
                    finishPayment();
                }

                @Override
                public void onPayError(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付失败:" + result, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String result) {
                    finishPayment();
                }

                @Override
                public void onPayCancel(String result) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            PayManager.startPay(orderId, orderType, icbcAgent);
        }
    }

    /**
     * Asks the server for the payment parameters of the order and passes the returned string to
     * UPPayAssistEx.startPay; that result comes back through onActivityResult with request code
     * 10. A null string ends silently with the loading dialog hidden.
     */
    private void getParamsAndPay(String orderNo, OrderType orderType) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(PayThirdActivity.this);
        UppayAgent.FetchUppay service = (UppayAgent.FetchUppay) new NRestAdapter<UppayAgent.FetchUppay>(
                PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                UppayAgent.FetchUppay.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        service.getParams(orderType, orderNo, new NCallback<String>(
                PayThirdActivity.this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int arg0, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (result != null) {
                    // The call hands control to the external payment flow; this screen waits for
                    // its result in onActivityResult.
                    UPPayAssistEx.startPay(PayThirdActivity.this, null, null, result, "00");
                }
            }

            @Override
            public void onFailure(int arg0, List<Header> headers, int errCode, String errMsg, Throwable arg3) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayThirdActivity.class.getSimpleName(), "支付失败:" + errMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Notifies the server of a JnWx payment using the entity ID, choosing the callback by order
     * type. The payment is completed whether the notify call succeeds or fails, so a server error
     * never blocks the success page. medicineNet and all other types skip the call and complete at
     * once.
     */
    private void regPaySuccessJnwx(String id) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(PayThirdActivity.this);
        PayOnlineActivity.FetchInfo service = (PayOnlineActivity.FetchInfo) new NRestAdapter<PayOnlineActivity.FetchInfo>(
                PayThirdActivity.this,
                orderType == OrderType.medicineNet ? HttpHelper.loadStoreHttpUrl(this) : HttpHelper.loadBaseHttpUrl(this),
                PayOnlineActivity.FetchInfo.class).setTimeout(600).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // recipe, register and medicineScan each have their own server callback, keyed by the
        // entity ID that startThirdPay gathered.
        if (orderType == OrderType.recipe) {
            service.balSuccessCallback(id, new NCallback<String>(
                    PayThirdActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int arg1, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    finishPayment();
                }

                @Override
                public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                    LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    finishPayment();
                }
            });
        } else if (orderType == OrderType.register) {
            service.regSuccessCallback(id, new NCallback<String>(
                    PayThirdActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int arg1, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    finishPayment();
                }

                @Override
                public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                    LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    finishPayment();
                }
            });
        } else if (orderType == OrderType.medicineScan) {
            service.qrSuccessCallback(id, new NCallback<String>(
                    PayThirdActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int arg1, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    finishPayment();
                }

                @Override
                public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                    LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    finishPayment();
                }
            });
        } else if (orderType == OrderType.medicineNet) {
            // medicineNet orders have no notify call here and finish at once.
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            finishPayment();
        } else {// 住院预交
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            finishPayment();
        }
    }

    /**
     * Shorthand for a completion with no card payment serial: it broadcasts and shows the success
     * page directly.
     */
    private void finishPayment() {
        finishPayment(null);
    }

    /**
     * A non-null intent comes only from doUPTokenPay and holds paymentSn. It routes through
     * regPaySuccess, which passes the serial on only for scan and in-hospital prepay orders. A
     * null intent broadcasts MAINACTIVITY_NEW_ORDER and opens the result screen.
     */
    private void finishPayment(Intent intent) {
        if (intent != null) {
            if (orderType == OrderType.medicineScan || orderType == OrderType.inPrePay) {
                regPaySuccess(intent.getStringExtra("paymentSn"));
            } else {
                regPaySuccess(null);
            }
        } else {
            Intent ordereIntent = new Intent();
            // The MAINACTIVITY_NEW_ORDER broadcast is sent before this screen closes, so receivers
            // learn about the paid order.
            ordereIntent.setAction("MAINACTIVITY_NEW_ORDER");
            ordereIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(ordereIntent);
            showPaySuccess();
        }
    }

    /**
     * Confirms a card-token payment with the server before the success page is shown. Recipe and
     * register orders confirm by orderId; scan and prepay orders query by paymentSn on a separate
     * UnionPayNetOperate service; all other types go straight to the success page.
     */
    private void regPaySuccess(final String paymentSn) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        PayOnlineActivity.FetchInfo service = (PayOnlineActivity.FetchInfo) new NRestAdapter<PayOnlineActivity.FetchInfo>(
                PayThirdActivity.this,
                orderType == OrderType.medicineNet ? HttpHelper.loadStoreHttpUrl(this) : HttpHelper.loadBaseHttpUrl(this),
                PayOnlineActivity.FetchInfo.class).setTimeout(600).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        if (orderType == OrderType.recipe) {
            service.balSuccessCallback(orderId, new NCallback<String>(
                    PayThirdActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int arg1, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    // Only an exact "OK" broadcasts and shows success; any other reply hides the
                    // loading dialog and leaves the user on this screen. A failed request still
                    // shows the success page, but without the broadcast.
                    if ("OK".equals(result)) {
                        Intent ordereIntent = new Intent();
                        ordereIntent.setAction("MAINACTIVITY_NEW_ORDER");
                        ordereIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(ordereIntent);
                        showPaySuccess();
                    }
                }

                @Override
                public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                    LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    showPaySuccess();
                }
            });
        } else if (orderType == OrderType.register) {
            service.regSuccessCallback(orderId, new NCallback<String>(
                    PayThirdActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int arg1, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    // Register orders show success on "OK" without sending the new-order
                    // broadcast.
                    if ("OK".equals(result)) {
                        showPaySuccess();
                    }
                }

                @Override
                public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                    LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    showPaySuccess();
                }
            });
        } else if (orderType == OrderType.medicineScan || orderType == OrderType.inPrePay) {
            // Built with the base URL and without the setTimeout call used on the FetchInfo
            // service above.
            UnionPayNetOperate unionService = (UnionPayNetOperate) new NRestAdapter<UnionPayNetOperate>(
                    PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                    UnionPayNetOperate.class).setCookie(cookieStore).create();
            // If this service cannot be created, the loading dialog is hidden and the user stays
            // on this screen.
            if (unionService == null) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                return;
            }
            unionService.queryPayment(paymentSn, new NCallback<String>(
                    PayThirdActivity.this, String.class) {
                @Override
                public void onSuccess(int arg1, List<Header> headers, String result) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    // Compared without regard to case here, unlike the exact "OK" checks in the
                    // branches above.
                    if ("OK".equalsIgnoreCase(result)) {
                        Intent ordereIntent = new Intent();
                        ordereIntent.setAction("MAINACTIVITY_NEW_ORDER");
                        ordereIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(ordereIntent);
                        showPaySuccess();
                    }
                }

                @Override
                public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                    LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    showPaySuccess();
                }
            });
        } else if (orderType == OrderType.medicineNet) {
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            showPaySuccess();
        } else {
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            showPaySuccess();
        }
    }

    /**
     * Opens PayResultActivity with the displayed order number and title, the total rather than the
     * own-pay amount, and fromActivity so that screen can route back; this screen then finishes.
     */
    private void showPaySuccess() {
        Intent intent = new Intent();
        intent.putExtra("tn", textViewTn.getText().toString().trim());
        intent.putExtra("orderName", textViewName.getText().toString().trim());
        intent.putExtra("orderAmt", totalAmount);
        intent.putExtra("activity", fromActivity);
        intent.setClass(PayThirdActivity.this, PayResultActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * *******************************银联支付部分*******************
     * *******************************************************
     */

    // 数据
    private CupTokenData curUpToken;

    /**
     * Inflates both popup layouts once and prepares the card list, the timer and the countdown
     * handler. onCreate runs it before the user can tap pay, and every union-pay popup depends on
     * it.
     */
    @SuppressLint("HandlerLeak")
    public void initUnionPay() {
        LayoutInflater scanLayoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        popViewUnionPay = (RelativeLayout) scanLayoutInflater.inflate(
                R.layout.view_unionpay_popup, null);
        popViewCards = (RelativeLayout) scanLayoutInflater.inflate(R.layout.view_unionpay_popup_cards, null);
        imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Created empty here so startUnionPay can refill it and the card adapter can share the
        // same list.
        upTokenList = new ArrayList<CupTokenData>();
        // First Timer; sendSMS replaces it before each countdown.
        timer = new Timer();
        handler = new Handler() {
            // The resend label is read once. It is a MessageFormat pattern whose argument is the
            // number of seconds left.
            String countMsg = PayThirdActivity.this.getResources().getString(
                    R.string.insurance_addmod_sms_btn_resend);

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Positive values are seconds left. 0 ends the countdown and re-enables the send
                // button. -1 comes from doUPTokenPay when the server demands an SMS code, and it
                // swaps the one-tap button for the phone row and the code grid.
                if (msg.what > 0) {
                    buttonSend.setText(MessageFormat.format(countMsg, msg.what));
                } else if (msg.what == 0) {
                    // Cancels the whole timer, not just the task; sendSMS therefore creates a new
                    // Timer for the next countdown.
                    timer.cancel();
                    buttonSend.setText(PayThirdActivity.this.getResources()
                            .getString(R.string.insurance_addmod_sms_btn_send));
                    buttonSend.setClickable(true);
                    buttonSend.setTextColor(getResources().getColor(
                            R.color.gray_orginal));
                } else if (msg.what == -1) {
                    buttonPay.setVisibility(View.GONE);
                    layoutPhone.setVisibility(View.VISIBLE);
                    gridpwd.setVisibility(View.VISIBLE);
                    Toast.makeText(PayThirdActivity.this, getString(R.string.activity_payonline_error_nofast), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Loads the user's bound cards. A non-empty list replaces upTokenList, preselects its first
     * card and shows the payment popup. An empty list opens the binding screen only when autoOpen
     * is true, the pay-button path; after returning from binding it is false, so an empty list
     * then only shows a toast. A null list does nothing beyond hiding the loading dialog.
     */
    private void startUnionPay(boolean autoOpen) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        UnionPayNetOperate service = (UnionPayNetOperate) new NRestAdapter<UnionPayNetOperate>(
                PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                UnionPayNetOperate.class).setTimeout(600)
                .setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        service.getCardList(new NCallback<List<CupTokenData>>(
                PayThirdActivity.this, new TypeReference<List<CupTokenData>>() {
        }) {
            @Override
            public void onSuccess(int arg1, List<Header> headers, List<CupTokenData> result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (result != null) {
                    if (result.isEmpty()) {
                        if (autoOpen) {
                            doUPAddAndPay();
                        } else {
                            Toast.makeText(PayThirdActivity.this, "您尚未绑定银行卡，请先绑定银行卡", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        upTokenList.clear();
                        upTokenList.addAll(result);
                        // The first card is the default until setCurUpToken changes it.
                        curUpToken = upTokenList.get(0);
                        showUnionPay();
                    }
                }
            }

            @Override
            public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    // 展示弹出窗口
    private void showUnionPay() {
        // The window is built once; the listeners and texts below are set on every show, so they
        // reflect the current curUpToken and orderType.
        if (popupWindowUnionPay == null) {
            popupWindowUnionPay = new PopupWindow(popViewUnionPay);
            // Four fifths of the visible frame width: for example, 864 px on a 1080 px frame.
            popupWindowUnionPay.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowUnionPay.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindowUnionPay.update();
            popupWindowUnionPay.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowUnionPay.setOutsideTouchable(true);
            popupWindowUnionPay.setAnimationStyle(R.style.PopupAnimation);
            popupWindowUnionPay.setFocusable(true);
            popupWindowUnionPay.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Outside touches are consumed, so they do not dismiss the popup; it closes through the
        // close icon, the card row, a completed code or a payment result.
        popupWindowUnionPay.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        popupWindowUnionPay
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing resets the whole SMS state: the keyboard is hidden, the code
                        // grid cleared, the countdown stopped, the send button re-enabled and the
                        // window brightness restored from lp.
                        hideInputMethod(gridpwd);
                        hideInputMethod();
                        gridpwd.clearPassword();
                        if (timer != null) {
                            timer.cancel();
                        }
                        buttonSend.setClickable(true);
                        buttonSend.setTextColor(getResources().getColor(
                                R.color.gray_orginal));
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        // The keyboard is hidden once more 100 ms after the dismissal, in addition
                        // to the immediate calls above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideInputMethod();
                            }
                        }, 100);

                    }
                });
        ImageView imageViewClose = (ImageView) popViewUnionPay
                .findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindowUnionPay.dismiss();
            }
        });

        TextView textViewContent = (TextView) popViewUnionPay
                .findViewById(R.id.textViewContent);
        // The title is picked from orderType; scan orders use the drug title here but the scan
        // title on the main screen.
        if (orderType == OrderType.register) {
            textViewContent.setText(getString(R.string.activity_home_order_title_reg));
        } else if (orderType == OrderType.recipe) {
            textViewContent.setText(getString(R.string.activity_home_order_title_cli));
        } else if (orderType == OrderType.medicineScan) {
            textViewContent.setText(getString(R.string.activity_home_order_title_drug));
        } else if (orderType == OrderType.inPrePay) {
            textViewContent.setText(getString(R.string.activity_inhos_main_title));
        }
        TextView textViewAmount = (TextView) popViewUnionPay.findViewById(R.id.textViewAmount);
        textViewAmount.setText(amount);

        ImageView imageViewCard = (ImageView) popViewUnionPay
                .findViewById(R.id.imageViewCard);
        // The logo is loaded only when a URL exists; the ImageLoader shows logo_unionpay while
        // loading and on error.
        if (StrUtil.isNotEmpty(curUpToken.getBankLogoUrl())) {
            imageLoader.get(
                    curUpToken.getBankLogoUrl(),
                    ImageLoader.getImageListener(imageViewCard,
                            R.drawable.logo_unionpay,
                            R.drawable.logo_unionpay));
        }

        TextView textViewCard = (TextView) popViewUnionPay.findViewById(R.id.textViewCard);
        // The card label is the issuer name, the card type and the account number in parentheses,
        // joined without separators.
        if (curUpToken != null) {
            textViewCard.setText(curUpToken.getIssInsName() + curUpToken.getPayCardType() + "("
                    + curUpToken.getAccNo() + ")");
        }
        RelativeLayout relativeLayoutCard = (RelativeLayout) popViewUnionPay
                .findViewById(R.id.layoutCard);
        relativeLayoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payment popup is closed before the card list opens 200 ms later, so the two
                // popups are never shown together.
                popupWindowUnionPay.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUPCards();
                    }
                }, 200);
            }
        });
        layoutPhone = (RelativeLayout) popViewUnionPay.findViewById(R.id.layoutPhone);
        // The first part keeps characters 0 to 2, because the length minus the length of
        // substring(3) is always 3, and the tail starts at index 7. For 12345678901 this gives
        // 123****8901. The stored number must have at least seven characters.
        TextView textViewPhone = (TextView) popViewUnionPay
                .findViewById(R.id.textViewPhone);
        // 手机号中间四位以*显示
        textViewPhone.setText(curUpToken.getCustomerInfo().substring(0, curUpToken.getCustomerInfo().length() - curUpToken.getCustomerInfo().substring(3).length()) + "****"
                + curUpToken.getCustomerInfo().substring(7));
        buttonSend = (Button) popViewUnionPay.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });
        gridpwd = (GridPasswordView) popViewUnionPay.findViewById(R.id.gridpwd);
        // The grid accepts numbers only and shows the typed digits.
        gridpwd.setPasswordVisibility(true);
        gridpwd.setPasswordType(PasswordType.NUMBER);
        gridpwd.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String arg0) {
                // A full six-digit code is paid only after a successful SMS send. The popup is
                // dismissed first, which clears the grid, and the flag is reset so the next
                // attempt needs a new code. With no SMS sent, the grid is cleared and the user is
                // told to get a code first.
                if (arg0.length() == 6) {
                    if (unionSmsSended) {
                        popupWindowUnionPay.dismiss();
                        unionSmsSended = false;
                        doUPTokenPay(arg0);
                    } else {
                        gridpwd.clearPassword();
                        Toast.makeText(PayThirdActivity.this, "请先获取验证码", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onInputFinish(String arg0) {
            }
        });
        buttonPay = (Button) popViewUnionPay.findViewById(R.id.buttonPay);
        // One-tap pay sends an empty code; the server may answer with "sms" to force the code
        // path.
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUPTokenPay("");
            }
        });
        // A scan order gets the one-tap layout only when fastPay was false on entry, and the flag
        // flips to true. The next showUnionPay call, such as after returning from the card list,
        // flips it back and shows the SMS layout. Every other order type always gets the phone row
        // and the code grid.
        if (orderType == OrderType.medicineScan && !fastPay) {
            buttonPay.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.GONE);
            gridpwd.setVisibility(View.GONE);
            fastPay = true;
        } else {
            buttonPay.setVisibility(View.GONE);
            layoutPhone.setVisibility(View.VISIBLE);
            gridpwd.setVisibility(View.VISIBLE);
            fastPay = false;
        }

        // Shown only when it is not already showing; the window is dimmed to 0.3 alpha, and lp is
        // kept for the dismiss listener to restore.
        if (popupWindowUnionPay != null && !popupWindowUnionPay.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowUnionPay.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);

            if (fastPay) {

            } else {
                // In SMS mode the keyboard is toggled 100 ms after the popup is shown, rather than
                // at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
            }
        }
    }

    /**
     * Requests a code for the current card's phone number and order. The send button is disabled
     * and greyed before the call. Any reply starts the 60-second countdown, but only an "OK" reply
     * sets unionSmsSended. A failed request restores the button at once.
     */
    private void sendSMS() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        UnionPayNetOperate service = (UnionPayNetOperate) new NRestAdapter<UnionPayNetOperate>(
                PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                UnionPayNetOperate.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        buttonSend.setClickable(false);
        buttonSend.setTextColor(getResources().getColor(R.color.gray_hint));
        buttonSend.setText("短信发送中");
        // Cleared before the request, so a code typed while the send is pending is refused until
        // "OK" arrives.
        unionSmsSended = false;
        service.sendSms(orderType.toString(),
                orderId,
                curUpToken.getId().toString(),
                curUpToken.getCustomerInfo(), new NCallback<String>(
                        PayThirdActivity.this, String.class) {
                    @Override
                    public void onSuccess(int arg1, List<Header> headers, String result) {
                        if ("OK".equalsIgnoreCase(result)) {
                            unionSmsSended = true;
                        } else {
                            // A non-OK reply closes the popup and shows the reply text, yet the
                            // countdown below still starts.
                            popupWindowUnionPay.dismiss();
                            Toast.makeText(PayThirdActivity.this, result, Toast.LENGTH_LONG)
                                    .show();
                        }
                        // Trace with allTime 60: the first tick sends 60 and leaves 59; the 61st
                        // tick sends 0 and leaves -1, which cancels the task. The handler
                        // therefore sees 60 down to 0 over 60 seconds.
                        timerTask = new TimerTask() {
                            int time = allTime;

                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = time--;
                                // Ticks run on the timer thread, so the view updates are posted to
                                // the main-thread handler rather than done here.
                                handler.sendMessage(message);
                                if (time < 0) {
                                    this.cancel();
                                }
                            }
                        };
                        // No countdown starts while timer is null, which is the state onDestroy
                        // leaves.
                        if (timer != null) {
                            // 计时器可能已被取消，取消后不能再安排任务
                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(timerTask, 0, 1000);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                        if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                            Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                        buttonSend.setClickable(true);
                        buttonSend.setTextColor(getResources().getColor(
                                R.color.gray_orginal));
                        buttonSend.setText(R.string.activity_payonline_sendsms);
                    }
                });
    }

    // 银行卡列表弹框
    private void showUPCards() {
        // Lists the bound cards in a second popup sized to the list. Its back icon returns to the
        // payment popup, and its add row opens the binding screen.
        final float factor = getResources().getDisplayMetrics().density;
        if (popupWindowCards == null) {
            popupWindowCards = new PopupWindow(popViewCards);
            popupWindowCards.setWidth(caculateScreenWidth() * 4 / 5);
        }
        // The height grows by 60 dp per card on a 110 dp base: three cards at density 2.0 give
        // (110 + 180) * 2 = 580 px.
        popupWindowCards.setHeight((int) ((110 + 60 * upTokenList.size()) * factor));
        popupWindowCards.update();
        popupWindowCards.setBackgroundDrawable(new ColorDrawable(0));
        // The popup is not focusable, not outside-touchable, and outside touches are consumed, so
        // it closes only through the back icon, the add row or setCurUpToken.
        popupWindowCards.setOutsideTouchable(false);
        popupWindowCards.setFocusable(false);
        popupWindowCards.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        popupWindowCards
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Only restores the brightness; unlike the payment popup it has no SMS
                        // state to reset.
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
        ImageView imageViewBack = (ImageView) popViewCards.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowCards.dismiss();
                // The payment popup is reopened after 100 ms, and showUnionPay re-reads curUpToken
                // for the card text.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUnionPay();
                    }
                }, 100);
            }
        });
        TextView textViewAdd = (TextView) popViewCards.findViewById(R.id.textViewAdd);
        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is closed before the binding screen opens; that result returns as
                // request code 11.
                popupWindowCards.dismiss();
                doUPAddAndPay();
            }
        });
        ListView listView = (ListView) popViewCards.findViewById(R.id.listView);
        // The adapter is given upTokenList itself, so it shows exactly what startUnionPay filled
        // in.
        UnionPayCardsAdapter adapter = new UnionPayCardsAdapter(PayThirdActivity.this, upTokenList);
        listView.setAdapter(adapter);

        if (popupWindowCards != null && !popupWindowCards.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowCards.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Opens UnionPayBankActivity with the order and person data. Its result arrives as request
     * code 11, where RESULT_OK reloads the cards without opening the binding screen again.
     */
    private void doUPAddAndPay() {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("personInfoEntity", personInfoEntity);
        intent.setClass(this, UnionPayBankActivity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * Pays the order with the current card and an SMS code, which is empty for one-tap. The
     * request carries the device ID and the IP, so READ_PHONE_STATE is checked first; without it
     * the user is told and nothing is sent. A non-null result completes the payment with its
     * serial number through finishPayment(Intent).
     */
    private void doUPTokenPay(String code) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        UnionPayNetOperate service = (UnionPayNetOperate) new NRestAdapter<UnionPayNetOperate>(
                PayThirdActivity.this, HttpHelper.loadBaseHttpUrl(this),
                UnionPayNetOperate.class).setTimeout(600).setCookie(cookieStore).create();
        if (service == null) {
            // A one-tap popup that is still open is closed even when no request can be made.
            if (fastPay && popupWindowUnionPay != null && popupWindowUnionPay.isShowing()) {
                fastPay = false;
                popupWindowUnionPay.dismiss();
            }
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The sms field carries the typed code, or an empty string from the one-tap button.
        BankCardData data = new BankCardData();
        data.setOrderId(orderId);
        data.setOrderType(orderType);
        data.setSms(code);
        data.setBankCardId(curUpToken.getId());

        // This method only checks for the permission; it never requests it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            Toast.makeText(PayThirdActivity.this, "您需要先授予读取手机设备信息的的权限", Toast.LENGTH_LONG).show();
            return;
        }

        // The device ID and the IP are read only after the permission check passes.
        data.setDeviceId(NetworkUtil.getIMEIOrUuid(this));
        data.setIp(IpAddressUtil.getIpAddress(this));

        service.tokenPay(data, new NCallback<BankCardPayResult>(
                PayThirdActivity.this, BankCardPayResult.class) {
            @Override
            public void onSuccess(int arg1, List<Header> headers, BankCardPayResult result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // In one-tap mode the popup is still open and is closed here; in SMS mode it was
                // already dismissed when the code was entered.
                if (fastPay && popupWindowUnionPay != null && popupWindowUnionPay.isShowing()) {
                    fastPay = false;
                    popupWindowUnionPay.dismiss();
                }
                if (result != null) {
                    Intent intent = new Intent();
                    intent.putExtra("paymentSn", result.getSn());
                    finishPayment(intent);
                }
            }

            @Override
            public void onFailure(int arg0, List<Header> arg1, int errCode, String errMsg, Throwable arg3) {
                // "sms"表示需要短信验证，改为短信验证码支付
                if ("sms".equals(errMsg)) {
                    // fastPay is cleared and the switch to SMS mode goes through handler message
                    // -1. That message hides the one-tap button and shows the phone row and the
                    // grid while the popup stays open.
                    fastPay = false;
                    Message message = new Message();
                    message.what = -1;
                    handler.sendMessage(message);
                } else {
                    if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                        Toast.makeText(PayThirdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e(PayThirdActivity.class.getSimpleName(), errMsg);
                    if (fastPay && popupWindowUnionPay != null && popupWindowUnionPay.isShowing()) {
                        fastPay = false;
                        popupWindowUnionPay.dismiss();
                    }
                }
                // The loading dialog is hidden on every failure path, after either the sms switch
                // or the error toast.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Returns the right edge of the window's visible frame, which equals its width when the frame
     * starts at x 0.
     */
    private int caculateScreenWidth() {
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    public CupTokenData getCurUpToken() {
        return curUpToken;
    }

    /**
     * Public, so the selected card can be changed from outside this class. If the card list is
     * open, it is closed and the payment popup is reopened after 100 ms to show the new card;
     * otherwise only the field changes.
     */
    public void setCurUpToken(CupTokenData curUpToken) {
        this.curUpToken = curUpToken;
        if (popupWindowCards != null && popupWindowCards.isShowing()) {
            popupWindowCards.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUnionPay();
                }
            }, 100);
        }
    }
}

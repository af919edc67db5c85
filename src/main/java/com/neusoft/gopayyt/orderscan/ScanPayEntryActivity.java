/*
 * Shows a payment code screen for an insured person. It loads that person, asks the server for a
 * code string, and draws the string as a CODE_128 barcode and as a QR code. While the screen is
 * resumed, it polls the server for an order placed against that person. onCreate runs initView,
 * then initData, which builds the insurance agent, then initEvent, which wires clicks, creates the
 * main-thread handler and starts the agent load. onResume starts two timers that post message 1
 * every 60 s to reload the code and message 2 every 2 s to query orders; onPause and onDestroy
 * cancel them. Results from child screens arrive through onActivityResult, or on API levels below
 * 21 through the bus in onAgentEvent, and both apply the same switch.
 */
package com.neusoft.gopayyt.orderscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.ImageUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StatusBarUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.base.utils.ZXingUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.InsuranceQrListActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.orderscan.data.QrCodeDto;
import com.neusoft.gopayyt.orderscan.data.QrOrderResult;
import com.neusoft.gopayyt.orderscan.data.QrResult;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopayyt.ytj.YtjLoginActivity;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

// 医保支付
public class ScanPayEntryActivity extends SiActivity {
    /** 查询支付结果定时时间 */
    private static final int TIMER_INTEVAL_QUERY = 2 * 1000;

    /** 重新获取二维码定时时间 */
    private static final int TIMER_INTEVAL_REFRESH = 60 * 1000;

    /**
     * Root layout; the authentication popup is centred on it through showAtLocation.
     */
    private RelativeLayout layoutMain;

    private TextView textViewTitle;

    private ImageView imageViewBack;

    private RelativeLayout layoutMember;

    private TextView textViewName;

    private TextView textViewIdNumber;

    /**
     * Shows the CODE_128 barcode drawn by createOneDCode; tapping it reloads the code without the
     * loading dialog.
     */
    private ImageView imageViewBarCode;

    /**
     * Shows the QR code built from the same string as the barcode; tapping it also reloads without
     * the loading dialog.
     */
    private ImageView imageViewQrCode;

    /**
     * Cover drawn over the codes while the person is not authenticated; getTwoCodes hides it again
     * once a code string has loaded.
     */
    private RelativeLayout layoutMask;

    private TextView textViewMask;

    /**
     * Holds the code text and the refresh icon; it is made invisible whenever the mask is shown.
     */
    private LinearLayout layoutRefresh;

    /**
     * Shows the raw code string as text; tapping it reloads the code and shows the loading dialog.
     */
    private TextView textViewQrCode;

    private ImageView imageViewRefresh;

    private TextView textViewECard;

    private TextView textViewScan;

    /**
     * Refresh timer that posts message 1; initTimer creates it in onResume, and onPause and
     * onDestroy cancel it and set it to null.
     */
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Order-query timer that posts message 2 on its own thread, with the same lifecycle as the
     * refresh timer.
     */
    private Timer timer2;

    private TimerTask timerTask2;

    private DrugLoadingDialog loadingDialog;

    /** 患者信息 */
    private PersonInfoEntity personInfo;

    /**
     * Screen density from initView, used to turn dp sizes into pixels, e.g. 182 dp at density 3.0
     * gives a QR bitmap 546 px wide.
     */
    private float scale;

    /**
     * Last code string loaded by getTwoCodes; queryOrder does nothing while it is null or empty,
     * so polling starts only after the first code loads.
     */
    private String curQrCode;

    /**
     * Authentication popup, built on the first showNeedAuthAlert call and reused on later calls.
     */
    private PopupWindow popupWindowNeedAuth;

    // 弹出View
    private RelativeLayout popView;

    /**
     * Window attributes captured when the popup opens; alpha is set to 0.3 to dim the screen, and
     * the dismiss listener sets it back to 1.0.
     */
    private WindowManager.LayoutParams lp;

    /**
     * Created on the UI thread in initEvent, so timer threads only post messages and views are
     * changed on the main thread; message 1 reloads the code and message 2 queries for an order.
     */
    private Handler handler;

    /**
     * Loads the person shown on this screen; its success and error callbacks are defined in
     * initData.
     */
    private DefaultInsuranceAgent defaultInsuranceAgent;

    /** 选择界面上下文 */
    public final static int REQUEST_CODE_INSURANCE_SELECT = 1;

    /** 添加保险人界面上下文 */
    public final static int REQUEST_CODE_INSURANCE_ADD = 2;


    /**
     * Order matters here: initData must build defaultInsuranceAgent before initEvent calls getData
     * on it. The bus is registered only below API 21, because on those versions child screens
     * report back through AgentEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_entry);
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().register(this);
        }
        initView();
        initData();
        initEvent();

        // Raises this window to full brightness (255 / 255 = 1.0) so the codes are easier to scan.
        setLight(this, 255);
    }

    @Override
    protected void initView() {
        // Binds each view field from activity_scan_pay_entry; later methods assume all of these
        // are non-null.
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        layoutMember = (RelativeLayout) findViewById(R.id.layoutMember);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewIdNumber = (TextView) findViewById(R.id.textViewIdNumber);
        imageViewBarCode = (ImageView) findViewById(R.id.imageViewBarCode);
        imageViewQrCode = (ImageView) findViewById(R.id.imageViewQrCode);
        layoutMask = (RelativeLayout) findViewById(R.id.layoutMask);
        textViewMask = (TextView) findViewById(R.id.textViewMask);
        layoutRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
        textViewQrCode = (TextView) findViewById(R.id.textViewQrCode);
        imageViewRefresh = (ImageView) findViewById(R.id.imageViewRefresh);
        textViewECard = (TextView) findViewById(R.id.textViewECard);
        textViewScan = (TextView) findViewById(R.id.textViewScan);

        // Creates the loading dialog once; every later show and hide checks isShow first, so
        // overlapping loads do not toggle it twice.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        LayoutInflater mLiLayoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once here, and showNeedAuthAlert reuses it on every call.
        popView = (RelativeLayout)
                mLiLayoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
        scale = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void initData() {
        getIntentData();

        StatusBarUtil.statusBarDarkMode(this, StatusBarUtil.statusBarLightMode(this));
        StatusBarUtil.setStatusBarColor(this, R.color.blue_button);
        textViewTitle.setText(getString(R.string.activity_scanpay_title));
        // Success callback for the person load. A null entity means there is no insured person
        // yet, so the add screen opens; its result comes back as REQUEST_CODE_INSURANCE_ADD. A
        // person who is not authenticated gets the authentication popup after a 200 ms delay.
        // Otherwise the codes are loaded at once.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (entity != null) {
                    personInfo = entity;
                    putSiInfoData();
                    if (!entity.isAuth()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNeedAuthAlert(MessageFormat.format(
                                                getString(R.string.insurance_addmod_auth_req),
                                                entity.getName()),
                                        entity);
                            }
                        }, 200);
                    } else {
                        getTwoCodes();
                    }
                } else {
                    Intent intent = new Intent();
                    // Opens InsuranceBaseInfoActivity in add mode; if that screen is cancelled,
                    // onActivityResult closes this one.
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(ScanPayEntryActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            // On error only the dialog is hidden and personInfo stays null, so the timer messages
            // and code reloads all return at once.
            @Override
            protected void onGetDataError(int statusCode,
                                          List<Header> headers,
                                          int errorCode,
                                          String rawMessage,
                                          Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void initEvent() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The person picker opens only once a person has loaded. Its choice returns under
        // REQUEST_CODE_INSURANCE_SELECT, either as an activity result or as an AgentEvent.
        layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("isSelectMode", true);
                    intent.setClass(ScanPayEntryActivity.this, InsuranceManagementActivity.class);
                    // Android 5.0 以前通过事件总线回传选择结果
                    if (Build.VERSION.SDK_INT < 21) {
                        intent.putExtra("REQUEST_CODE", REQUEST_CODE_INSURANCE_SELECT);
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
                    }
                }
            }
        });

        // Taps on either code image reload in the background without the loading dialog; the text
        // and refresh icon below use the dialog variant.
        imageViewBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes(false);
            }
        });

        imageViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes(false);
            }
        });

        textViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes();
            }
        });

        imageViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes();
            }
        });

        // LoginManager.run executes the agent only after its login check; the same wrapper guards
        // the scanner and the ytj flow.
        textViewECard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(ScanPayEntryActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(ScanPayEntryActivity.this, InsuranceQrListActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        textViewScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(ScanPayEntryActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(ScanPayEntryActivity.this, ScannerActivity.class);
                        // Request code 11 marks a scanner result; in onActivityResult and
                        // onAgentEvent it is split into the ytj login or a scanned order.
                        startActivityForResult(intent, 11);
                    }
                });
            }
        });

        // Both messages first check personInfo, so timers that fire before the person load
        // finishes do nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (personInfo != null) {
                            getTwoCodes(false);
                        }
                        break;
                    case 2:
                        // 根据二维码查询结果
                        if (personInfo != null) {
                            queryOrder();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The dialog shown here is hidden in both agent callbacks defined in initData.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        defaultInsuranceAgent.getData();
    }

    /**
     * Shares every case with onAgentEvent; both must be changed together. Request code 333 is used
     * when LocalEcardEntryActivity is started from the authentication popup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT: // 选择保险人
                if (resultCode == Activity.RESULT_OK) {
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    putSiInfoData();
                    getTwoCodes();
                }
                break;
            // The local e-card flow returns an updated person: it reloads the codes if the person
            // is authenticated, or shows the popup again if not. Cancelling that flow closes this
            // screen.
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity entity =
                            (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    putSiInfoData();
                    if (!entity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        entity.getName()),
                                entity);
                    } else {
                        getTwoCodes();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD: // 添加保险人
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity entity =
                            (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    putSiInfoData();
                    if (!entity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        entity.getName()),
                                entity);
                    } else {
                        getTwoCodes();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            // A scanned value beginning with "YTJ$$" goes to ytjLogin with the whole string; any
            // other value is looked up as an order code.
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String value = data.getStringExtra("value");
                    if (value != null) {
                        if (value.startsWith("YTJ$$")) {
                            ytjLogin(value);
                        } else {
                            orderByScan(value);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // 获取二维码
    private void getTwoCodes() {
        // Default reload that shows the loading dialog, used after a person changes and from the
        // text and refresh taps.
        getTwoCodes(true);
    }

    // 获取二维码
    private void getTwoCodes(boolean isShowDialog) {
        if (personInfo == null) {
            return;
        }
        if (!personInfo.isAuth()) {
            // 未认证、展示遮罩
            layoutRefresh.setVisibility(View.INVISIBLE);
            textViewMask.setVisibility(View.VISIBLE);
            layoutMask.setVisibility(View.VISIBLE);
            return;
        }

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<OrderScanNetOperate> operates =
                new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                        OrderScanNetOperate.class);
        OrderScanNetOperate operate =
                operates.setCookie(cookieStore).create();
        if (operate == null) {
            return;
        }
        if (isShowDialog && loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getQrCode(personInfo.getId(),
                new NCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(int statusCode,
                                          List<Header> headers,
                                          String result) {
                        if (result != null) {
                            try {
                                // If barcode encoding throws WriterException, the previous barcode
                                // stays in place while the QR image and text below are still
                                // updated.
                                imageViewBarCode.setImageBitmap(
                                        createOneDCode(result));
                            } catch (WriterException ignored) {
                            }
                            // From API 24 (N) the launcher icon is passed as a centre logo for the
                            // QR code; older versions draw it without one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                imageViewQrCode.setImageBitmap(
                                        ZXingUtils.createQRCode(result,
                                                (int) (182 * scale),
                                                (int) (182 * scale),
                                                ImageUtil.getBmpFromRes(ScanPayEntryActivity.this,
                                                        R.drawable.ic_launcher)));
                            } else {
                                imageViewQrCode.setImageBitmap(
                                        ZXingUtils.createQRCode(result,
                                                (int) (182 * scale),
                                                (int) (182 * scale),
                                                null));
                            }
                            textViewQrCode.setText(result);
                            // Storing the string here lets the 2 s polling in queryOrder begin.
                            curQrCode = result;
                            layoutRefresh.setVisibility(View.VISIBLE);
                            textViewMask.setVisibility(View.GONE);
                            layoutMask.setVisibility(View.GONE);
                        }
                        if (isShowDialog && loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          List<Header> headers,
                                          int errorCode,
                                          String rawMessage,
                                          Throwable throwable) {
                        // A toast is shown only for error codes from -9 to 9 with a non-empty
                        // message: e.g. errorCode 3 shows a toast, while 10 is only logged.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawMessage)) {
                            Toast.makeText(ScanPayEntryActivity.this, rawMessage, Toast.LENGTH_LONG)
                                    .show();
                        }
                        LogUtil.e(ScanPayEntryActivity.class.getSimpleName(), rawMessage);
                        if (isShowDialog && loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    // 查询二维码结果
    private void queryOrder() {
        if (StrUtil.isEmpty(curQrCode) || personInfo == null) {
            return;
        }
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<OrderScanNetOperate> operates =
                new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                        OrderScanNetOperate.class);
        OrderScanNetOperate operate =
                operates.setCookie(cookieStore).create();
        if (operate == null) {
            return;
        }
        operate.queryOrder(personInfo.getId(), new NCallback<QrOrderResult>(this,
                QrOrderResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrOrderResult result) {
                if (result != null) {
                    jumpToOrderDetail(result);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode,
                                  String rawMessage, Throwable throwable) {
            }
        });
    }

    // 跳转到订单详情
    private void jumpToOrderDetail(QrOrderResult result) {
        OrderType orderType = result.getOrderType();
        String orderId = result.getOrderNo();
        if (StrUtil.isNotEmpty(orderId)) {
            Intent intent = new Intent();
            if (orderType == OrderType.register) {
                intent.setClass(ScanPayEntryActivity.this, AppointmentDetailActivity.class);
                intent.putExtra("id", orderId);
            } else if (orderType == OrderType.recipe) {
                intent.setClass(ScanPayEntryActivity.this, ClinicPaymentDetailActivity.class);
                intent.putExtra("id", orderId);
            } else if (orderType == OrderType.medicineScan) {
                intent.setClass(ScanPayEntryActivity.this, OrderScanActivity.class);
                intent.putExtra("id", orderId);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fills the name and the ID number masked by StringUtil.getMaskedIdNo; with no person it only
     * hides the ID line and leaves the name text unchanged.
     */
    private void putSiInfoData() {
        if (personInfo != null) {
            textViewName.setText(personInfo.getName());
            textViewIdNumber
                    .setText(StringUtil.getMaskedIdNo(personInfo.getIdCardNo()));
            textViewIdNumber.setVisibility(View.VISIBLE);
        } else {
            textViewIdNumber.setVisibility(View.GONE);
        }
    }

    /*
     * 显示需认证弹窗
     */
    private void showNeedAuthAlert(final String text, final PersonInfoEntity personInfo) {
        // The mask appears behind the popup, so the codes stay covered while authentication is
        // pending.
        if (textViewMask != null) {
            textViewMask.setVisibility(View.VISIBLE);
        }
        // The popup is built only on the first call; the note text and the person used by the OK
        // button are set again on every call.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Width is four fifths of the visible frame's right edge, e.g. 1080 px gives 864 px.
            popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // A transparent background drawable, together with the touch interceptor below, lets
            // outside touches be handled without the popup closing.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);

            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming ACTION_OUTSIDE means a touch outside the popup does not dismiss
                    // it; only the OK button closes it.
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
            // The note text and the OK listener are set again on every call, so the button always
            // acts on the person passed in most recently.
            TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(text);

            popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowNeedAuth.dismiss();
                    // ECardAgent.startCheck decides between the local flow and an apply call; its
                    // success callback replaces the field explicitly, since the parameter
                    // personInfo shadows it here.
                    new ECardAgent(ScanPayEntryActivity.this, personInfo) {

                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            // The local e-card screen opens only when the SI type code differs
                            // from "999999999"; for that code onLocalFlow starts nothing.
                            if (!"999999999".equals(personInfo.getSiTypeCode())) {
                                intent.setClass(ScanPayEntryActivity.this,
                                        LocalEcardEntryActivity.class);
                                intent.putExtra("personInfo", personInfo);
                                startActivityForResult(intent, 333);
                            }
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity result) {
                            // Shows the person returned by the agent and reloads the codes for
                            // them.
                            ScanPayEntryActivity.this.personInfo = result;
                            putSiInfoData();
                            getTwoCodes();
                        }

                        @Override
                        protected void onApplyError(int statusCode, List<Header> headers,
                                                    int errorCode,
                                                    String rawMessage, Throwable throwable) {
                        }
                    }.startCheck();
                }
            });
        // Dims the window and shows the popup only when it is not already open, so repeated calls
        // just update the text and the listener.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns the right edge in pixels of the visible display frame, which equals its width when
     * the frame starts at x 0.
     */
    private int caculateScreenWidth() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.right;
    }

    /**
     * 生成一维码
     */
    public Bitmap createOneDCode(String code) throws WriterException {
        // 生成一维码
        if (code == null || code.equals("")) {
            return null;
        }
        // Encodes CODE_128 at 204 × 85 dp in pixels, e.g. 612 × 255 at density 3.0. A null or
        // empty code returns null, which clears the image.
        float scale = getResources().getDisplayMetrics().density;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix matrix = multiFormatWriter.encode(code, BarcodeFormat.CODE_128,
                (int) (204 * scale), (int) (85 * scale));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // 二维矩阵转为一维像素数组
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black at index y * width + x; e.g. with width 612, (5,
                // 2) maps to 1229. Unset pixels stay 0, which is fully transparent in ARGB_8888.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /*
     * 创建二维码
     */
    public Bitmap createQRCode(String qrCode) {
        // 生成二维码
        if (qrCode == null || qrCode.equals("")) {
            return null;
        }
        // Same bitmap building as createOneDCode, but as a square QR_CODE 182 dp per side,
        // matching the size getTwoCodes passes to ZXingUtils. An encoding failure is logged here
        // instead of thrown.
        float scale = getResources().getDisplayMetrics().density;
        BitMatrix matrix = null;
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            matrix = multiFormatWriter.encode(qrCode, BarcodeFormat.QR_CODE,
                    (int) (182 * scale), (int) (182 * scale));
        } catch (WriterException e) {
            LogUtil.e(ScanPayEntryActivity.class, e.getMessage());
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // 二维矩阵转为一维像素数组
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Same mapping as the barcode: black where a module is set, transparent elsewhere.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Called from onResume, after onPause has cancelled and cleared the earlier timers. schedule
     * with a period runs with fixed delay, so the first refresh comes after 60 s and the first
     * order query after 2 s. Each timer task only posts a message to handler; no view is touched
     * off the main thread.
     */
    private void initTimer() {
        // 定时刷新二维码
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, TIMER_INTEVAL_REFRESH, TIMER_INTEVAL_REFRESH);

        // 定时查询支付结果
        timer2 = new Timer();
        timerTask2 = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        };
        timer2.schedule(timerTask2, TIMER_INTEVAL_QUERY, TIMER_INTEVAL_QUERY);
    }

    /**
     * Receives bus events only while registered, which is on API levels below 21. It carries the
     * same request and result codes as onActivityResult and must stay in step with that method.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT: // 选择保险人
                if (resultCode == Activity.RESULT_OK) {
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    putSiInfoData();
                    getTwoCodes();
                }
                break;
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity entity =
                            (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    putSiInfoData();
                    if (!entity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        entity.getName()),
                                entity);
                    } else {
                        getTwoCodes();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD: // 添加保险人
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity entity =
                            (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    putSiInfoData();
                    if (!entity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        entity.getName()),
                                entity);
                    } else {
                        getTwoCodes();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String value = data.getStringExtra("value");
                    if (value != null) {
                        if (value.startsWith("YTJ$$")) {
                            ytjLogin(value);
                        } else {
                            orderByScan(value);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops polling and refreshing while the screen is hidden, including after a jump to a detail
     * screen. Setting the fields to null lets onDestroy skip them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
        if (timerTask2 != null) {
            timerTask2.cancel();
            timerTask2 = null;
        }
    }

    /**
     * Starts the timers on first launch and on every return to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initTimer();
    }

    @Override
    protected void onDestroy() {
        // Uses the same API check as onCreate, so only an instance that registered unregisters.
        if (Build.VERSION.SDK_INT < 21) {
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
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
        if (timerTask2 != null) {
            timerTask2.cancel();
            timerTask2 = null;
        }
        super.onDestroy();
    }

    /**
     * function: 跳转到YTJ登录界面
     */
    private void ytjLogin(final String code) {
        LoginManager.run(ScanPayEntryActivity.this, new LoginAgent() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(ScanPayEntryActivity.this, YtjLoginActivity.class);
                intent.putExtra("ytjCode", code);
                startActivity(intent);
            }
        });
    }

    /**
     * 根据编码获取订单信息
     *
     * @param barcode 编码
     */
    private void orderByScan(final String barcode) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<OrderScanNetOperate> operates =
                new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                        OrderScanNetOperate.class);
        OrderScanNetOperate operate =
                operates.setCookie(cookieStore).create();
        if (operate == null) {
            return;
        }
        QrCodeDto qrCodeDto = new QrCodeDto();
        qrCodeDto.setQrCodeStr(barcode);
        operate.queryCode(qrCodeDto, new NCallback<QrResult>(ScanPayEntryActivity.this,
                QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrResult result) {
                if (result != null) {
                    Intent nextIntent = new Intent();
                    nextIntent.setClass(ScanPayEntryActivity.this, OrderScanActivity.class);

                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("MedStoreOrderEntity", result.getMedStoreOrderEntity());
                    mBundle.putSerializable("personInfoEntity", personInfo);
                    nextIntent.putExtras(mBundle);
                    startActivity(nextIntent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode,
                                  String rawMessage, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawMessage)) {
                    Toast.makeText(ScanPayEntryActivity.this, rawMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ScanPayEntryActivity.class, rawMessage);
            }
        });
    }

    /**
     * 提高亮度
     */
    private void setLight(Activity activity, int brightness) {
        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
        localLayoutParams.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(localLayoutParams);
    }

    private void getIntentData() {
    }
}

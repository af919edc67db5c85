/*
 * Shows a logged-in user's payment codes: the selected insured person's name and masked ID, plus a
 * barcode and a QR code drawn from a code string the server returns for that person. Person data
 * arrives through lazyLoad and the DefaultInsuranceAgent callback, or from the select, add and
 * local e-card screens; each path stores it in personInfo, refreshes the labels with
 * putSiInfoData, then either fetches codes or shows the verification popup. Two timers post to a
 * main-thread Handler: one re-fetches codes every minute, the other polls every two seconds for an
 * order tied to the person and opens its detail screen. curQrCode gates that polling and is
 * cleared whenever a fetch is tried while the page is hidden. Scan results go either to a separate
 * login screen or to a drug-order lookup.
 */
package com.neusoft.gopayyt.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;
import com.neusoft.gopayyt.orderscan.ScannerActivity;
import com.neusoft.gopayyt.orderscan.data.QrCodeDto;
import com.neusoft.gopayyt.orderscan.data.QrOrderResult;
import com.neusoft.gopayyt.orderscan.data.QrResult;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopayyt.ytj.YtjLoginActivity;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 功能说明：就医缴费
 */
public class PayFragment extends SiHomeFragment {
    /**
     * Request codes matched in onActivityResult; they must stay distinct from the literal codes 11
     * (scanner) and 333 (local e-card screen) handled there too.
     */
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;

    /**
     * Milliseconds; used as both the first delay and the period of the order-polling timer.
     */
    private static final int TIMER_INTEVAL_QUERY = 2000;
    /**
     * 60,000 ms, so the first automatic code refresh happens one minute after initTimer, then
     * every minute.
     */
    private static final int TIMER_INTEVAL_REFRESH = 60 * 1000;

    private RelativeLayout layoutMain;
    private RelativeLayout layoutLogin;
    private RelativeLayout layoutMember;
    private TextView textViewName;
    private TextView textViewIdNumber;
    private ImageView imageViewBarCode;
    private ImageView imageViewQrCode;
    private ImageView imageViewMask;
    private LinearLayout layoutRefresh;
    private TextView textViewQrCode;
    private ImageView imageViewRefresh;
    private TextView textViewECard;
    private TextView textViewScan;
    private Button buttonLogin;

    private DefaultInsuranceAgent defaultInsuranceAgent;
    /**
     * Currently selected insured person; null means none is known yet, and most network paths
     * return early on null. onResume clears it when the user is logged out.
     */
    private PersonInfoEntity personInfo;

    private DrugLoadingDialog loadingDialog;// 加载

    private View mView;

    /**
     * Built on first use in showNeedAuthAlert and reused afterwards; popView is its content,
     * inflated once in initView.
     */
    private PopupWindow popupWindowNeedAuth;
    private RelativeLayout popView;
    /**
     * Window attributes captured when the popup is shown; the dismiss listener restores alpha on
     * this same object.
     */
    private WindowManager.LayoutParams lp; // 窗口属性

    /**
     * Created in initEvent, which onCreateView runs before initTimer, so the timer tasks always
     * find it set.
     */
    private Handler handler;
    private Timer timer;
    private TimerTask timerTask;
    private Timer timer2;
    private TimerTask timerTask2;

    /**
     * Last code string the server returned; null until a fetch succeeds. queryOrder does nothing
     * while it is empty, and lazyLoad re-fetches when it is empty.
     */
    private String curQrCode = null;

    /**
     * The order matters: views are bound before the agent and listeners that touch them, and the
     * handler exists before the timers that post to it; isInit is flagged only after all of this
     * is built.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载布局文件
        mView = inflater.inflate(R.layout.fragment_home_pay, container, false);
        // 初始化视图
        this.initView();
        // 默认数据
        this.initData();
        // 初始化事件
        this.initEvent();
        // 初始化定时器
        this.initTimer();

        isInit = true;
        //到这里调用是因为此时视图已经初始化完毕且为显示状态
        super.isCanLoadData();
        return mView;
    }

    // 初始化视图
    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) this.mView.findViewById(R.id.layoutMain);
        layoutLogin = (RelativeLayout) this.mView.findViewById(R.id.layoutLogin);
        buttonLogin = (Button) this.mView.findViewById(R.id.buttonLogin);
        layoutMember = (RelativeLayout) this.mView.findViewById(R.id.layoutMember);
        textViewName = (TextView) this.mView.findViewById(R.id.textViewName);
        textViewIdNumber = (TextView) this.mView.findViewById(R.id.textViewIdNumber);
        imageViewBarCode = (ImageView) this.mView.findViewById(R.id.imageViewBarCode);
        imageViewQrCode = (ImageView) this.mView.findViewById(R.id.imageViewQrCode);
        imageViewMask = (ImageView) this.mView.findViewById(R.id.imageViewMask);
        layoutRefresh = (LinearLayout) this.mView.findViewById(R.id.layoutRefresh);
        textViewQrCode = (TextView) this.mView.findViewById(R.id.textViewQrCode);
        imageViewRefresh = (ImageView) this.mView.findViewById(R.id.imageViewRefresh);
        textViewECard = (TextView) this.mView.findViewById(R.id.textViewECard);
        textViewScan = (TextView) this.mView.findViewById(R.id.textViewScan);

        // One dialog per created view; getTwoCodes still checks it for null before use.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the content of a PopupWindow rather than part
        // of this layout.
        this.popView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null); // 获取自定义布局文件.xml的视图
    }

    // 初始化数据
    @Override
    protected void initData() {
        // getData is called from lazyLoad; its result arrives in onGetDataSuccess below, which
        // either continues to the code fetch, to the verification popup, or to the add-person
        // screen.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this.getActivity()) {

            // 获取数据成功
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                if (entity != null) {
                    personInfo = entity;// 当前数据
                    PayFragment.this.putSiInfoData();
                    if (!entity.isAuth()) {
                        // The popup is posted 200 ms later instead of being shown from inside the
                        // callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PayFragment.this.showNeedAuthAlert(
                                        MessageFormat.format(PayFragment.this.getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
                            }
                        }, 200);
                    } else {
                        // A verified person gets codes at once, without the loading dialog.
                        getTwoCodes(false);
                    }
                } else { // 无社保信息 跳转到新增界面
                    // No person on record: the add screen opens, and its result comes back under
                    // REQUEST_CODE_INSURANCE_ADD.
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(PayFragment.this.getActivity(), InsuranceBaseInfoActivity.class);
                    PayFragment.this.startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            // 获取数据失败
            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable t) {
                // 不显示错误信息
            }
        };
    }

    // 初始化事件
    @SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
    @Override
    protected void initEvent() {
        // An empty click listener makes the overlay clickable; together with the touch listener
        // below it keeps taps from reaching the controls underneath while logged out.
        this.layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 解决RelativeLayout的点击穿透问题（透明布局在上，点击穿透到下层布局）
        this.layoutLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        this.buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoginManager.run calls execute once the user is logged in; only then is the
                // overlay hidden.
                LoginManager.run(getActivity(), new LoginAgent() {
                    @Override
                    public void execute() {
                        layoutLogin.setVisibility(View.GONE);
                    }
                });
            }
        });

        this.layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(getActivity(), new LoginAgent() {
                    @Override
                    public void execute() {
                        // 跳转到成员管理
                        if (personInfo != null) {
                            Intent intent = new Intent();
                            intent.putExtra("isSelectMode", true);
                            intent.setClass(PayFragment.this.getActivity(), InsuranceManagementActivity.class);
                            PayFragment.this.startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
                        }
                    }
                });
            }
        });

        // Tapping either code image re-fetches quietly; the text and refresh icon below use the
        // no-argument overload, which shows the loading dialog.
        this.imageViewBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes(false);
            }
        });

        this.imageViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes(false);
            }
        });

        this.textViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes();
            }
        });

        this.imageViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTwoCodes();
            }
        });

        this.textViewECard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PayFragment.this.getActivity(), "该功能正在开发，敬请期待！", Toast.LENGTH_LONG).show();
            }
        });

        this.textViewScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(getActivity(), new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ScannerActivity.class);
                        // Request code 11 routes the scanned value through onActivityResult to
                        // ytjLogin or orderByScan.
                        startActivityForResult(intent, 11);
                    }
                });
            }
        });

        // Created without a Looper argument, so it binds to the thread running initEvent, the main
        // thread via onCreateView; both timer tasks hand their work here so UI and network calls
        // start on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 每分钟自动刷新一次二维码
                    case 1:
                        // Skipped until a person is loaded; getTwoCodes applies its own login and
                        // visibility checks too.
                        if (personInfo != null) {
                            getTwoCodes(false);
                        }
                        break;
                    // 查询订单
                    case 2:
                        // Message 2 comes from timer2. queryOrder also returns early when
                        // curQrCode is empty.
                        if (personInfo != null) {
                            queryOrder();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each case reads the returned Intent only when resultCode is RESULT_OK and expects data to
     * carry the named extra in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 扫码返回
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String value = data.getStringExtra("value");
                    if(value != null) {
                        // Values with this prefix go to ytjLogin; every other scanned string is
                        // sent to the server as a drug-order code.
                        if(value.startsWith("YTJ$$")) { //扫一扫就通卡
                            ytjLogin(value);
                        } else {
                            orderByScan(value);
                        }
                    }
                }
                break;
            // Result of LocalEcardEntryActivity, started from the popup's OK flow; handled exactly
            // like an added person, so a still-unverified person gets the popup again.
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity personInfoUpdate = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    this.personInfo = personInfoUpdate;// 当前数据
                    this.putSiInfoData();
                    if (!personInfoUpdate.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personInfoUpdate.getName()), personInfoUpdate);
                    } else {
                        getTwoCodes();
                    }
                }
                break;
            // 选择就诊人返回
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // This screen returns the person under "PersonInfoEntity", while the add and
                    // 333 cases read "personInfoEntity"; extra keys are case-sensitive, so each
                    // must match its sender.
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    this.putSiInfoData();
                    getTwoCodes();
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity personInfoUpdate = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    this.personInfo = personInfoUpdate;// 当前数据
                    this.putSiInfoData();
                    if (!personInfoUpdate.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personInfoUpdate.getName()), personInfoUpdate);
                    } else {
                        getTwoCodes();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Convenience overload used by user actions and activity results; it shows the loading dialog.
     */
    private void getTwoCodes() {
        getTwoCodes(true);
    }

    // 获取条形码和二维码
    private void getTwoCodes(final boolean showLoading) {
        // 判断是否已登录
        NRestAdapter nRestAdapter;
        boolean isLoginSuccess = LoginModel.hasLogin();
        if (!isLoginSuccess || !this.getUserVisibleHint()) {
            // Clearing the code while hidden stops queryOrder, and makes lazyLoad fetch a fresh
            // code the next time it runs.
            if (!this.getUserVisibleHint()) {
                curQrCode = null;
            }
            return; // 账号未登录或者页面不可见
        }
        if (this.personInfo == null) {
            return; // 尚无就诊人信息
        }

        // A new cookie store and REST adapter are built on every call; nothing is cached between
        // fetches.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this.getActivity());
        // 搭建Rest客户端
        nRestAdapter = new NRestAdapter(this.getActivity(), HttpHelper.loadBaseHttpUrl(this.getActivity()),
                OrderScanNetOperate.class).setCookie(persistentCookieStore);

        OrderScanNetOperate orderScanNetOperate = (OrderScanNetOperate) nRestAdapter.create();
        if (orderScanNetOperate == null) {
            return;
        }
        // Shown only when not already showing, so overlapping fetches do not stack the dialog.
        if (showLoading && (loadingDialog != null) && !loadingDialog.isShow()) {
            this.loadingDialog.showLoading(null);
        }

        orderScanNetOperate.getQrCode(this.personInfo.getId(), new NCallback<String>(this.getActivity(), String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String response) {
                if (response != null) {
                    try {
                        // If CODE_128 encoding throws, the barcode keeps its previous image and
                        // the QR step still runs.
                        imageViewBarCode.setImageBitmap(createOneDCode(response));
                    } catch (WriterException e) {
                    }
                    // createQRCode returns null for an empty string or an encoding failure, and
                    // setImageBitmap(null) then clears the image.
                    imageViewQrCode.setImageBitmap(createQRCode(response));
                    textViewQrCode.setText(response);
                    curQrCode = response;

                    // The refresh row appears and the mask is removed only after a successful
                    // fetch.
                    layoutRefresh.setVisibility(View.VISIBLE);
                    imageViewMask.setVisibility(View.GONE);
                }
                // Only a call that asked for the dialog hides it, leaving a dialog shown by
                // another call alone.
                if (showLoading && (loadingDialog != null) && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable t) {
                // Only error codes from -9 to 9 with a non-empty message reach the user; for
                // example errorCode 3 with a message toasts, while 500 is only logged.
                if ((errorCode > -10) && (errorCode < 10) && StrUtil.isNotEmpty(errorMsg)) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayFragment.class.getSimpleName(), errorMsg);
                if (showLoading && (loadingDialog != null) && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    // 查询订单
    private void queryOrder() {
        // No polling until a code has been fetched and a person is known; both conditions come
        // from getTwoCodes and the person-loading paths.
        if (StrUtil.isEmpty(this.curQrCode) || (this.personInfo == null)) {
            return;
        }

        // 判断是否已登录
        NRestAdapter nRestAdapter;
        boolean isLoginSuccess = LoginModel.hasLogin();
        if (!isLoginSuccess || !this.getUserVisibleHint()) {
            return; // 账号未登录或者页面不可见
        }

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this.getActivity());
        // 搭建Rest客户端
        nRestAdapter = new NRestAdapter(this.getActivity(), HttpHelper.loadBaseHttpUrl(this.getActivity()),
                OrderScanNetOperate.class).setCookie(persistentCookieStore);

        OrderScanNetOperate orderScanNetOperate = (OrderScanNetOperate) nRestAdapter.create();
        if (orderScanNetOperate == null) {
            return;
        }

        // The query is keyed by the person's id; curQrCode only decides whether polling runs.
        orderScanNetOperate.queryOrder(this.personInfo.getId(), new NCallback<QrOrderResult>(this.getActivity(), QrOrderResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, QrOrderResult response) {
                if (response != null) {
                    jumpToOrderDetail(response);
                }
            }

            // Failures are ignored; the next two-second tick simply asks again.
            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable t) {

            }
        });
    }

    // 跳转到订单详情界面
    private void jumpToOrderDetail(QrOrderResult qrOrderResult) {
        // Maps the order type to a detail screen, passing the order number under "id" to each:
        // register to appointment detail, recipe to clinic payment detail, medicineScan to the
        // scan-order screen.
        OrderType orderType = qrOrderResult.getOrderType();// 订单类型
        String orderNo = qrOrderResult.getOrderNo();// 订单号
        // An empty order number means no order yet, so nothing opens.
        if (StrUtil.isNotEmpty(orderNo)) {
            Intent intent = new Intent();
            if (orderType == OrderType.register) { // 挂号
                intent.setClass(getActivity(), AppointmentDetailActivity.class);
                intent.putExtra("id", orderNo);
            } else if (orderType == OrderType.recipe) { // 处方
                intent.setClass(getActivity(), ClinicPaymentDetailActivity.class);
                intent.putExtra("id", orderNo);
            } else if (orderType == OrderType.medicineScan) { // 购药
                intent.setClass(getActivity(), OrderScanActivity.class);
                intent.putExtra("id", orderNo);
            }
            startActivity(intent);
        }
    }

    // 放置数据
    private void putSiInfoData() {
        // With no person the ID line is hidden, but the name text keeps whatever it last showed.
        if (this.personInfo != null) {
            this.textViewName.setText(this.personInfo.getName());
            this.textViewIdNumber.setText(StringUtil.getMaskedIdNo(this.personInfo.getIdCardNo()));
            this.textViewIdNumber.setVisibility(View.VISIBLE);
        } else {
            this.textViewIdNumber.setVisibility(View.GONE);
        }
    }

    // 弹出对话框提示用户需要认证
    private void showNeedAuthAlert(final String noteText, final PersonInfoEntity personInfo) {
        // The popup is built only once; its note text and its OK handler are bound on every call.
        if (this.popupWindowNeedAuth == null) {
            // popWindow显示视图
            this.popupWindowNeedAuth = new PopupWindow(this.popView);
            // Four fifths of the visible frame width; on a 1080 px frame that is 864 px.
            this.popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            this.popupWindowNeedAuth.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            this.popupWindowNeedAuth.update();
            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0);
            this.popupWindowNeedAuth.setBackgroundDrawable(dw);
            this.popupWindowNeedAuth.setOutsideTouchable(false);
            // 设置popWindow的动画
            this.popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            // 设置popWindow的焦点
            this.popupWindowNeedAuth.setFocusable(true);
            // Outside touches are consumed here, and together with setOutsideTouchable(false) they
            // do not dismiss the popup; the OK button is the way out.
            this.popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            this.popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1f; // 去除蒙层
                    getActivity().getWindow().setAttributes(lp);
                }
            });

        }
            // Text and OK handler are rebound on every call so they refer to the person passed
            // this time, not the one from the first call.
            TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(noteText);

            Button buttonOkay = (Button) popView.findViewById(R.id.buttonOkay);
            buttonOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayFragment.this.popupWindowNeedAuth.dismiss();
                    // startCheck ends in one of three callbacks: the local e-card screen (result
                    // 333), an applied e-card that refreshes the codes, or an error that is
                    // ignored.
                    new ECardAgent(PayFragment.this.getActivity(), personInfo) {
                        // 显示本地金保电子凭证
                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(PayFragment.this.getActivity(), LocalEcardEntryActivity.class);
                            intent.putExtra("personInfo", personInfo);
                            startActivityForResult(intent, 333);
                        }

                        // 电子凭证申领成功
                        @Override
                        protected void onApplySuccess(PersonInfoEntity personInfoUpdate) {
                            PayFragment.this.personInfo = personInfoUpdate;// 当前数据
                            putSiInfoData();
                            getTwoCodes();
                        }

                        // 电子凭证申领失败
                        @Override
                        protected void onApplyError(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable t) {

                        }
                    }.startCheck();
                }
            });
        // Shown only while the page is visible and the popup is not already up; the window is
        // dimmed to 30% alpha until the dismiss listener restores 1.
        if (this.popupWindowNeedAuth != null && !this.popupWindowNeedAuth.isShowing() && this.getUserVisibleHint()) {
            this.lp = this.getActivity().getWindow().getAttributes();
            this.lp.alpha = 0.3f; // 设置透明度
            this.getActivity().getWindow().setAttributes(lp); // 设置蒙层
            this.popupWindowNeedAuth.showAtLocation(this.layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    // 计算屏幕宽度
    private int caculateScreenWidth() {
        Rect outRect = new Rect();
        this.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }

    // 生成条形码
    public Bitmap createOneDCode(String content) throws WriterException {
        if (content == null || content.equals("")) {
            return null;
        }

        float density = getResources().getDisplayMetrics().density;

        int BMP_BAR_WIDTH = (int) (density * 204);
        int BMP_BAR_HEIGHT = (int) (density * 85);

        // 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, BMP_BAR_WIDTH, BMP_BAR_HEIGHT);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // New int arrays are all zero, so unset modules stay fully transparent and only set
        // modules become opaque black.
        int[] pixels = new int[width * height];
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index; with width 408, module (x=5, y=2) lands at 2 * 408 + 5 =
                    // 821.
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Stride equals width because each row of the array holds exactly one bitmap row.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // 生成二维码
    public Bitmap createQRCode(String content) {
        if (content == null || content.equals("")) {
            return null;
        }

        float density = getResources().getDisplayMetrics().density;

        int BMP_QR_WIDTH = (int) (density * 182);
        int BMP_QR_HEIGHT = (int) (density * 182);

        BitMatrix matrix = null;
        try {
            // 生成二维码
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, BMP_QR_WIDTH, BMP_QR_HEIGHT);
        } catch (WriterException e) {
            LogUtil.e(PayFragment.class.getSimpleName(), e.getMessage());
        }
        if (matrix == null) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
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
     * The null check keeps a second onCreateView on the same instance from starting more timers;
     * they run until onDestroy. java.util.Timer runs its tasks on a background thread, so the
     * tasks only post messages.
     */
    private void initTimer() {
        if ((timer == null) && (timerTask == null)) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 1;
                    // Any refresh still waiting is removed first, so at most one refresh message
                    // is queued.
                    handler.removeMessages(message.what);
                    handler.sendMessage(message);
                }
            };
            timer.schedule(timerTask, TIMER_INTEVAL_REFRESH, TIMER_INTEVAL_REFRESH);

            // 定时查询支付结果
            timer2 = new Timer();
            timerTask2 = new TimerTask() {
                @Override
                public void run() {
                    // Sent without removing earlier ones, so each two-second tick adds its own
                    // message to the queue.
                    handler.sendEmptyMessage(2);
                }
            };
            timer2.schedule(timerTask2, TIMER_INTEVAL_QUERY, TIMER_INTEVAL_QUERY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isLoginSuccess = LoginModel.hasLogin();
        if (isLoginSuccess) {
            this.layoutLogin.setVisibility(View.GONE);// 隐藏登录
        } else {
            this.layoutLogin.setVisibility(View.VISIBLE);// 显示登录
            if (personInfo != null) {
                personInfo = null;
            }
        }
    }

    /**
     * Public entry that runs the same load as the base class's lazy load.
     */
    public void setData() {
        lazyLoad();
    }

    /**
     * Cancelling each Timer discards its scheduled tasks; the fields are nulled so initTimer's
     * guard would build fresh timers.
     */
    @Override
    public void onDestroy() {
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

    //就通卡登录
    private void ytjLogin(final String code) {
        LoginManager.run(getActivity(), new LoginAgent() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YtjLoginActivity.class);
                intent.putExtra("ytjCode", code);
                startActivity(intent);
            }
        });
    }

    //扫一扫购药
    private void orderByScan(String value) {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this.getActivity());
        // 搭建Rest客户端
        NRestAdapter nRestAdapter = new NRestAdapter(this.getActivity(), HttpHelper.loadBaseHttpUrl(this.getActivity()),
                OrderScanNetOperate.class).setCookie(persistentCookieStore);

        OrderScanNetOperate orderScanNetOperate = (OrderScanNetOperate) nRestAdapter.create();
        if (orderScanNetOperate == null) {
            return;
        }
        QrCodeDto qrCodeDto = new QrCodeDto();
        qrCodeDto.setQrCodeStr(value);
        orderScanNetOperate.queryCode(qrCodeDto, new NCallback<QrResult>(this.getActivity(), QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, QrResult response) {
                if (response != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", response.getMedStoreOrderEntity());
                    bundle.putSerializable("personInfoEntity", personInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable t) {
                if ((errorCode > -10) && (errorCode < 10) && StrUtil.isNotEmpty(errorMsg)) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(PayFragment.class.getSimpleName(), errorMsg);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        if (!LoginModel.hasLogin()) {
            return;
        }

        if (personInfo != null) {
            if (StrUtil.isEmpty(curQrCode)) {
                getTwoCodes(false);
            }
        } else {
            defaultInsuranceAgent.getData();
        }
    }
}

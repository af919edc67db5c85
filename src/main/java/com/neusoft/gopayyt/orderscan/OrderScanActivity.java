/*
 * Shows a scanned prescription order for payment. The order comes from the intent or is fetched by
 * id; for an order still awaiting payment the store's payment options are fetched next. putData
 * then fills the header, drug list, cost rows and an insurance-pay switch in the list footer. The
 * shared fields medStoreOrderEntity, storeDto, personInfo and canUserSelect drive every later
 * step, so for unpaid orders putData must run only after storeDto is set. The patient comes from
 * the intent, the default insurance agent, the patient picker or an e-card flow, and patients who
 * are not authenticated get a dimmed popup. Paying binds the patient and payment method to the
 * order on the server, then hands off to the online payment screen and closes this one.
 */
package com.neusoft.gopayyt.orderscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.ToastUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.orderscan.adapter.OrderScanAdapter;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderItemEntity;
import com.neusoft.gopayyt.orderscan.data.StoreDto;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 处方订单付款
 */
public class OrderScanActivity extends SiActivity {

    private ListView listView; // ListView
    private ImageView imageViewTitle; // 头部小箭头图标
    private RelativeLayout layoutTitle; // 头部（选择就诊人）布局
    private TextView textViewTitle; // 头部（就诊人）就诊人姓名
    private TextView textViewOrderNo; // 订单号
    private TextView textViewOrderStore; // 配送药店
    private RelativeLayout layoutPub; // 显示统筹费用布局
    private TextView textViewPub; // 统筹费用
    private RelativeLayout layoutAcc; // 个人账户费用布局
    private TextView textViewAcc; // 个人账户费用
    private RelativeLayout layoutOwn; // 自费金额费用布局
    private TextView textViewOwn; // 自费金额费用
    private TextView textViewTotal; // 总价
    private TextView textViewPay; // 付款按钮
    private RelativeLayout layoutMain; // 主布局
    /**
     * Popup content inflated once in initView and reused by every showNeedAuthAlert call; its note
     * text and OK button are looked up on this view.
     */
    private RelativeLayout popView;

    /**
     * Footer row inflated in initFooterView; it holds textViewPaytypeHint and switchSiPay and is
     * added to the list wrapped in a LinearLayout.
     */
    private View footer; // ListView的foot
    private TextView textViewPaytypeHint; // 统筹支付提示（仅对待缴费和待结算的有用）
    private SwitchCompat switchSiPay; // 统筹支付开关（仅对待缴费和待结算的有用）
    private OrderScanAdapter orderScanAdapter;
    private List<MedStoreOrderItemEntity> drugList; // 药品数据
    private MedStoreOrderEntity medStoreOrderEntity; // 订单数据
    private StoreDto storeDto; // 支付方式
    private PersonInfoEntity personInfo; // 就诊人信息

    private String orderScanId; // 处方单ID
    private DrugLoadingDialog loadingDialog; // 加载中...
    private DefaultInsuranceAgent defaultInsuranceAgent;

    /**
     * Enforces the payment-switch rules when the user taps; updateSwitchPayStatus detaches it
     * while it sets the switch from code and then attaches it again.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private PopupWindow popupWindowNeedAuth;
    /**
     * Window attributes saved when the popup is shown, so the dismiss listener can restore alpha
     * to 1 on the same object.
     */
    private WindowManager.LayoutParams lp;
    private boolean canUserSelect = false; // 是否允许用户切换统筹支付开关
    /**
     * Request code for the patient picker. On API 21 and up it goes to startActivityForResult;
     * below 21 it travels as an intent extra and comes back through an AgentEvent.
     */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    /**
     * Request code for adding a patient, used when the default insurance agent finds no patient; a
     * cancelled result here closes this screen.
     */
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity registers with the Otto bus only below API 21, the same condition under
        // which the patient picker is started without a result; onDestroy unregisters under that
        // condition.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_scan);
        if (android.os.Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().register(this);
        }
        // Order matters: initView finds the views, initData reads the intent and creates drugList,
        // and initEvent needs both to set the adapter and start loading.
        initView();
        initData();
        initEvent();
    }

    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        imageViewTitle = (ImageView) findViewById(R.id.imageViewTitle);
        textViewOrderNo = (TextView) findViewById(R.id.textViewOrderNo);
        textViewOrderStore = (TextView) findViewById(R.id.textViewOrderStore);
        layoutPub = (RelativeLayout) findViewById(R.id.layoutPub);
        textViewPub = (TextView) findViewById(R.id.textViewPub);
        layoutAcc = (RelativeLayout) findViewById(R.id.layoutAcc);
        textViewAcc = (TextView) findViewById(R.id.textViewAcc);
        layoutOwn = (RelativeLayout) findViewById(R.id.layoutOwn);
        textViewOwn = (TextView) findViewById(R.id.textViewOwn);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        textViewPay = (TextView) findViewById(R.id.textViewPay);
        listView = (ListView) findViewById(R.id.mlistView);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because it becomes the content of a PopupWindow, not part of
        // this layout.
        popView = (RelativeLayout) inflater.inflate(R.layout.view_insurance_auth_need_popup, null);
        initFooterView();
    }

    protected void initData() {
        // May call finish() when the intent has neither an order nor an id; the rest of onCreate
        // still runs.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderScanActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.activity_order_scan_title));
        // Callback for the default-patient lookup that putData starts when an unpaid order has no
        // patient. A patient is stored and shown; then either the auth popup appears after 200 ms
        // or the switch is updated. With no patient the add-patient screen opens for
        // REQUEST_CODE_INSURANCE_ADD.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity personInfoEntity) {
                if (null != personInfoEntity) {
                    personInfo = personInfoEntity;
                    putSiInfoData();
                    if (!personInfoEntity.isAuth()) {
                        // The popup is posted 200 ms later on a new Handler instead of shown at
                        // once inside the callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNeedAuthAlert(java.text.MessageFormat.format(OrderScanActivity.this.getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()),
                                        personInfoEntity);
                            }
                        }, 200);
                    } else {
                        updateSwitchPayStatus();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(OrderScanActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int code, List<Header> headers, int statuscode, String message, Throwable throwable) {
            }
        };
        drugList = new ArrayList<MedStoreOrderItemEntity>();
    }

    protected void initEvent() {
        // The adapter shares drugList by reference; putData refills that list and calls
        // notifyDataSetChanged instead of making a new adapter.
        orderScanAdapter = new OrderScanAdapter(this, drugList);
        listView.setAdapter(orderScanAdapter);
        // Switching patient is allowed only while the order awaits payment (status 0) and a
        // patient is already known; this reads medStoreOrderEntity, so it expects the order to be
        // loaded.
        layoutTitle.setOnClickListener(new View.OnClickListener() { // 头部选择人物信息的点击事件
            @Override
            public void onClick(View view) {
                // 判断是待交费才跳转
                if (medStoreOrderEntity.getPaymentStatus() != 0) {
                    return;
                }
                if (personInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(OrderScanActivity.this, InsuranceManagementActivity.class);
                    // Below API 21 the picker's answer comes back as an AgentEvent on the bus, not
                    // through onActivityResult; both end in processActivityResult.
                    if (Build.VERSION.SDK_INT < 21) {
                        intent.putExtra("REQUEST_CODE", REQUEST_CODE_INSURANCE_SELECT);
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
                    }
                }
            }
        });
        // 支付开关的监听事件
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (canUserSelect) {
                    if (personInfo != null && personInfo.isSitype()) { // 可以切换统筹支付开关
                        switchSiPay.setChecked(isChecked);
                    } else { // 不可切换统筹支付开关
                        switchSiPay.setChecked(false);
                        ToastUtil.showShort(OrderScanActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                    }
                } else {
                    // For an unpaid order the store flags win: isSiPay forces on,
                    // isOnlyOwnPaySupported forces off, and with neither flag set the tapped value
                    // stays.
                    if (medStoreOrderEntity.getPaymentStatus() == 0) { // 待缴费
                        if (storeDto.isSiPay()) {
                            switchSiPay.setChecked(true);
                        }
                        if (storeDto.isOnlyOwnPaySupported()) {
                            switchSiPay.setChecked(false);
                        }
                    } else { // 待结算（已付款）
                        // For an order past payment the switch mirrors the stored method, where 1
                        // means insurance pay; paymentMethod must be non-null here.
                        switchSiPay.setChecked(medStoreOrderEntity.getPaymentMethod().intValue() == 1);
                    }
                    ToastUtil.showShort(OrderScanActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                }
            }
        };
        // Status 0 first binds the patient and method on the server, then pays; status 1 goes
        // straight to payment with the person already on the order; other statuses do nothing.
        textViewPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (medStoreOrderEntity != null) {
                    if (medStoreOrderEntity.getPaymentStatus() == 0) { // 待缴费状态
                        addPersonToOrder();
                    } else if (medStoreOrderEntity.getPaymentStatus() == 1) { // 待结算状态
                        goSettle(medStoreOrderEntity.getPersonId());
                    }
                }
            }
        });
        // Loading starts here, after all listeners exist. An unpaid order from the intent needs
        // the store's pay options before putData; any other order is shown at once; no order means
        // fetching it by orderScanId.
        if (medStoreOrderEntity != null) {
            if (medStoreOrderEntity.getPaymentStatus() == 0) { // 待缴费，需要获取支付方式
                getPayMethod();
            } else {
                putData();
            }
        } else {
            getOrderScanInfo();
        }
    }

    /**
     * 初始化footer
     */
    private void initFooterView() {
        // Match-parent width and wrap-content height, so the footer spans the list width.
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
        footer = getLayoutInflater().inflate(R.layout.view_orderscan_footer, listView, false);
        footer.setLayoutParams(p);
        // An empty click listener makes the footer handle taps itself.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        LinearLayout linearLayout = new LinearLayout(this);

        textViewPaytypeHint = (TextView) footer.findViewById(R.id.textViewPaytypeHint);
        switchSiPay = (SwitchCompat) footer.findViewById(R.id.switchSiPay);
        // checkedChangeListener is still null here because initEvent runs later; the listener
        // becomes active once updateSwitchPayStatus attaches it again.
        switchSiPay.setOnCheckedChangeListener(checkedChangeListener);

        footer.setVisibility(View.VISIBLE);

        linearLayout.addView(footer);
        // The footer is wrapped in a LinearLayout before being added, so the list adds the wrapper
        // and not the inflated row itself.
        listView.addFooterView(linearLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        processActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onAgentEvent(AgentEvent e) {
        // Bus path for results on devices below API 21; AgentEvent carries the same request code,
        // result code and data as onActivityResult.
        processActivityResult(e.getRequestCode(), e.getResultCode(), e.getData());
    }

    /**
     * Both picker and add results replace personInfo, refresh the header, and then either show the
     * auth popup for a patient who is not authenticated or update the switch. The picker returns
     * the extra "PersonInfoEntity"; add and the e-card flow (333) return "personInfoEntity". An OK
     * result assumes data and that extra are present.
     */
    protected void processActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity pie = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    personInfo = pie;
                    putSiInfoData();
                    if (!pie.isAuth()) {
                        showNeedAuthAlert(java.text.MessageFormat.format(
                                OrderScanActivity.this.getString(R.string.insurance_addmod_auth_req),
                                pie.getName()),
                                pie);
                    } else {
                        updateSwitchPayStatus();
                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
            // 333 is the request code showNeedAuthAlert uses to open LocalEcardEntryActivity, so
            // the e-card flow's answer is handled like an added patient.
            case 333:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity pie = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = pie;
                    putSiInfoData();
                    if (!pie.isAuth()) {
                        showNeedAuthAlert(java.text.MessageFormat.format(
                                OrderScanActivity.this.getString(R.string.insurance_addmod_auth_req),
                                pie.getName()),
                                pie);
                    } else {
                        updateSwitchPayStatus();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
        }

    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Each extra may be missing: with no order the order is fetched by id later, and with no
        // patient putData asks the default insurance agent.
        medStoreOrderEntity = (MedStoreOrderEntity) intent.getSerializableExtra("MedStoreOrderEntity");
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        orderScanId = intent.getStringExtra("id");
        if (medStoreOrderEntity == null) { // 为空的话，而且没有id就退出
            if (StrUtil.isEmpty(orderScanId)) {
                finish();
            }
        }
    }

    /**
     * 将MedStoreOrderEntity数据铺在页面上
     */
    private void putData() {
        // Shows the order number and store, the four money amounts, and the drug list. It sets
        // canUserSelect, the patient header and the switch for the order's status, then picks the
        // pay button text. For an unpaid order it needs storeDto to be loaded already.
        textViewOrderNo.setText(medStoreOrderEntity.getSn());
        textViewOrderStore.setText(medStoreOrderEntity.getOrgName());
        // Each amount may be null and then shows as zero; a value is turned into a BigDecimal
        // through its float value before formatting.
        textViewPub.setText(StrUtil.getBigDecimalStringPrice(
                medStoreOrderEntity.getPubCost() != null ? new BigDecimal(medStoreOrderEntity.getPubCost().floatValue()) : BigDecimal.ZERO));
        textViewAcc.setText(StrUtil.getBigDecimalStringPrice(
                medStoreOrderEntity.getPayCost() != null ? new BigDecimal(medStoreOrderEntity.getPayCost().floatValue()) : BigDecimal.ZERO));
        textViewOwn.setText(StrUtil.getBigDecimalStringPrice(
                medStoreOrderEntity.getOwnCost() != null ? new BigDecimal(medStoreOrderEntity.getOwnCost().floatValue()) : BigDecimal.ZERO));
        textViewTotal.setText(StrUtil.getBigDecimalStringPrice(
                medStoreOrderEntity.getTotalFee() != null ? new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue()) : BigDecimal.ZERO));
        drugList.clear();
        if (medStoreOrderEntity.getItems() != null) {
            drugList.addAll(medStoreOrderEntity.getItems());
        }
        orderScanAdapter.notifyDataSetChanged();
        if (medStoreOrderEntity.getPaymentStatus() == 0) { // 待缴费
            // The user may flip the switch only when the store reports both isSiPay and
            // isOnlyOwnPaySupported; with one flag or none the switch is fixed by
            // updateSwitchPayStatus.
            canUserSelect = storeDto.isSiPay() && storeDto.isOnlyOwnPaySupported();
            imageViewTitle.setVisibility(View.VISIBLE);
            if (personInfo == null) {
                // Without a patient the switch is updated later, in the agent's callback or after
                // the auth flow, not here.
                defaultInsuranceAgent.getData();
            } else {
                putSiInfoData();
                updateSwitchPayStatus();
            }
            // The insurance, account and own-pay rows stay hidden until the order has been paid,
            // when the server has filled those amounts.
            layoutPub.setVisibility(View.GONE);
            layoutAcc.setVisibility(View.GONE);
            layoutOwn.setVisibility(View.GONE);
        } else { // 待结算或已结算
            canUserSelect = false;
            imageViewTitle.setVisibility(View.GONE);
            textViewTitle.setText(medStoreOrderEntity.getPersonName());
            updateSwitchPayStatus();
            layoutPub.setVisibility(View.VISIBLE);
            layoutAcc.setVisibility(View.VISIBLE);
            layoutOwn.setVisibility(View.VISIBLE);
        }
        // The button shows only while medStatus is 0: with paymentStatus 0 it reads as settle,
        // with 1 as pay, and in every other case it is hidden.
        if (medStoreOrderEntity.getMedStatus() == 0 && medStoreOrderEntity.getPaymentStatus() == 0) {
            textViewPay.setVisibility(View.VISIBLE);
            textViewPay.setText(getString(R.string.activity_order_scan_settle));
        } else if (medStoreOrderEntity.getMedStatus() == 0 && medStoreOrderEntity.getPaymentStatus() == 1) {
            textViewPay.setVisibility(View.VISIBLE);
            textViewPay.setText(getString(R.string.activity_order_scan_to_pay));
        } else {
            textViewPay.setVisibility(View.GONE);
        }
    }

    /**
     * 将就诊人姓名显示在头部
     */
    private void putSiInfoData() {
        // A null patient leaves the header text unchanged rather than clearing it.
        if (personInfo != null) {
            textViewTitle.setText(personInfo.getName());
        }
    }

    private void showNeedAuthAlert(String message, final PersonInfoEntity personInfo) {
        // The popup is built only once, but the message and the personInfo captured by the OK
        // button are set again on every call.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Width is four fifths of the visible frame's right edge, for example 1080 gives 864
            // pixels.
            popupWindowNeedAuth.setWidth((int) (caculateScreenWidth() * 4 / 5));
            // -2 is the WRAP_CONTENT constant, so the height follows the note text.
            popupWindowNeedAuth.setHeight(-2);
            popupWindowNeedAuth.update();
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0)); // 窗口透明
            popupWindowNeedAuth.setOutsideTouchable(false); // 外部不可点击
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            // Touches outside the popup are consumed, so together with setOutsideTouchable(false)
            // the popup can only be closed by its OK button.
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // 关闭时恢复背景亮度
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }
            TextView tv = (TextView) popView.findViewById(R.id.textViewNote);
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv.setText(message);
            // A new listener replaces the old one on each call, so OK always uses the personInfo
            // passed this time. The e-card check then either opens the local entry screen for
            // result 333 or stores the returned patient and updates the switch; errors are
            // ignored.
            popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowNeedAuth.dismiss();
                    new ECardAgent(OrderScanActivity.this, personInfo) {
                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(OrderScanActivity.this, LocalEcardEntryActivity.class);
                            intent.putExtra("personInfo", personInfo);
                            startActivityForResult(intent, 333);
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity personInfoEntity) {
                            OrderScanActivity.this.personInfo = personInfoEntity;
                            putSiInfoData();
                            updateSwitchPayStatus();
                        }

                        @Override
                        protected void onApplyError(int code, List<Header> headers, int statuscode, String message, Throwable throwable) {
                        }
                    }.startCheck();
                }
            });
        // Dims the activity window and shows the popup centered on layoutMain, but only when it is
        // not already showing, so repeat calls just refresh its text and button.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            // 设置背景变暗
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    private int caculateScreenWidth() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The right edge of the visible frame is used as the screen width, for example 1080 on a
        // 1080-pixel-wide display with no side insets.
        return frame.right;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, so the bus never holds this activity after it is
        // destroyed.
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 更新开关的状态
     */
    private void updateSwitchPayStatus() {
        // The listener is removed first so these setChecked calls neither re-enter it nor show its
        // refusal toast, and it is added back at the end.
        switchSiPay.setOnCheckedChangeListener(null);
        if (medStoreOrderEntity != null) {
            if (medStoreOrderEntity.getPaymentStatus() == 0) { // 待缴费状态
                // With canUserSelect the default is on for a patient whose isSitype() is true and
                // off otherwise; the user may change it later within the listener's rules.
                if (canUserSelect) { // 可以切换开关
                    if (personInfo != null && personInfo.isSitype()) { // 可以切换统筹支付开关
                        switchSiPay.setChecked(true);
                    } else { // 不可切换统筹支付开关
                        switchSiPay.setChecked(false);
                    }
                } else { // 不可切换开关，只能统筹支付或者自费
                    // With both store flags false the switch keeps its previous state;
                    // isOnlyOwnPaySupported is checked last, so it would win if both were set.
                    if (storeDto.isSiPay()) {
                        switchSiPay.setChecked(true);
                    }
                    if (storeDto.isOnlyOwnPaySupported()) {
                        switchSiPay.setChecked(false);
                    }
                    // Warns, without blocking, that an authenticated patient without an insurance
                    // type cannot pay from insurance at a store that is not own-pay only;
                    // addPersonToOrder blocks payment on this same rule.
                    if (personInfo.isAuth() && !personInfo.isSitype() && !storeDto.isOnlyOwnPaySupported()) {
                        Toast.makeText(OrderScanActivity.this, getString(R.string.activity_order_scan_sitype_err), Toast.LENGTH_LONG).show();
                    }
                }
            } else { // 待结算状态
                // For orders past payment the switch shows the stored method, 1 being insurance
                // pay, as in the listener.
                switchSiPay.setChecked(medStoreOrderEntity.getPaymentMethod().intValue() == 1);
            }
        } else {
            // With no order loaded the switch is just turned off.
            switchSiPay.setChecked(false);
        }
        switchSiPay.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 查询处方单数据
     */
    private void getOrderScanInfo() {
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        // Each request builds its own REST adapter with the saved cookie store; a null adapter
        // ends the method before the loading dialog appears.
        OrderScanNetOperate operate = (OrderScanNetOperate) new NRestAdapter<OrderScanNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class).setCookie(pcs).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // A non-null order goes on to getPayMethod if unpaid, else straight to putData; a null
        // order only hides the dialog and leaves the screen empty.
        operate.getInfo(orderScanId, new NCallback<MedStoreOrderEntity>(this, MedStoreOrderEntity.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, MedStoreOrderEntity entity) {
                if (entity != null) {
                    medStoreOrderEntity = entity;
                    if (medStoreOrderEntity.getPaymentStatus() == 0) {
                        getPayMethod();
                    } else {
                        putData();
                    }
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int statuscode, String message, Throwable throwable) {
                // Only status codes from -9 to 9 with a message are toasted; the message is always
                // logged, and the screen closes because there is no order to show.
                if (statuscode > -10 && statuscode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(OrderScanActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(OrderScanActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                finish();
            }
        });
    }

    /**
     * 获取支付方式
     */
    private void getPayMethod() {
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        OrderScanNetOperate operate = (OrderScanNetOperate) new NRestAdapter<OrderScanNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class).setCookie(pcs).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The store code from the loaded order selects the payment options; a successful non-null
        // StoreDto is stored before putData, which reads it for unpaid orders.
        operate.getPayMethod(medStoreOrderEntity.getStoreCode(), new NCallback<StoreDto>(this, StoreDto.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, StoreDto entity) {
                if (entity != null) {
                    storeDto = entity;
                    putData();
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int statuscode, String message, Throwable throwable) {
                // Same failure rule as getOrderScanInfo: a short toast for small status codes,
                // then the screen closes, because an unpaid order cannot be shown without
                // storeDto.
                if (statuscode > -10 && statuscode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(OrderScanActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(OrderScanActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                finish();
            }
        });
    }

    /**
     * 添加就诊人到订单
     */
    private void addPersonToOrder() {
        // This is the same rule as the warning in updateSwitchPayStatus. It blocks binding when
        // insurance pay is required but the person has no insurance type. Nothing happens while
        // no person is known.
        if (personInfo == null) {
            return;
        }
        // An authenticated patient with no insurance type is refused here with a toast, unless the
        // store takes only own pay. The rule matches the warning in updateSwitchPayStatus.
        if (personInfo.isAuth() && !personInfo.isSitype() && !storeDto.isOnlyOwnPaySupported()) {
            Toast.makeText(OrderScanActivity.this, getString(R.string.activity_order_scan_sitype_err), Toast.LENGTH_LONG).show();
            return;
        }
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        OrderScanNetOperate operate = (OrderScanNetOperate) new NRestAdapter<OrderScanNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class).setCookie(pcs).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The switch state becomes the order's method: on gives 1 with the first pay-type name,
        // off gives 2 with the second; goSettle later reads this value.
        if (switchSiPay.isChecked()) {
            medStoreOrderEntity.setPaymentMethod(1L);
            medStoreOrderEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype1));
        } else {
            medStoreOrderEntity.setPaymentMethod(2L);
            medStoreOrderEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype2));
        }
        // The server links the patient and the method ("1" or "2") to the order and returns a
        // unified order id; an empty answer only hides the dialog, and no payment starts.
        operate.bindMember(String.valueOf(medStoreOrderEntity.getId()), personInfo.getId(), medStoreOrderEntity.getPaymentMethod().toString(), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, String entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (StrUtil.isNotEmpty(entity)) {
                    medStoreOrderEntity.setUnifiedOrderId(entity);
                    goSettle(personInfo.getId());
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int statuscode, String message, Throwable throwable) {
                if (statuscode > -10 && statuscode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(OrderScanActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(OrderScanActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 跳转到支付页面
     */
    private void goSettle(String pId) {
        // Hands the method code, unified order id, patient id, store code and order number to the
        // payment screen with HomeActivity passed along. For status 1 orders the unified id is
        // whatever the loaded order already carries.
        PayOnlineActivity.startActivityUnion(this,
                this.medStoreOrderEntity.getPaymentMethod().intValue(), HomeActivity.class,
                this.medStoreOrderEntity.getUnifiedOrderId(),
                OrderType.medicineScan,
                pId,
                null, null,
                medStoreOrderEntity, null, medStoreOrderEntity.getStoreCode(),
                medStoreOrderEntity.getSn(), null);
        // This screen closes once payment starts.
        finish();
    }

}

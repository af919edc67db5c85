/*
 * Lets the user pay a store order from their medical insurance account. The order list arrives
 * through the intent, and only its first order is used. Each time the screen resumes, it requests
 * a pre-settlement for that order and fills in the insured person and the cost breakdown. The
 * confirm button passes checkData, which needs a successful pre-settlement and, if the PIN row is
 * visible, a PIN; payment then sends the encrypted PIN. If the response leaves an own-pay amount
 * above zero, the rest goes to a third-party payment; otherwise the result screen opens.
 */
package com.neusoft.gopayyt.store.pay;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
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
import com.neusoft.gopayyt.function.account.data.SITypeEntity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.payment.payment.data.OrderPayment;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.payment.medicare.PayResultActivity;
import com.neusoft.gopayyt.store.order.OrderListActivity;
import com.neusoft.gopayyt.store.pay.utils.OrderStorePayUtil;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class PayOnlineStore2Activity extends SiActivity {
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;// 选择医保的Request
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;// 添加医保的Request

    private ScrollView layoutMain;
    private TextView textViewOrg;//参保人
    private TextView textViewOrgAccount;//账户余额

    private TextView textViewOrderTotcost;//总费用
    private TextView textViewOrderPubcost;//统筹内
    private TextView textViewOrderPaycost;//医保金额
    private TextView textViewOrderOwncost;//自理金额

    private RelativeLayout layoutPIN;//密码布局
    private EditText editTextPIN;//医保密码
    private Button buttonOkay;//确定

    private RelativeLayout popView;
    private PopupWindow popupWindowNeedAuth;
    private WindowManager.LayoutParams lp;

    /**
     * The order being paid: the first element of resultList, set in getIntentData. Its unified
     * order id is the key for both the pre-settlement request and the payment request.
     */
    private OrderResponseData entity;
    private boolean isChronic = false;//是否慢病
    private List<OrderResponseData> resultList;//订单列表

    private DefaultInsuranceAgent defaultInsuranceAgent;//默认医保信息
    /**
     * Set to true only by a successful pre-settlement response and to false on failure. checkData
     * refuses to pay until it is true, so payment always has an orderPayment to read the phone
     * from.
     */
    private boolean isPreBalanced=false;//是否已预结算
    /**
     * Latest pre-settlement response. It supplies every amount shown on screen, the phone sent
     * with the payment, and the order number and total shown on the result screen.
     */
    private OrderPayment orderPayment;
    /**
     * Screen class read from the intent extra "activity". It is passed on to the third-party
     * payment and result screens and reopened by processCompletion, which does nothing when it is
     * null.
     */
    private Class fromActivity = null;//从哪里跳转过来

    private DrugLoadingDialog loadingDialog;

    /**
     * Endpoints built on the store base URL. getMedicareMsg posts to a pre-settlement path made
     * from the order type and order id, and medicarepayment posts a WalletPayReqData body; both
     * answer with an OrderPayment.
     */
    public interface FetchInfo {
        @POST("/insu/{cityid}/fetch.action")
        void getOrgList(@Path("cityid") String paramString, NCallback<List<SITypeEntity>> paramCallback);

        @POST("/wallet/v1.0/presettle/{orderType}/{orderId}.do")
        void getMedicareMsg(@Path("orderType") String orderType, @Path("orderId") String orderId, NCallback<OrderPayment> paramCallback);

        @POST("/wallet/v1.0/pay.do")
        void medicarepayment(@Body WalletPayReqData body, NCallback<OrderPayment> paramCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_paydeliver);
        // Event-bus registration happens only on SDK versions below 21, and onDestroy unregisters
        // under the same check so the two calls stay paired.
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().register(this);
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pre-settlement is requested again on every resume, not only once, so the amounts
        // shown are refreshed whenever the user comes back to this screen.
        getMedicareMsg();
    }

    @Override
    protected void initView() {
        layoutMain = (ScrollView) findViewById(R.id.layoutMain);
        textViewOrg = (TextView) findViewById(R.id.textViewOrg);
        textViewOrgAccount = (TextView) findViewById(R.id.textViewOrgAccount);

        textViewOrderTotcost = (TextView) findViewById(R.id.textViewOrderTotcost);
        textViewOrderPubcost = (TextView) findViewById(R.id.textViewOrderPubcost);
        textViewOrderPaycost = (TextView) findViewById(R.id.textViewOrderPaycost);
        textViewOrderOwncost = (TextView) findViewById(R.id.textViewOrderOwncost);

        layoutPIN = (RelativeLayout) findViewById(R.id.layoutPIN);
        editTextPIN = (EditText) findViewById(R.id.textViewPIN);
        buttonOkay = (Button) findViewById(R.id.buttonOkay);
        // The loading dialog is created once here. Each request below shows it only if it is not
        // already showing, and hides it in both the success and failure callbacks.
        loadingDialog=DrugLoadingDialog.createProgrssDialog(this);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        SiActionBar.getLogoAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, ResourcesCompat.getDrawable(getResources(), R.drawable.logo_ybqb, null));
        getIntentData();
    }

    @Override
    protected void initEvent() {
        //支付
        buttonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are disabled before validation and re-enabled when the check fails or
                // when the payment callback returns, so a second tap cannot send a second payment
                // while one is in flight.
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
    }

    /**
     * 获取医保信息,如果可以提前结算，能获取的患者医保信息
     */
    private void getMedicareMsg() {
        // Each request builds its own REST adapter with a cookie store. If create returns null,
        // the method returns before showing the dialog or sending anything.
        PersistentCookieStore cookieStore = new PersistentCookieStore(PayOnlineStore2Activity.this);
        FetchInfo fetchInfo = new NRestAdapter<>(this, HttpHelper
                .loadStoreHttpUrl(PayOnlineStore2Activity.this), FetchInfo.class).setCookie(cookieStore).create();
        if (fetchInfo == null) {
            return;
        }
        if (loadingDialog != null) {
            if (!loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }
        // "medicineNet" is the order-type path segment and matches the OrderType.medicineNet that
        // payment sends.
        fetchInfo.getMedicareMsg("medicineNet", entity.getUnifiedorderId(),
                new NCallback<OrderPayment>(PayOnlineStore2Activity.this, new TypeReference<OrderPayment>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, OrderPayment response) {
                        orderPayment=response;
                        isPreBalanced=true;
                        textViewOrg.setText(orderPayment.getSiPersonName());
                        updateView();
                        if (loadingDialog != null) {
                            if (loadingDialog.isShow()) {
                                loadingDialog.hideLoading();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable n) {
                        isPreBalanced=false;
                        // Only error codes from -9 to 9 that come with a non-empty message are
                        // shown to the user; for example, code 3 is toasted while code 500 is only
                        // logged.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                            Toast.makeText(PayOnlineStore2Activity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(OrderListActivity.class, errorMessage);
                        if (loadingDialog != null) {
                            if (loadingDialog.isShow()) {
                                loadingDialog.hideLoading();
                            }
                        }
                    }
                });
    }

    /**
     * 医保支付
     */
    private void payment() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(PayOnlineStore2Activity.this);
        FetchInfo fetchInfo = new NRestAdapter<>(this, HttpHelper.loadStoreHttpUrl(PayOnlineStore2Activity.this), FetchInfo.class).setCookie(cookieStore).create();
        if (fetchInfo == null) {
            return;
        }
        if (loadingDialog != null) {
            if (!loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }
        // The payment request carries the same order type and id as the pre-settlement, the phone
        // from its response, and the trimmed PIN encrypted by PasswordUtil.encryptByRSA.
        WalletPayReqData walletPayReqData = new WalletPayReqData();
        walletPayReqData.setOrderType(OrderType.medicineNet);
        walletPayReqData.setOrderId(entity.getUnifiedorderId());
        walletPayReqData.setPhone(orderPayment.getPhone());
        String password = editTextPIN.getText().toString().trim();
        walletPayReqData.setPassword(PasswordUtil.encryptByRSA(password));
        fetchInfo.medicarepayment(walletPayReqData, new NCallback<OrderPayment>(PayOnlineStore2Activity.this,
                new TypeReference<OrderPayment>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, OrderPayment response) {
                BigDecimal bigAccountAmt = BigDecimal.ZERO;
                BigDecimal bigOwnPayAmt = BigDecimal.ZERO;
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
                buttonOkay.setClickable(true);
                // The own-pay part decides the next step. For example, an own-pay amount of 30
                // hands the order, this response and the caller to
                // OrderStorePayUtil.startThridPay, while 0 means insurance covered everything and
                // the success screen opens.
                if (response.getOwnPayAmt() > 0) {// 跳转第三方继续支付
                    OrderStorePayUtil.startThridPay(PayOnlineStore2Activity.this, entity,
                            response, fromActivity);
                } else {//0元支付
                    showPaySuccess(true);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable n) {
                // Uses the same error filter as the pre-settlement failure, and re-enables the
                // button so the user can retry.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(PayOnlineStore2Activity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                buttonOkay.setClickable(true);
                LogUtil.e(OrderListActivity.class, errorMessage);
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            }
        });
    }

    /**
     * Opens PayResultActivity with the order number as "tn", the store title, the formatted total
     * and the caller, then finishes so that going back does not return to the payment form.
     */
    private void showPaySuccess(boolean resultPayStatus) {
        Intent intent = new Intent();
        intent.putExtra("tn", orderPayment.getOrderNo());
        intent.putExtra("orderName", getString(R.string.mainpage_store_title));
        intent.putExtra("orderAmt", StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getTotalAmt().floatValue())));
        intent.putExtra("activity", fromActivity);
        intent.putExtra("isSiPay", resultPayStatus);
        intent.setClass(PayOnlineStore2Activity.this, PayResultActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 更新ui
     */
    private void updateView() {
        // Each amount is turned into a BigDecimal and formatted by
        // StrUtil.getBigDecimalStringPrice; the balance goes through its float value, and the
        // other amounts go through their string form.
        textViewOrgAccount.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getPrePayBalance().floatValue())));
        textViewOrderTotcost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getTotalAmt() + "")));
        textViewOrderPubcost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getPubPayAmt() + "")));
        textViewOrderPaycost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getSiPayAmt() + "")));
        textViewOrderOwncost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(orderPayment.getOwnPayAmt() + "")));

    }

    /**
     * 获取意图传递过来的数据
     */
    @SuppressWarnings("unchecked")
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The list must be passed under "OrderResponseDataList" as a Serializable extra. The cast
        // is unchecked, so a list of another element type fails only when an element is used.
        resultList = (List<OrderResponseData>) intent.getSerializableExtra("OrderResponseDataList");
        if (resultList == null || resultList.isEmpty()) {
            Toast.makeText(this,
                    getResources().getString(R.string.activity_order_result_error),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        entity = resultList.get(0);
        fromActivity = (Class) intent.getSerializableExtra("activity");
        isChronic = intent.getBooleanExtra("isChronic", false);
    }

    /**
     * 检查提交信息
     */

    private boolean checkData() {
        // Without a pre-settlement there is nothing to pay, so the check fails with no message.
        // With one, the PIN is required only while its row is visible.
        if(isPreBalanced){
            if (layoutPIN.getVisibility() == View.VISIBLE) {
                if (editTextPIN != null) {
                    if (StrUtil.isEmpty(editTextPIN.getText().toString().trim())) {
                        Toast.makeText(this, getResources().getString(R.string.insurance_data_empty_password), Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
            return true;
        }else{
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // The caller is brought to the front before the default back handling finishes this
        // screen.
        processCompletion();
        super.onBackPressed();
    }

    private void processCompletion() {
        if (fromActivity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(PayOnlineStore2Activity.this, fromActivity);
        // CLEAR_TOP reuses an existing instance of the caller in the task and closes the
        // activities above it, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

}

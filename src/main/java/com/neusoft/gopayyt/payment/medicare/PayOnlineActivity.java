/*
 * Runs the pre-settlement step for paying one order, whose type and ids arrive in the launching
 * Intent, then sends the user either to insurance password payment or to third-party payment. On
 * start it reads the Intent and fetches the patient's insurance profile. It then either asks the
 * server to pre-settle the order or, when the order already has payment status 1, takes the
 * amounts from the order entity and only the account balance from the server. The fields siPayAmt,
 * thirdPayAmt, totalPayAmt, isHalfPaied and isPreBalanced are shared state that sets the button
 * label, the done marks shown and which child screen the button opens. Child screens report back
 * through onActivityResult, which either refreshes the page for the self-paid remainder or
 * confirms payment with the server and opens the result screen, while the static
 * startActivityUnion builds the Intent this class reads or sends the order straight to the
 * third-party screen.
 */
package com.neusoft.gopayyt.payment.medicare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderPayment;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.function.payment.payment.data.PayMethodEntity;
import com.neusoft.gopayyt.function.payment.payment.data.PaymentMethodAttributeEntity;
import com.neusoft.gopayyt.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopayyt.payment.unionpay.net.UnionPayNetOperate;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 下单后,预结算支付页面
 *
 */
public class PayOnlineActivity extends SiActivity {

    //私有类别
    /**
     * 页面加载数据网络请求接口
     *
     */
    public interface FetchInfo {

        //查询预结算结果
        @POST("/wallet/v1.2/presettle/{orderType}/{orderId}.do")
        public void getPrePaymentMsg(@Path("orderType") OrderType orderType,
                                     @Path("orderId") String tn, NCallback<OrderPayment> callback);

        //支付接口
        @POST("/wallet/v1.2/pay.do")
        public void payment(@Body WalletPayReqData body,
                            NCallback<OrderPayment> callback);

        //挂号完成接口
        @POST("/register/v1.2/updatePaymentStatus/{id}.do")
        public void regSuccessCallback(@Path("id") String id, NCallback<String> callback);

        //查询缴费项目
        @POST("/paymethod/v1.2/list/{orderType}/{hosid}.do")
        public void payMethod(@Path("orderType") OrderType orderType,
                              @Path("hosid") String hosId,
                              NCallback<List<PayMethodEntity>> callback);

        //查询第三方支付列表
        @POST("/paymethod/v1.2/thirdList/{hosid}.do")
        public void thirdPayMethod(@Path("hosid") String hosId,
                                   NCallback<List<PayMethodEntity>> callback);

        //查询第三方支付列表
        @POST("/paymethod/v1.2/store/thirdList/{storeCode}.do")
        public void thirdPayMethodStore(@Path("storeCode") String storeCode,
                                   NCallback<List<PayMethodEntity>> callback);

        //查询第三方支付列表
        @POST("/thirdPayMethod/v1.0/list/{orderId}.do")
        public void thirdPayMethodStoreNet(@Path("orderId") String orderId,
                                   NCallback<List<PayMethodEntity>> callback);

        //自主发起发送验证码
        @POST("/wallet/v1.2/sendsmsvericode/{phone}.do")
        public void sendSMS(@Path("phone") String phone, NCallback<Boolean> callback);

        //查询支付方式属性
        @POST("/paymethod/v1.0/getPayMethodAttributes/{cityid}/{sitypecode}/{paymethodid}.do")
        public void getVerifyMethod(@Path("cityid") String cityid,@Path("sitypecode") String sitypecode,
                                    @Path("paymethodid") String paymethodid, NCallback<List<PaymentMethodAttributeEntity>> callback);

        // 处方单支付成功后更改支付状态接口
        @POST("/balanceinfo/v1.2/updatePaymentStatus/{id}.do")
        public void balSuccessCallback(@Path("id") String id, NCallback<String> callback);

        // 扫码订单缴费成功后更改状态接口
        @POST("/scan/v1.2/updatePaymentStatus/{id}.do")
        public void qrSuccessCallback(@Path("id") String id, NCallback<String> callback);

        // 钱包订单缴费成功后更改状态接口
        @POST("/wallet/v1.0/updatePaymentStatus/{id}.do")
        public void storeSuccessCallback(@Path("id") String id, NCallback<String> callback);
    }

    //公有属性
    public static final int REQUEST_CODE_UNIONPAY = 11;         //银联支付回调码
    /**
     * Request code for the insurance password screen; a RESULT_OK answer to it makes isHalfPaied
     * true and moves the page to the self-paid remainder.
     */
    public static final int REQUEST_CODE_PAY_INSURANCE = 3;     //跳转字段
    /**
     * Request code for the third-party payment screen; onActivityResult answers RESULT_OK to it by
     * confirming the payment with the server through regPaySuccess.
     */
    public static final int REQUEST_CODE_PAY_THIRD = 4;         //跳转字段
    public static final int REQUEST_CODE_UPPAY = 10;         //跳转字段
    public static final int REQUEST_CODE_FROM = 3302;           //跳转来自的界面


    //私有属性
    //页面跳转 Intent 携带的数据
    private Class fromActivity = null;      //返回界面
    /**
     * Chooses the title text, the presettle path segment and which confirmation request
     * regPaySuccess sends; read from the "orderType" extra.
     */
    private OrderType orderType;        //订单类型
    /**
     * initData takes the tn from the first non-null of these four entities, in the order they are
     * declared, and getAccountInfo reads amounts from the first non-null of the first three.
     */
    private HisRegisterEntity registerEntity;     //挂号订单实体,订单类型为: 挂号,可用
    private HisBalanceInfoEntity balanceInfoEntity;   //处方订单实体,订单类型为: 处方,可用
    private MedStoreOrderEntity medStoreOrderEntity;   //用药订单实体,订单类型为: 扫码用药,可用
    private HisInPrePayEntity hisInPrePayEntity;    //预交金充值实体,订单类型为: 预交金,可用
    private String orderId;     //订单 ID,可用
    /**
     * Required together with orderId; getSiResult and getAccountInfo send it as the patient key.
     */
    private String currentAid;   //当前就诊人
    private String hosId;       //当前院区,可用
    /**
     * Shown as the tn only when none of the four order entities is present.
     */
    private String sn;      //当前 tn,可用
    /**
     * Set only by a successful pre-settlement in getMedicareMsg and passed to the insurance screen
     * as the OrderPayment extra; null until then.
     */
    private OrderPayment preData;   //预结算返回实体
    /**
     * May arrive through the Intent but is replaced by the server profile in getSiResult;
     * checkData requires it to be non-null before the button does anything.
     */
    private PersonInfoEntity personInfoEntity = null;   //用户保险信息

    //局部变量
    private boolean isHalfPaied = false;     // 医保部分是否已支付完成(半付款), 是

    /**
     * Gate read by checkData; set true after a successful pre-settlement or when putInsuranceData
     * takes the third-party path, and false when pre-settlement fails or the profile is null.
     */
    private boolean isPreBalanced = false;   //预结算是否成功, 是
    /**
     * Pooled share plus insurance share; shown only on the insurance button label in updateView,
     * e.g. pub 20 and pay 30 give 50.
     */
    private BigDecimal siPayAmt = new BigDecimal(0);    //医保支付部分金额, 默认为 0
    /**
     * Self-paid share; isToPayByThird compares it with totalPayAmt, and it is the amount on the
     * own-pay label and in the OwnPayAmt extra.
     */
    private BigDecimal thirdPayAmt = new BigDecimal(0); //自费部分支付金额, 默认为 0
    /**
     * Order total, also sent as orderAmt to the result screen; while both amounts are still zero,
     * isToPayByThird does not count the order as fully self-paid, because the total must be
     * non-zero.
     */
    private BigDecimal totalPayAmt = new BigDecimal(0); //总支付金额, 默认为 0

    //UI 控件
    private RelativeLayout layoutMain;
    /**
     * layoutOrg and layoutSiDone are shown alternately by updateForThridPay: the first while the
     * whole amount is self-paid or insurance is still due, the second once insurance has covered
     * part of the order.
     */
    private RelativeLayout layoutOrg;
    private RelativeLayout layoutSiDone;
    /**
     * Shows the patient's name from the insurance profile, or an empty text when putInsuranceData
     * gets null.
     */
    private TextView textViewOrg;
    /**
     * Holds the order's tn; its trimmed text is what child screens and the result screen receive
     * as the "tn" extra.
     */
    private TextView textViewTn;
    /**
     * Order-type title; its text is passed as orderName to the result screen.
     */
    private TextView textViewName;
    /**
     * Account balance row, filled from the profile's account in getAccountInfo or from the
     * pre-settlement prePayBalance in updateView.
     */
    private TextView textViewOrgAccount;
    private TextView textViewOrderTotcost;
    private TextView textViewOrderUnifycost;
    private TextView textViewOrderSicost;
    private TextView textViewOrderOwncost;
    private RelativeLayout layoutUnifycost;
    /**
     * Done marks for the pooled and insurance rows, made visible only when insurance has covered
     * part of a non-zero total.
     */
    private TextView textViewUnifyDone;
    private TextView textViewSiDone;
    /**
     * Main action button; its label switches between the insurance amount and the self-paid
     * amount, and it is made unclickable while a child screen is open.
     */
    private Button buttonOkay;
    /**
     * Shared loading dialog; each request shows it only if it is not already showing and each
     * callback hides it only if it is showing, so overlapping calls do not stack it.
     */
    private DrugLoadingDialog loadingDialog;

    //业务逻辑
    /**
     * 重载系列
     * 界面初始化 UI
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_payment_presettle);
        // initView must run before initData, because initData writes to the text views and may
        // start requests whose callbacks use loadingDialog.
        initView();
        // The listener is attached last; a tap has no effect until isPreBalanced is set by the
        // request chain that initData starts.
        initData();
        initEvent();
    }

    /**
     * Caches every view the page updates and creates the loading dialog once so that later
     * callbacks reuse the same instance.
     */
    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutOrg = (RelativeLayout) findViewById(R.id.layoutOrg);
        layoutSiDone = (RelativeLayout) findViewById(R.id.layoutSiDone);
        textViewOrg = (TextView) findViewById(R.id.textViewOrg);
        textViewTn = (TextView) findViewById(R.id.textViewTn);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewOrgAccount = (TextView) findViewById(R.id.textViewOrgAccount);
        textViewOrderTotcost = (TextView) findViewById(R.id.textViewOrderTotcost);
        textViewOrderUnifycost = (TextView) findViewById(R.id.textViewOrderUnifycost);
        textViewOrderSicost = (TextView) findViewById(R.id.textViewOrderSicost);
        textViewOrderOwncost = (TextView) findViewById(R.id.textViewOrderOwncost);
        layoutUnifycost = (RelativeLayout) findViewById(R.id.layoutUnifycost);
        textViewUnifyDone = (TextView) findViewById(R.id.textViewUnifyDone);
        textViewSiDone = (TextView) findViewById(R.id.textViewSiDone);
        buttonOkay = (Button) findViewById(R.id.buttonOkay);

        //加载弹出框初始化
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /**
     * Reads the Intent, sets up the title bar, fills the tn and title rows, then starts the chain
     * getSiResult, putInsuranceData, then getMedicareMsg or getAccountInfo, which loads the
     * amounts.
     */
    @Override
    protected void initData() {
        //获取界面间传递的参数
        getIntentData();

        // 用于替代 ActionBar 的 ToolBar
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {

                    // The back arrow in the title bar goes through onBackPressed, so it also asks
                    // for confirmation instead of closing at once.
                    @Override
                    public void onClick(View v) {
                        //返回功能,弹出退出确认框
                        onBackPressed();
                    }
                }, getResources().getString(R.string.activity_payonline_presettle));
        // tn
        if (registerEntity != null) {
            // 挂号tn
            textViewTn.setText(registerEntity.getSn());
        } else if (balanceInfoEntity != null) {
            // 处方tn
            textViewTn.setText(balanceInfoEntity.getSn());
        } else if (medStoreOrderEntity != null) {
            // 用药单tn
            textViewTn.setText(medStoreOrderEntity.getSn());
        } else if (hisInPrePayEntity != null) {
            // 预交金tn
            textViewTn.setText(hisInPrePayEntity.getSn());
        } else {
            // 传入的tn
            textViewTn.setText(sn);
        }
        // 单子种类
        if (OrderType.register == orderType) {
            textViewName.setText(getString(R.string.activity_home_order_title_reg));
        } else if (OrderType.recipe == orderType) {
            textViewName.setText(getString(R.string.activity_home_order_title_cli));
        } else if (OrderType.medicineScan == orderType) {
            textViewName.setText(getString(R.string.activity_home_order_title_scan));
        } else if (OrderType.inPrePay == orderType) {
            textViewName.setText(getString(R.string.activity_inhos_main_title));
        } else if (OrderType.medicineNet == orderType) {
            textViewName.setText(getString(R.string.activity_home_order_title_drug));
        }

        //通过 网络请求直接查询到完成医保认证的用户信息
        //  - 向后台请求 Cookie
        //  - 请求网络数据,查询医保用户信息
        if (StrUtil.isNotEmpty(currentAid)) {
            // Skipped when currentAid is empty; getIntentData has already called finish in that
            // case, but finish does not stop this method, so this guard keeps the request from
            // starting.
            getSiResult();
        }
    }

    /**
     * Wires the single action button; what it opens depends on state prepared by the earlier
     * network calls.
     */
    @Override
    protected void initEvent() {

        buttonOkay.setOnClickListener(new View.OnClickListener() {

            // Disabling first stops a second tap from opening two child screens; the button
            // becomes clickable again when checkData fails or a child screen returns
            // RESULT_CANCELED.
            @Override
            public void onClick(View arg0) {
                //防止多次点击按钮引起异常
                buttonOkay.setClickable(false);
                // 检查输入检验
                if (checkData()) {
                    //跳转到第三方支付界面
                    //没有向后台请求任何的数据
                    if (isToPayByThird()) {
                        // 传递数据
                        Intent intent = new Intent();
                        // Third-party path: the extras give the child screen the order identity,
                        // the matching order entity and both amounts as formatted price strings.
                        intent.putExtra("activity", fromActivity);   //传入来自的界面
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("tn", textViewTn.getText().toString().trim());
                        intent.putExtra("orderType", orderType);
                        // Only register, recipe and medicineScan orders pass their entity here; an
                        // inPrePay entity is not sent.
                        if (orderType == OrderType.register) {
                            intent.putExtra("registerEntity", registerEntity);
                        } else if (orderType == OrderType.recipe) {
                            intent.putExtra("balanceInfoEntity", balanceInfoEntity);
                        } else if (orderType == OrderType.medicineScan) {
                            intent.putExtra("medStoreOrderEntity", medStoreOrderEntity);
                        }
                        intent.putExtra("personInfoEntity", personInfoEntity);
                        intent.putExtra("hosId", hosId);
                        // Both amounts are sent as strings built by getBigDecimalStringPrice, not
                        // as numbers.
                        intent.putExtra("OwnPayAmt", StrUtil.getBigDecimalStringPrice(thirdPayAmt));
                        intent.putExtra("TotalPayAmt", StrUtil.getBigDecimalStringPrice(totalPayAmt));
                        // 非半付情况
                        if (totalPayAmt.compareTo(thirdPayAmt) == 0 && totalPayAmt.compareTo(new BigDecimal(0)) != 0) {
                            if (registerEntity == null || registerEntity.getPaymentStatus() != 1) {
                                if (balanceInfoEntity == null || balanceInfoEntity.getPaymentStatus() != 1) {
                                    if (medStoreOrderEntity == null || medStoreOrderEntity.getPaymentStatus() != 1) {
                                        if (!isHalfPaied) {
                                            intent.putExtra("insuZreoRun", true);
                                        }
                                    }
                                }
                            }
                        }
                        intent.setClass(PayOnlineActivity.this, PayThirdActivity.class);
                        // The result comes back to onActivityResult under REQUEST_CODE_PAY_THIRD.
                        startActivityForResult(intent, REQUEST_CODE_PAY_THIRD);
                    } else {
                        //跳转到医保支付界面,采用密码支付,会向后台请求 OrderPayment 数据,主要用于检查密码
                        Intent intent = new Intent();
                        // Insurance path: the amounts reach the password screen only through the
                        // pre-settlement result preData; no order entity is sent.
                        intent.putExtra("activity", fromActivity);   //传入来自的界面,暂定
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("tn", textViewTn.getText().toString().trim());
                        intent.putExtra("orderType", orderType);
                        intent.putExtra("personInfoEntity", personInfoEntity);
                        intent.putExtra("OrderPayment", preData);
                        intent.setClass(PayOnlineActivity.this, PayInsuranceActivity.class);
                        // The result comes back to onActivityResult under
                        // REQUEST_CODE_PAY_INSURANCE.
                        startActivityForResult(intent, REQUEST_CODE_PAY_INSURANCE);
                    }
                } else {
                    //重新设置按钮的可点击性
                    buttonOkay.setClickable(true);
                }
            }
        });
    }

    /**
     * 是否进入到第三方支付界面
     *
     * @return
     */
    private boolean isToPayByThird() {
        // 订单已处于支付状态 1 时直接进入第三方支付
        if (registerEntity != null && registerEntity.getPaymentStatus() == 1) {
            // Any order entity with payment status 1 forces the third-party path, whatever the
            // amounts are.
            return true;
        }
        if (balanceInfoEntity != null && balanceInfoEntity.getPaymentStatus() == 1) {
            return true;
        }
        if (medStoreOrderEntity != null && medStoreOrderEntity.getPaymentStatus() == 1) {
            return true;
        }
        // 全部自费且金额不为 0,或医保部分已支付
        if ((totalPayAmt.compareTo(thirdPayAmt) == 0 && totalPayAmt.compareTo(new BigDecimal(0)) != 0) || isHalfPaied) {
            // Otherwise the third-party path is taken when the whole non-zero total is self-paid
            // or the insurance share was already paid here; e.g. total 100 and own 100 give true,
            // total 100 and own 40 with isHalfPaied false give false, and total 0 with own 0 gives
            // false.
            return true;
        }

        // False makes the button open the insurance password screen.
        return false;
    }

    /**
     * 重载,从子界面返回回调用结果
     * 同时也包含医保直接支付的流程
     * @param requestCode 回调码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes this page sends are handled; any other code falls through
        // with no effect.
        switch (requestCode) {

            // 医保支付时跳转,返回情况
            case REQUEST_CODE_PAY_INSURANCE:
                //返回码为 OK
                if (resultCode == Activity.RESULT_OK) {
                    // Set before the amounts are read, so isToPayByThird returns true from now on
                    // and the next tap opens the third-party screen.
                    isHalfPaied = true;//变为半付款状态
                    //医保支付返回的 orderPayment
                    OrderPayment orderPayment = (OrderPayment) data.getSerializableExtra("OrderPayment");

                    //自费部分金额是否大于0
                    // 更新第三方支付金额
                    if(orderPayment.getOwnPayAmt() > 0){
                        // Some own share is left: updateForThridPay shows the done marks and puts
                        // thirdPayAmt on the button, keeping the value that updateView computed.
                        updateForThridPay();
                    }else{
                        // Nothing is left to pay by the user's own means, so the result screen
                        // opens straight away.
                        showPaySuccess();
                    }
                    buttonOkay.setClickable(true);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    //返回码为 取消
                    buttonOkay.setClickable(true);
                }
                break;
            // 第三方支付时跳转,返回情况 REQUEST_CODE_PAY_THIRD
            case REQUEST_CODE_PAY_THIRD:
                //返回码为 OK
                if (resultCode == Activity.RESULT_OK) {
                    // 缴费成功
                    if (orderType == OrderType.medicineScan || orderType == OrderType.inPrePay) {
                        // 控制界面刷新
                        if (data != null) {
                            // Scan and prepay orders confirm the payment through the paymentSn
                            // returned by the third-party screen.
                            regPaySuccess(data.getStringExtra("paymentSn"));
                        } else {
                            // Without result data there is no paymentSn to query, so the refresh
                            // broadcast is sent and success is shown without a server check.
                            Intent intent = new Intent();
                            intent.setAction("MAINACTIVITY_NEW_ORDER");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendBroadcast(intent);
                            showPaySuccess();
                        }
                    } else {
                        //挂号成功
                        regPaySuccess(null);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    //返回取消
                    buttonOkay.setClickable(true);
                }
                break;
        }
    }

    //自定义成员变量方法
    /**
     * 加载医保信息
     *
     */
    public void putInsuranceData(PersonInfoEntity info) {
        // Called with the profile from getSiResult; the amounts are still their initial zeros
        // here, so isToPayByThird can be true only through payment status 1 or isHalfPaied.
        if (info != null) {
            if (textViewOrg != null) {
                //设置患者姓名
                textViewOrg.setText(info.getName());
            }
            // 判断是否走第三方支付
            if (isToPayByThird()) {
                //设置可以跳转到第三方支付界面
                isPreBalanced = true;
                // isPreBalanced is set before the account request returns, so checkData passes as
                // soon as the profile is present.
                getAccountInfo();
            } else {
                //医保预结算
                getMedicareMsg();
            }

        } else {
            // A null profile clears the name, the profile and isPreBalanced, so checkData blocks
            // the button.
            if (textViewOrg != null) {
                textViewOrg.setText("");
            }
            // 界面变为不可用,同时无法跳转到第三方支付界面
            this.personInfoEntity = null;
            this.isPreBalanced = false;
        }
    }

    /**
     * 读取医保的信息
     * 网络请求,更新 orderPayment
     * 会设置,预支付账户属性为 true
     */
    private void getMedicareMsg() {
        // Does nothing without a profile; on the usual path getSiResult has just stored one.
        if (personInfoEntity != null) {
            //向后台请求 Cookie
            PersistentCookieStore cookieStore = new PersistentCookieStore(this);
            //网络请求数据
            FetchInfo fetchData = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchInfo.class)
                    .setCookie(cookieStore).create();
            //请求数据失败
            if (fetchData == null) {
                // If the adapter could not be built, the page keeps no amounts and isPreBalanced
                // stays false.
                return;
            }
            //弹出加载动画
            if ((loadingDialog != null) && (!loadingDialog.isShow())) {
                loadingDialog.showLoading(null);
            }

            // Asks the server to pre-settle this order by type and id; the OrderPayment reply
            // carries the balance and the pooled, insurance, own and total amounts.
            fetchData.getPrePaymentMsg(orderType, orderId,
                    new NCallback<OrderPayment>(this, new TypeReference<OrderPayment>() {}) {
                //网络请求成功
                @Override
                public void onSuccess(int statusCode, List<Header> headers, OrderPayment response) {
                    preData = response;   //更新最新的数据
                    // Only a successful pre-settlement lets checkData pass on the insurance path.
                    isPreBalanced = true;
                    personInfoEntity.setPhone(preData.getPhone());// 预结算后获取对应的电话存入personInfoEntity
                    // 扫码用药订单
                    if (orderType == OrderType.medicineScan) {
                        // 存入预结算返回的orderNo
                        medStoreOrderEntity.setMgwUploadOrderNo(preData.getOrderNo());
                    }
                    //移除加载动画
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    //更新 UI
                    updateView();
                }

                // A failed pre-settlement leaves the page: the server text is shown and the caller
                // gets RESULT_CANCELED.
                @Override
                public void onFailure(int statusCode, List<Header> headers, int responseCode,
                                       String responseString, Throwable arg3) {
                    isPreBalanced = false;      //将允许跳转状态改为 false
                    LogUtil.e(PayOnlineActivity.class.getSimpleName(), responseString);
                    //移除加载动画
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    showToast(responseString);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    // 获取医保账户信息
    private void getAccountInfo() {
        // Used when the order already goes to third-party payment: the amounts come from the order
        // entity rather than a pre-settlement, and only the account balance comes from the server.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FetchSiResult fetchData = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                FetchSiResult.class).setCookie(cookieStore).create();
        //网络接口创建失败
        if (fetchData == null) {
            // An adapter failure shows the list_empty text and leaves the page as it is.
            showToast(getResources().getString(R.string.list_empty));
            return;
        }

        //加载动画
        if ((loadingDialog != null) && (!loadingDialog.isShow())) {
            loadingDialog.showLoading(null);
        }

        // Unlike getSiResult, this calls getSiInfo, whose reply supplies the account value shown
        // in the balance row.
        fetchData.getSiInfo(currentAid, new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
                //取消加载动画
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }

                // 设置显示参数
                if(registerEntity != null){
                    // For a register order the total is the registration fee, siPayAmt is pooled
                    // plus insurance cost (e.g. pub 10 and pay 5 give 15), and thirdPayAmt is the
                    // own cost.
                    textViewOrgAccount.setText(StrUtil.getBigDecimalString(new BigDecimal(response.getAccount())));
                    textViewOrderTotcost.setText(StrUtil.getBigDecimalStringPrice(registerEntity.getRegFee()));
                    textViewOrderUnifycost.setText(StrUtil.getBigDecimalStringPrice(registerEntity.getPubCost()));
                    textViewOrderSicost.setText(StrUtil.getBigDecimalStringPrice((registerEntity.getPayCost())));
                    textViewOrderOwncost.setText(StrUtil.getBigDecimalStringPrice((registerEntity.getOwnCost())));
                    siPayAmt = registerEntity.getPubCost().add(registerEntity.getPayCost());
                    thirdPayAmt = registerEntity.getOwnCost();
                    totalPayAmt = registerEntity.getRegFee();
                } else if(balanceInfoEntity != null){
                    textViewOrgAccount.setText(StrUtil.getBigDecimalString(new BigDecimal(response.getAccount())));
                    // Recipe orders use totCost as the total, with the same split into pubCost,
                    // payCost and ownCost.
                    textViewOrderTotcost.setText(StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getTotCost()));
                    textViewOrderUnifycost.setText(StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getPubCost()));
                    textViewOrderSicost.setText(StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getPayCost()));
                    textViewOrderOwncost.setText(StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getOwnCost()));
                    siPayAmt = balanceInfoEntity.getPubCost().add(balanceInfoEntity.getPayCost());
                    thirdPayAmt = balanceInfoEntity.getOwnCost();
                    totalPayAmt = balanceInfoEntity.getTotCost();
                } else if (medStoreOrderEntity != null){
                    textViewOrgAccount.setText(StrUtil.getBigDecimalString(new BigDecimal(response.getAccount())));
                    // Scan order amounts are read through floatValue() and wrapped in BigDecimal,
                    // so each is the exact binary value of that float, and only
                    // getBigDecimalStringPrice shapes how it is shown.
                    textViewOrderTotcost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue())));
                    textViewOrderUnifycost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getPubCost().floatValue())));
                    textViewOrderSicost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getPayCost().floatValue())));
                    textViewOrderOwncost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getOwnCost().floatValue())));
                    siPayAmt = new BigDecimal(medStoreOrderEntity.getPubCost().floatValue()).add(new BigDecimal(medStoreOrderEntity.getPayCost().floatValue()));
                    thirdPayAmt = new BigDecimal(medStoreOrderEntity.getOwnCost().floatValue());
                    totalPayAmt = new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue());
                }

                // 更新第三方支付金额
                updateForThridPay();
            }

            // A failed account request also closes the page with RESULT_CANCELED.
            @Override
            public void onFailure(int statusCode, List<Header> headers, int responseCode,
                                   String responseString, Throwable arg3) {
                //取消加载动画
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }
                showToast(getResources().getString(R.string.list_empty));
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 更新自身的 UI, 并同时设置 orderPayment
     * 医保先更新界面
     */
    private void updateView() {
        // Copies the pre-settlement reply into the rows and amounts; each field is applied only
        // when it is non-null, so a missing field leaves the previous text and value in place.
        if (preData.getPrePayBalance() != null) {
            // Display values go through Float.toString first, which keeps the short decimal form
            // of the float, e.g. 12.3f is shown from 12.3.
            textViewOrgAccount.setText(StrUtil.getBigDecimalString(new BigDecimal(Float.toString(preData.getPrePayBalance().floatValue()))));
        }
        if (preData.getTotalAmt() != null) {
            textViewOrderTotcost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(Float.toString(preData.getTotalAmt().floatValue()))));
        }
        if (preData.getPubPayAmt() != null) {
            textViewOrderUnifycost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(Float.toString(preData.getPubPayAmt().floatValue()))));
        }
        if (preData.getSiPayAmt() != null) {
            textViewOrderSicost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(Float.toString(preData.getSiPayAmt().floatValue()))));
        }
        if (preData.getOwnPayAmt() != null) {
            BigDecimal ownCost = new BigDecimal(Float.toString(preData.getOwnPayAmt().floatValue()));
            textViewOrderOwncost.setText(StrUtil.getBigDecimalStringPrice(ownCost));
        }

        // 更新第三方支付金额
        if (preData.getPubPayAmt() != null && preData.getSiPayAmt() != null) {
            // siPayAmt changes only when both parts are present; unlike the display rows, these
            // amounts are built from the float directly, e.g. pub 12.5 and si 7.5 give 20.
            siPayAmt = (new BigDecimal(preData.getPubPayAmt().floatValue()).add(new BigDecimal(preData.getSiPayAmt().floatValue())));
        }
        if (preData.getOwnPayAmt() != null) {
            // 自费金额
            thirdPayAmt = new BigDecimal(preData.getOwnPayAmt().floatValue());
        }
        // totalPayAmt and thirdPayAmt are built the same way, so the equality test in
        // isToPayByThird compares values of the same kind.
        if (preData.getTotalAmt() != null) {
            // 总金额
            totalPayAmt = new BigDecimal(preData.getTotalAmt().floatValue());

        }

        // 选择下一步到哪个界面上
        if (isToPayByThird()) {
            // E.g. total 50 and own 50 leave nothing for insurance, so the page goes straight to
            // the own-pay layout and label.
            updateForThridPay();
        } else {
            // 切换按钮
            buttonOkay.setText(getString(R.string.activity_payonline_paybutton_si) + StrUtil.getBigDecimalString(siPayAmt) + "元");
            // Enabling here lets the tap reach checkData, which now passes because isPreBalanced
            // was just set.
            buttonOkay.setEnabled(true);
            buttonOkay.setTextColor(Color.WHITE);

        }
    }


    /**
     * 获取依赖 Intent 界面间传递数据
     * 根据 orderType 进行分类传递数据
     */
    private void getIntentData() {
        // Reads every page input from the launching Intent; any extra that is absent stays null.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        //从 intent 获取来自的界面, 获取 orderType,获取 aid, 获取 orderId
        fromActivity = (Class) intent.getSerializableExtra("activity");
        this.orderType = (OrderType) intent.getSerializableExtra("orderType");
        // PersonInfoId holds the patient key used by every profile request.
        this.currentAid = intent.getStringExtra("PersonInfoId");
        this.orderId = intent.getStringExtra("orderId");

        // 挂号实体 获取,可能为 null
        registerEntity = (HisRegisterEntity) intent
                .getSerializableExtra("registerEntity");
        // 处方实体 获取,为 null
        balanceInfoEntity = (HisBalanceInfoEntity) intent.getSerializableExtra("balanceInfoEntity");
        // 用药实体 获取,为 null
        medStoreOrderEntity = (MedStoreOrderEntity) intent.getSerializableExtra("medStoreOrderEntity");
        // 预交金实体 获取,为 null
        hisInPrePayEntity = (HisInPrePayEntity) intent.getSerializableExtra("hisInPrePayEntity");
        // 院区id
        hosId = intent.getStringExtra("hosId");
        // sn
        sn = intent.getStringExtra("sn");
        // 用户保险信息
        personInfoEntity = (PersonInfoEntity) intent
                .getSerializableExtra("personInfoEntity");


        //检查必须传递的参数
        if (StrUtil.isEmpty(orderId) || StrUtil.isEmpty(currentAid)) {
            // orderId and currentAid are both required; without either the caller gets
            // RESULT_CANCELED.
            LogUtil.e(PayOnlineActivity.class.getSimpleName(), "参数传递错误！");
            setResult(Activity.RESULT_CANCELED);
            // finish only schedules closing, so initData keeps running after this returns, which
            // is why it tests currentAid again.
            finish();
        }
    }

    /**
     * 检查必要的数据
     * @return 两个条件
     * - 有保险用户信息
     * - 预结算成功
     */
    private boolean checkData() {
        // 用户信息必须存在,必须之前预结算成功
        return ((personInfoEntity != null) && isPreBalanced);
    }

    // 从后台获取医保用户信息
    @SuppressWarnings("deprecation")
    private void getSiResult() {
        // First request of the loading chain: fetches the patient's insurance profile by
        // currentAid through getSiInfoNoBalance.
        PersistentCookieStore cookieStore = new PersistentCookieStore(PayOnlineActivity.this);
        //网络请求数据
        FetchSiResult fetchData = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                FetchSiResult.class).setCookie(cookieStore).create();
        //网络连接失败
        if (fetchData == null) {
            // If the adapter cannot be created the chain stops and the button stays blocked.
            return;
        }

        //加载动画
        if ((loadingDialog != null) && (!loadingDialog.isShow())) {
            loadingDialog.showLoading(null);
        }
        // 医保卡相关信息查询
        fetchData.getSiInfoNoBalance(currentAid, new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
                //移除加载动画
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }

                // Sets the profile's auth flag to true before it is stored and passed on.
                response.setAuth(true);

                // The server profile replaces any profile that came through the Intent.
                personInfoEntity = response;
                // 2、拿到用户信息后，查询算账信息进行下一步后续处理

                // 操作用户信息显示
                putInsuranceData(personInfoEntity);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int responseCode,
                                   String responseString, Throwable arg3) {
                //移除加载动画
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }
                // A failed profile request shows the server text and closes the page with
                // RESULT_CANCELED.
                showToast(responseString);
                //设置返回码为 Cancel
                setResult(Activity.RESULT_CANCELED);
                //退出本界面
                finish();
            }

        });
    }

    /**
     * 重写,响应返回功能
     * 显示退出确认对话框
     */
    @Override
    public void onBackPressed() {
        // Back, from the device or from the title bar, never closes the page directly; it asks
        // first.
        showExitDialog();
    }

    /**
     * 显示支付界面取消的对话框
     */
    private void showExitDialog() {
        // The dialog has only a confirm button and is not cancelable, so leaving needs the confirm
        // tap.
        new MaterialDialog.Builder(this).title(R.string.prompt_alert)
                .content(R.string.activity_payonline_exit)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction action) {
                        dialog.dismiss();
                        // Confirming leaves through processCompletion rather than a plain finish,
                        // so the caller screen is brought back.
                        processCompletion();
                    }
                }).cancelable(false).show();
    }

    /**
     * 处理完成动作,跳转回调用的界面
     */
    private void processCompletion() {
        // Falls back to HomeActivity when no caller class was passed in.
        if (fromActivity == null) {
            fromActivity = HomeActivity.class;
        }
        Intent tmpIntent = new Intent();
        tmpIntent.setClass(PayOnlineActivity.this, fromActivity);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that screen to the top and closes
        // the screens above it.
        tmpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tmpIntent);
        finish();
    }

    /**
     * 调用支付页面展示支付成功
     */
    private void showPaySuccess() {
        // 数据
        Intent intent = new Intent();
        // Builds the result screen's data from what the page shows: the tn and title texts and the
        // formatted total.
        intent.putExtra("tn", textViewTn.getText().toString().trim());
        intent.putExtra("orderName", textViewName.getText().toString().trim());
        intent.putExtra("orderAmt", StrUtil.getBigDecimalStringPrice(totalPayAmt));
        intent.putExtra("activity", fromActivity);
        // 页面
        intent.setClass(this, PayResultActivity.class);
        startActivity(intent);

        // RESULT_OK goes to whoever started this page for a result before it closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 自费部分支付完成回调
     * 按订单类型(处方、挂号、扫码用药、预交金)分别处理
     * @param paymentSn  支付流水号
     */
    private void regPaySuccess(String paymentSn) {
        // Confirms a finished own-pay step with the server according to the order type, then opens
        // the result screen.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        //FetchInfo 网络请求接口, 设置超时
        FetchInfo fetchData = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                FetchInfo.class).setTimeout(600).setCookie(cookieStore).create();
        //错误返回
        if (fetchData == null) {
            // Without an adapter the method returns before showing the loader or the result
            // screen.
            return;
        }

        //显示加载提示
        if ((loadingDialog != null) && (!loadingDialog.isShow())) {
            loadingDialog.showLoading(null);
        }

        //处方付款情况
        if (orderType == OrderType.recipe) {
            //更新处方单支付状态
            fetchData.balSuccessCallback(orderId, new NCallback<String>(this, new TypeReference<String>() {}) {

                // Recipe orders: a reply of exactly OK sends the refresh broadcast and opens the
                // result screen; any other reply only hides the loader and leaves the page open.
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String response) {
                    //关闭提示信息
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    //获得返回 OK
                    if ("OK".equals(response)) {
                        // 控制界面刷新
                        Intent intent = new Intent();
                        intent.setAction("MAINACTIVITY_NEW_ORDER");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Broadcasts MAINACTIVITY_NEW_ORDER for any receiver registered for that
                        // action.
                        sendBroadcast(intent);
                        //显示支付成功信息
                        showPaySuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int responseCode,
                                       String responseString, Throwable arg3) {
                    LogUtil.e(PayOnlineActivity.class.getSimpleName(), responseString);
                    //关闭提示信息
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    // A failed status update is only logged; the result screen still opens, since
                    // the payment screen has already returned RESULT_OK.
                    showPaySuccess();

                }
            });

        }
        //挂号单
        else if (orderType == OrderType.register) {
            //更新挂号单支付状态
            fetchData.regSuccessCallback(orderId, new NCallback<String>(this, new TypeReference<String>() {}) {

                // Register orders use regSuccessCallback and send no refresh broadcast.
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String response) {

                    //移除加载动画
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    if ("OK".equals(response)) {
                        showPaySuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int responseCode,
                                       String responseString, Throwable arg3) {
                    LogUtil.e(PayOnlineActivity.class.getSimpleName(), responseString);
                    //移除加载动画
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    // Failure here also ends on the result screen after logging.
                    showPaySuccess();
                }
            });

        }
        // 处理扫码用药/预交金
        else if (orderType == OrderType.medicineScan || orderType == OrderType.inPrePay) {
            // Scan and prepay orders need a second adapter of the UnionPayNetOperate type, built
            // with the same cookie store.
            UnionPayNetOperate fetchIdData = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                    UnionPayNetOperate.class).setCookie(cookieStore).create();
            //请求网络失败
            if (fetchIdData == null) {
                //移除加载动画
                if ((loadingDialog != null) && (loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }
                // Returns after hiding the loader so that it does not stay on screen.
                return;
            }
            //查询第三方支付结果
            fetchIdData.queryPayment(paymentSn, new NCallback<String>(this, String.class) {

                // This reply is compared ignoring case, unlike the recipe and register replies.
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String response) {
                    //移除加载动画
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    if ("OK".equalsIgnoreCase(response)) {
                        // 控制界面刷新
                        Intent intent = new Intent();
                        intent.setAction("MAINACTIVITY_NEW_ORDER");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(intent);
                        //显示支付成功
                        showPaySuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int responseCode,
                                       String responseString, Throwable arg3) {
                    LogUtil.e(PayOnlineActivity.class.getSimpleName(), responseString);
                    //移除加载动画
                    if ((loadingDialog != null) && (loadingDialog.isShow())) {
                        loadingDialog.hideLoading();
                    }
                    // A failed payment query is logged and the result screen opens anyway.
                    showPaySuccess();
                }
            });
        }
    }


    /**
     * 更改第三方支付剩余金额
     */
    private void updateForThridPay() {
        // 选择下一步到哪个界面上
        if (isToPayByThird()) {
            //如果自费部分与总价格相同,且不为 0,则不显示医保和统筹的完成标识
            if (totalPayAmt.compareTo(thirdPayAmt) == 0 && totalPayAmt.compareTo(new BigDecimal(0)) != 0) {
                // Reached from getAccountInfo, updateView and an insurance RESULT_OK; when the
                // whole non-zero total is own cost the done marks stay hidden, e.g. total 60 and
                // own 60, whereas total 60 and own 25 after insurance show them.
                layoutOrg.setVisibility(View.VISIBLE);
                layoutSiDone.setVisibility(View.GONE);
                textViewUnifyDone.setVisibility(View.GONE);
                textViewSiDone.setVisibility(View.GONE);
            } else {

                // Part of the total went through insurance, so the pooled and insurance done marks
                // appear and layoutOrg is hidden.
                layoutOrg.setVisibility(View.GONE);
                layoutSiDone.setVisibility(View.VISIBLE);
                textViewUnifyDone.setVisibility(View.VISIBLE);
                textViewSiDone.setVisibility(View.VISIBLE);
            }
            buttonOkay.setEnabled(true);
        } else {
            // 界面上直接显示自费信息
            //医保使用密码进行部分剩下的支付
            layoutOrg.setVisibility(View.VISIBLE);
            layoutSiDone.setVisibility(View.GONE);
            textViewUnifyDone.setVisibility(View.GONE);
            textViewSiDone.setVisibility(View.GONE);
            buttonOkay.setEnabled(true);
        }
        // 修改确认按钮文案
        buttonOkay.setTextColor(Color.WHITE);
        // The label always carries the own share here, e.g. own 25 gives the own-pay prefix, the
        // formatted 25 and 元.
        buttonOkay.setText(getString(R.string.activity_payonline_paybutton_own) + StrUtil.getBigDecimalString(thirdPayAmt) + "元");
    }


    /**
     * 静态调用方法
     * 用于将指定的订单按指定的支付方式进行支付
     * @param context    指定调起支付界面的界面
     * @param aType      支付方式选择 1 为 医保支付 2 为 第三方支付
     * @param intentClass    支付完成后返回的界面 class
     * @param orderId    订单号
     * @param orderType  订单支付类型
     * @param personInfoId 指定用户信息
     * @param registerEntity 挂号订单 or null
     * @param balanceInfoEntity 处方订单 or null
     * @param medStoreOrderEntity 用药订单 or null
     * @param hisInPrePayEntity 住院预交金订单 or null
     * @param hosId 院区id
     * @param sn 第三方账单号 or null
     * @param personInfoEntity 选择支付的用户信息
     */
    public static void startActivityUnion(Context context,
                                          int aType,        // 自定支付方式1:医保 2:第三方
                                          Class intentClass,        // 返回
                                          String orderId,
                                          OrderType orderType,
                                          String personInfoId,
                                          HisRegisterEntity registerEntity,
                                          HisBalanceInfoEntity balanceInfoEntity,
                                          MedStoreOrderEntity medStoreOrderEntity,
                                          HisInPrePayEntity hisInPrePayEntity,
                                          String hosId,
                                          String sn,
                                          PersonInfoEntity personInfoEntity) {
        //如果传递的参数 type = 1 , 界面类参数为 PayOnlineActivity
        Intent intent = new Intent();
        // aType 1 opens this page with what it needs to run its own profile and pre-settlement
        // chain; the profile argument is not passed, because getSiResult fetches it.
        if (aType == 1) {
            intent.setClass(context, PayOnlineActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderType", orderType);
            intent.putExtra("PersonInfoId", personInfoId);
            intent.putExtra("hosId", hosId);
            intent.putExtra("sn", sn);
            intent.putExtra("registerEntity", registerEntity);
            intent.putExtra("balanceInfoEntity", balanceInfoEntity);
            intent.putExtra("medStoreOrderEntity", medStoreOrderEntity);
            intent.putExtra("hisInPrePayEntity", hisInPrePayEntity);
            intent.putExtra("activity", intentClass);
        } else if (aType == 2) {
            // aType 2 skips pre-settlement and opens the third-party screen with the whole order
            // amount as both own and total, e.g. a recipe with totCost 42 sends 42 for both.
            intent.setClass(context, PayThirdActivity.class);
            intent.putExtra("activity", intentClass);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderType", orderType);
            intent.putExtra("hosId", hosId);
            // The entity matching orderType must be non-null here, because its sn and amount are
            // read directly.
            if (orderType == OrderType.register) {
                intent.putExtra("registerEntity", registerEntity);
                intent.putExtra("tn", registerEntity.getSn());
                intent.putExtra("OwnPayAmt", StrUtil.getBigDecimalStringPrice(registerEntity.getRegFee()));// 自费金额
                intent.putExtra("TotalPayAmt", StrUtil.getBigDecimalStringPrice(registerEntity.getRegFee()));// 总金额
            } else if (orderType == OrderType.recipe) {
                intent.putExtra("balanceInfoEntity", balanceInfoEntity);
                intent.putExtra("tn", balanceInfoEntity.getSn());
                intent.putExtra("OwnPayAmt", StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getTotCost()));// 自费金额
                intent.putExtra("TotalPayAmt", StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getTotCost()));// 总金额
            } else if (orderType == OrderType.medicineScan) {
                intent.putExtra("medStoreOrderEntity", medStoreOrderEntity);
                intent.putExtra("tn", medStoreOrderEntity.getSn());
                intent.putExtra("OwnPayAmt", StrUtil.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue())));// 自费金额
                intent.putExtra("TotalPayAmt", StrUtil.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue())));// 总金额
            } else if (orderType == OrderType.inPrePay) {
                intent.putExtra("hisInPrePayEntity", hisInPrePayEntity);
                intent.putExtra("tn", hisInPrePayEntity.getSn());
                intent.putExtra("OwnPayAmt", StrUtil.getBigDecimalStringPrice(hisInPrePayEntity.getAddMoney()));// 自费金额
                intent.putExtra("TotalPayAmt", StrUtil.getBigDecimalStringPrice(hisInPrePayEntity.getAddMoney()));// 总金额
            } else {
                // Order types without a branch, such as medicineNet, only get the given sn as tn
                // and no amounts.
                intent.putExtra("tn", sn);
            }

            intent.putExtra("personInfoEntity", personInfoEntity);
            // Sets insuZreoRun false and directThird true, unlike the button path in initEvent,
            // which may set insuZreoRun true.
            intent.putExtra("insuZreoRun", false);
            intent.putExtra("directThird", true);
        }
        // With CLEAR_TOP, if the target screen is already in the task, the screens above it are
        // closed and that instance receives the Intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}

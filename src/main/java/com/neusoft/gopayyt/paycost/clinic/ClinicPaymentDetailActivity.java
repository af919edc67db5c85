/*
 * Shows one outpatient clinic bill and lets the user pay it. The bill comes either as a serialized
 * entity in the launching Intent or, when an id extra is given, from a server fetch. Both paths
 * end in updateClinicData, which fills the header, the optional barcode, the item list, the amount
 * rows and the status label, and decides whether the pay button and the insurance switch appear.
 * The pay button sends the bill to the server, and the payment method in the reply chooses between
 * a success dialog and the online payment screen. The views from initView must exist before
 * initData runs, because the load and render path writes to them.
 */
package com.neusoft.gopayyt.paycost.clinic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.ToastUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.paycost.clinic.adapter.ClinicPaymentDetailAdapter;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopayyt.paycost.clinic.data.HisRecipeDetailEntity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
  * @ClassName: ClinicPaymentDetailActivity
  * @Description: 门诊缴费详情
  * 
 */
public class ClinicPaymentDetailActivity extends SiActivity {
    
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;
    
    /**
     * True only when the Intent carried a person, a hospital and a bill together (set in
     * getIntentData). It lets the user toggle the insurance switch, lets pay() rewrite the payment
     * method from the switch, and keeps the amount breakdown rows hidden.
     */
    private boolean canUserSelect = false;
    
    /**
     * The bill being shown and paid. A server fetch replaces it whole; pay() may change its
     * payment method before sending and restores it on failure.
     */
    private HisBalanceInfoEntity balanceInfoEntity;
    /**
     * Rows currently handed to the list adapter. The same instance is given to the adapter in
     * initData, so it is cleared and refilled in place rather than replaced.
     */
    private List<HisRecipeDetailEntity> balanceDetailList;
    private PersonInfoEntity currentPerson;
    private HisHospitalEntity hisHospitalEntity;
    /**
     * Id extra from the Intent; when non-empty the bill is fetched from the server instead of
     * taken from the Intent.
     */
    private String clinicId;

    private ListView listView;
    private RelativeLayout layoutBarCode, layoutListHint, layoutPub, layoutAcc,
            layoutOwn, layoutFormPaytype, layoutBill, layoutListMore;
    private TextView textViewBarCode, textViewName, textViewHospital,
            textViewStatus, textViewDept, textViewDoctor, textViewPub,
            textViewAcc, textViewOwn, textViewTotal,
            textViewTipContent, textViewBill, textViewListMore;
    private Button buttonDetailAdd;
    private SwitchCompat switchSiPay;
    private ImageView imageViewBarCode;
    
    private ClinicPaymentDetailAdapter listAdapter;
    private RelativeLayout layoutHosReturn;
    private Dialog dialogResult;
    private DrugLoadingDialog loadingDialog;
    /**
     * Kept in a field so getPayMethod can detach it while setting the switch in code and attach it
     * again afterwards.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * True while the list shows at most the first three rows, meaning the next tap on the more row
     * expands to all rows; updateDetailList flips it on each tap.
     */
    private boolean showListTop = true;
    
    /**
     * initEvent runs last. For a bill from the Intent, getPayMethod therefore first runs while
     * checkedChangeListener is still null, and initEvent attaches the real listener afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_payment_detail2);
        initView();
        initData();
        initEvent();
    }
    
    @Override
    protected void initView() {
        layoutBarCode =
                (RelativeLayout) findViewById(R.id.layoutBarCode);
        imageViewBarCode =
                (ImageView) findViewById(R.id.imageViewBarCode);
        textViewBarCode = (TextView) findViewById(R.id.textViewBarCode);
        listView = (ListView) findViewById(R.id.listView);
        layoutListHint = (RelativeLayout) findViewById(R.id.layoutListHint);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewBill = (TextView) findViewById(R.id.textViewBill);
        textViewHospital = (TextView) findViewById(R.id.textViewHospital);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        textViewDept = (TextView) findViewById(R.id.textViewDept);
        textViewDoctor = (TextView) findViewById(R.id.textViewDoctor);
        layoutPub = (RelativeLayout) findViewById(R.id.layoutPub);
        textViewPub = (TextView) findViewById(R.id.textViewPub);
        layoutAcc = (RelativeLayout) findViewById(R.id.layoutAcc);
        textViewAcc = (TextView) findViewById(R.id.textViewAcc);
        layoutOwn = (RelativeLayout) findViewById(R.id.layoutOwn);
        textViewOwn = (TextView) findViewById(R.id.textViewOwn);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        buttonDetailAdd = (Button) findViewById(R.id.buttonDetailAdd);
        layoutFormPaytype = (RelativeLayout) findViewById(R.id.layoutFormPaytype);
        layoutBill = (RelativeLayout) findViewById(R.id.layoutBill);
        switchSiPay = (SwitchCompat) findViewById(R.id.switchSiPay);
        layoutListMore = (RelativeLayout) findViewById(R.id.layoutListMore);
        textViewListMore = (TextView) findViewById(R.id.textViewListMore);
        textViewTipContent = (TextView) findViewById(R.id.textViewTipContent);
        layoutHosReturn = (RelativeLayout) findViewById(R.id.layoutHosReturn);

        // 功能
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Intent extras are read first because the clinicId branch below and canUserSelect both
        // depend on them.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                getResources()
                        .getString(R.string.activity_paycost_clinic_detail_title));
        
        // The adapter is bound to this list before any data arrives, so later renders only refill
        // the list and notify.
        balanceDetailList = new ArrayList<HisRecipeDetailEntity>();
        listAdapter = new ClinicPaymentDetailAdapter(this, balanceDetailList);
        listView.setAdapter(listAdapter);
        
        // Three outcomes: a non-empty id triggers a server fetch; otherwise a bill from the Intent
        // is rendered at once; with neither, a no-data toast appears and the screen finishes. The
        // return only leaves this method, so onCreate still goes on to initEvent.
        if (StrUtil.isEmpty(clinicId)) {
            if (balanceInfoEntity != null) {
                updateClinicData();
            } else {// 数据有误
                Toast.makeText(this, R.string.storelist_error_nodata,
                        Toast.LENGTH_LONG).show();
                this.finish();
                return;
            }
        } else {// 查询得到数据
            getClinicInfo(clinicId);
        }

    }
    
    @Override
    protected void initEvent() {
        buttonDetailAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null payment method means no choice between insurance and self-pay exists yet,
                // so paying is refused with a hint; any other value hands over to pay().
                if (balanceInfoEntity.getPaymentMethod() == null) {// 未选择医保自费时
                    Toast.makeText(ClinicPaymentDetailActivity.this,
                            R.string.activity_order_setup_payment_hint,
                            Toast.LENGTH_LONG).show();
                } else {
                    pay();
                }
            }
        });

        // Enforces who may turn the insurance switch. With canUserSelect, payment method 1 and a
        // person whose isSitype is true, the user's choice stands. With canUserSelect in any other
        // case, the switch is forced off and a toast is shown. Without canUserSelect, the switch
        // snaps back to whether the bill's method is 1 (off when there is no bill), and the toast
        // is always shown.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (canUserSelect) {
                    if (Long.valueOf(1).equals(balanceInfoEntity.getPaymentMethod())) {
                        if (currentPerson != null
                                && currentPerson.isSitype()) {
                            // Setting the value the switch already holds does not fire the
                            // listener again, so the user's choice is kept without a loop.
                            switchSiPay.setChecked(isChecked);
                        } else {
                            switchSiPay.setChecked(false);
                            ToastUtil.showShort(
                                    ClinicPaymentDetailActivity.this,
                                    getString(R.string.activity_reg_confirm_switch_err));
                        }
                    } else {
                        switchSiPay.setChecked(false);
                        ToastUtil.showShort(
                                ClinicPaymentDetailActivity.this,
                                getString(R.string.activity_reg_confirm_switch_err));
                    }
                } else {
                    if (balanceInfoEntity != null) {
                        switchSiPay.setChecked(Long.valueOf(1).equals(
                                balanceInfoEntity.getPaymentMethod()));
                    } else {
                        switchSiPay.setChecked(false);
                    }
                    ToastUtil.showShort(ClinicPaymentDetailActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                }
            }
        };
        switchSiPay.setOnCheckedChangeListener(checkedChangeListener);
        
        // The more row toggles the list between its first three rows and all rows.
        layoutListMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDetailList();
            }
        });
    }

    /**
     * Reads the person, hospital, bill and id extras. Only when the first three are all present
     * does the user get to choose the method. The bill is then stamped with the person's id and
     * name and the hospital's id and name, which pay() later sends as the patient and hospital
     * ids.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        currentPerson =
                (PersonInfoEntity) intent.getSerializableExtra("PersonInfo");
        hisHospitalEntity =
                (HisHospitalEntity) intent.getSerializableExtra("HospitalInfo");
        balanceInfoEntity =
                (HisBalanceInfoEntity) intent.getSerializableExtra("PaymentInfo");
        clinicId = intent.getStringExtra("id");
        if (currentPerson != null && hisHospitalEntity != null
                && balanceInfoEntity != null) {
            this.canUserSelect = true;
            balanceInfoEntity.setPatientId(currentPerson.getId());
            balanceInfoEntity.setPatientName(currentPerson.getName());
            balanceInfoEntity.setHosId(hisHospitalEntity.getId());
            balanceInfoEntity.setHospitalName(hisHospitalEntity.getName());
        }
    }

    /**
     * Example with five detail rows: after the first render, three are shown and showListTop is
     * true. A tap shows all five, sets the collapse label with an up arrow and clears the flag. A
     * second tap goes back to rows 0 to 2 with the expand label. The fixed indices need at least
     * three rows; updateClinicData only makes the more row visible for lists longer than three.
     */
    private void updateDetailList(){
        balanceDetailList.clear();
        if (showListTop){
            balanceDetailList.addAll(balanceInfoEntity.getHisRecipeDetailList());
            listAdapter.notifyDataSetChanged();                
            
            textViewListMore.setText(getString(R.string.activity_paycost_list_collapse));
            textViewListMore.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.arrow_taborange_up),
                    null, null, null);
            showListTop = false;
        }else {
            balanceDetailList.add(balanceInfoEntity.getHisRecipeDetailList().get(0));
            balanceDetailList.add(balanceInfoEntity.getHisRecipeDetailList().get(1));
            balanceDetailList.add(balanceInfoEntity.getHisRecipeDetailList().get(2));
            listAdapter.notifyDataSetChanged();
            
            textViewListMore.setText(getString(R.string.activity_paycost_list_expand));
            textViewListMore.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.arrow_taborange_dn),
                    null, null, null);
            showListTop = true;
        }
        // The height is recomputed after each toggle so the new row count is laid out in full.
        setListViewHeightBasedOnChildren();
    }
    
    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so all current rows are laid out at once. Each row is built through the adapter's
     * getView and measured with measure(0, 0), an unspecified size in both directions. Example:
     * three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    private void setListViewHeightBasedOnChildren() {
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =
                totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    
    private void updateClinicData() {
        if (balanceInfoEntity != null) {
            textViewName.setText(balanceInfoEntity.getPatientName());
            textViewHospital.setText(balanceInfoEntity.getHospitalName());
            
            // 交费账号
            final String bal_id = balanceInfoEntity.getBalId();
            // The barcode appears only for a non-empty bill id on a bill whose transaction status
            // is 1. Screen brightness is raised to level 255 so the code can be scanned. If
            // encoding fails, the barcode block is hidden again and the error is only logged.
            if (StrUtil.isNotEmpty(bal_id)
                    && balanceInfoEntity.getBalStatus() == 1) {// 显示
                setLight(ClinicPaymentDetailActivity.this, 255);
                layoutBarCode.setVisibility(View.VISIBLE);
                textViewBarCode.setText(bal_id);
                try {
                    Bitmap twoCode = CreateOneDCode(bal_id);
                    imageViewBarCode.setImageBitmap(twoCode);
                    
                } catch (WriterException e) {
                    layoutBarCode.setVisibility(View.GONE);
                    LogUtil.e(ClinicPaymentDetailActivity.class.getSimpleName(),
                            e.getMessage());
                }
            } else {// 不显示
                layoutBarCode.setVisibility(View.GONE);
            }
            
            // 发药明细列表
            if (balanceInfoEntity.getHisRecipeDetailList() != null) {
                balanceDetailList.clear();                
                // With more than three detail rows, only the first three are shown and the expand
                // row appears, ready for updateDetailList to expand. With three or fewer, all rows
                // are shown and the expand row is hidden. Example: four rows show rows 0 to 2 plus
                // the expand row.
                if (balanceInfoEntity.getHisRecipeDetailList().size() > 3){
                    balanceDetailList.add(balanceInfoEntity.getHisRecipeDetailList().get(0));
                    balanceDetailList.add(balanceInfoEntity.getHisRecipeDetailList().get(1));
                    balanceDetailList.add(balanceInfoEntity.getHisRecipeDetailList().get(2));
                    
                    layoutListMore.setVisibility(View.VISIBLE);
                    textViewListMore.setText(getString(R.string.activity_paycost_list_expand));
                    textViewListMore.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.arrow_taborange_dn),
                            null, null, null);
                }else {
                    balanceDetailList.addAll(balanceInfoEntity.getHisRecipeDetailList());
                    layoutListMore.setVisibility(View.GONE);
                }
                setListViewHeightBasedOnChildren();
                listAdapter.notifyDataSetChanged();                
            } else {// 不显示
                // With no detail list, only the list hint block is hidden; the list keeps whatever
                // rows it already had.
                layoutListHint.setVisibility(View.GONE);
            }
            
            // 医保发票号
            if (StrUtil.isNotEmpty(balanceInfoEntity.getSiBillNo())){
                textViewBill.setText(balanceInfoEntity.getSiBillNo());
            }
            // 门诊部门、所属医生
            textViewDept.setText(balanceInfoEntity.getDeptName());
            textViewDoctor.setText(balanceInfoEntity.getDoctName());
            // 总金额
            textViewTotal.setText(StrUtil
                    .getBigDecimalStringPrice(balanceInfoEntity.getTotCost()));
            
            // 医院返回信息
            if (StrUtil.isNotEmpty(balanceInfoEntity.getGuideInfo())){
                layoutHosReturn.setVisibility(View.VISIBLE);
                textViewTipContent.setText(balanceInfoEntity.getGuideInfo());
            }else {
                layoutHosReturn.setVisibility(View.GONE);
            }
        }
        
        // 处理数据
        boolean showDetail = false;
        // 交易状态:0-未支付 1-已支付 2-已撤销 3-已退款
        // 支付状态:0-未提交 1-待支付 2-支付中 3-已支付 4-待退款 5-退款中6-已退款
        switch (balanceInfoEntity.getBalStatus()) {
        // The outer switch reads the transaction status and the inner switches read the payment
        // status. showDetail becomes true for most pairs, but stays false for 0/0 and for
        // cancelled bills with payment status 0 or 1 (2/0, 2/1). Status 1 is labelled complete
        // whatever its payment status. Transaction status 3 and unknown codes leave the label
        // untouched and showDetail false.
        case 0:
            switch (balanceInfoEntity.getPaymentStatus()) {
            case 0:
                showDetail = false;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.blue_orginal));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_pay));
                break;
            case 1:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.blue_orginal));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_pay));
                break;
            case 2:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_paying));
                break;
            case 3:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.blue_orginal));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_paid));
                break;
            case 4:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_backing));
                break;
            case 5:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_backing));
                break;
            case 6:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_backed));
                break;
            default:
                break;
            }
            break;
        case 1:
            showDetail = true;
            textViewStatus.setTextColor(getResources().getColor(
                    R.color.blue_orginal));
            textViewStatus.setText(getResources().getString(
                    R.string.activity_paycost_status_complete));
            break;
        case 2:
            switch (balanceInfoEntity.getPaymentStatus()) {
            case 0:
                showDetail = false;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_canceling));
                break;
            case 1:
                showDetail = false;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_canceling));
                break;
            case 2:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_canceling));
                break;
            case 3:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_canceling));
                break;
            case 4:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_backing));
                break;
            case 5:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_backing));
                break;
            case 6:
                showDetail = true;
                textViewStatus.setTextColor(getResources().getColor(
                        R.color.gray_black));
                textViewStatus.setText(getResources().getString(
                        R.string.activity_paycost_status_backed));
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // 判断医保是否显示
        if (!Long.valueOf(1).equals(balanceInfoEntity.getPaymentMethod()) || canUserSelect) {
            showDetail = false;
        }
        // 医保金额
        if (balanceInfoEntity.getPubCost() != null && showDetail) {
            layoutPub.setVisibility(View.VISIBLE);
            textViewPub.setText(StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getPubCost()));
        } else {
            layoutPub.setVisibility(View.GONE);
        }
        // 账户金额
        if (balanceInfoEntity.getPayCost() != null && showDetail) {
            layoutAcc.setVisibility(View.VISIBLE);
            textViewAcc.setText(StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getPayCost()));
        } else {
            layoutAcc.setVisibility(View.GONE);
        }
        // 自费金额
        if (balanceInfoEntity.getOwnCost() != null && showDetail) {
            layoutOwn.setVisibility(View.VISIBLE);
            textViewOwn.setText(StrUtil.getBigDecimalStringPrice(balanceInfoEntity.getOwnCost()));
        } else {
            layoutOwn.setVisibility(View.GONE);
        }
        
        // 支付方式
        if (balanceInfoEntity.getBalStatus() == 0
                && (balanceInfoEntity.getPaymentStatus() == 0 || balanceInfoEntity
                        .getPaymentStatus() == 1)) {// 立即缴费
            buttonDetailAdd.setVisibility(View.VISIBLE);
            layoutFormPaytype.setVisibility(View.VISIBLE);
            layoutBill.setVisibility(View.GONE);
            getPayMethod();
        } else {
            buttonDetailAdd.setVisibility(View.GONE);
            layoutFormPaytype.setVisibility(View.GONE);
            layoutBill.setVisibility(View.VISIBLE);
        }
    }
    
    /**      
      * 缴费
      * void
      */

    private void pay() {
        // Builds a REST client with the stored cookies, shows the loading dialog and disables the
        // pay button until one of the callbacks re-enables it.
        PersistentCookieStore cookieStore =
                new PersistentCookieStore(ClinicPaymentDetailActivity.this);
        ClinicPaymentListActivity.PaymentClinicOperation operation =
                new NRestAdapter<ClinicPaymentListActivity.PaymentClinicOperation>(
                        ClinicPaymentDetailActivity.this,
                        HttpHelper.loadBaseHttpUrl(ClinicPaymentDetailActivity.this),
                        ClinicPaymentListActivity.PaymentClinicOperation.class).setCookie(cookieStore)
                        .create();
        
        // A null client stops the payment before the loading dialog or the button state are
        // touched.
        if (operation == null) {
            return;
        }
        
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        buttonDetailAdd.setClickable(false);
        
        // The offered method is saved before the switch may overwrite it, so onFailure can put it
        // back and a retry starts from the same offer.
        final Long offeredMethod = balanceInfoEntity.getPaymentMethod();
        // Only a user-choosable bill offered with method 1, for a person whose isAuth is true, is
        // rewritten. Switch on sends method 1 with the first pay-type name; switch off sends
        // method 2 with the second. Example: offered 1 with the switch off is sent as 2, and
        // returns to 1 if the call fails.
        if (canUserSelect && balanceInfoEntity.getPaymentMethod() == 1) {
            if (currentPerson != null && currentPerson.isAuth()){
                if (switchSiPay.isChecked()) {// 医保
                    balanceInfoEntity.setPaymentMethod((long) 1);
                    balanceInfoEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype1));
                } else {
                    balanceInfoEntity.setPaymentMethod((long) 2);
                    balanceInfoEntity.setPaymentMethodName(getString(R.string.activity_reg_confirm_form_paytype2));
                }
            }
        }
        
        // The patient id and the hospital id (as a string) go with the whole bill; the reply is
        // parsed back into a bill entity.
        operation.pay(balanceInfoEntity.getPatientId(),balanceInfoEntity.getHosId().toString(), balanceInfoEntity,
                new NCallback<HisBalanceInfoEntity>(
                        ClinicPaymentDetailActivity.this, new TypeReference<HisBalanceInfoEntity>() {
                            }) {
                    @Override
                            public void onSuccess(int statuCode,
                                    List<Header> headers, HisBalanceInfoEntity t) {

                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        buttonDetailAdd.setClickable(true);
                        
                        // The reply's payment method decides the next step: 0 shows the success
                        // dialog, and 1 or 2 open the online payment screen for the returned
                        // unified order. Any other value, or a null reply, only leaves the button
                        // re-enabled.
                        if (t != null) {
                            switch (t.getPaymentMethod().toString()) {
                                case "0":// 成功
                                    showSuccess();
                                    break;
                                case "1":
                                case "2":// 自费/医保
                                    // Passes the returned method number, HomeActivity.class, the
                                    // unified order id, the recipe order type, the patient id, the
                                    // reply itself and the hospital id as a string.
                                    PayOnlineActivity.startActivityUnion(ClinicPaymentDetailActivity.this,
                                            t.getPaymentMethod().intValue(),HomeActivity.class,
                                            t.getUnifiedOrderId(),
                                            OrderType.recipe,
                                            t.getPatientId(),
                                            null,
                                            t,
                                            null,
                                            null,
                                            t.getHosId().toString(),
                                            null,
                                            null);
                                    break;
                                default:

                                    break;
                            }
                        }
                    }
                    
                            @Override
                            public void onFailure(int statuCode,
                                    List<Header> headers, int code, String desc,
                                    Throwable stackTrace) {

                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // The server description is toasted only for codes from -9 to 9 and only
                        // when non-empty; every failure is logged either way.
                        if (code > -10 && code < 10 && StrUtil.isNotEmpty(desc)) {
                            Toast.makeText(ClinicPaymentDetailActivity.this, desc,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(ClinicPaymentDetailActivity.class.getSimpleName(),
                                desc);
                        // Restores the method saved before sending, undoing any rewrite driven by
                        // the switch.
                        balanceInfoEntity.setPaymentMethod(offeredMethod);
                        buttonDetailAdd.setClickable(true);
                    }
                });
    }
    
    /**      
      * 得详情 void
      */

    private void getClinicInfo(String id) {
        // Fetches one bill by id. A non-null reply replaces balanceInfoEntity and is rendered. A
        // null reply or a failed call shows the no-data toast and closes the screen.
        PersistentCookieStore cookieStore =
                new PersistentCookieStore(ClinicPaymentDetailActivity.this);
        ClinicPaymentListActivity.PaymentClinicOperation operation =
                new NRestAdapter<ClinicPaymentListActivity.PaymentClinicOperation>(
                        ClinicPaymentDetailActivity.this,
                        HttpHelper.loadBaseHttpUrl(ClinicPaymentDetailActivity.this),
                        ClinicPaymentListActivity.PaymentClinicOperation.class).setCookie(cookieStore)
                        .create();
        
        if (operation == null) {
            return;
        }
        
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        
        operation.getInfo(id,new NCallback<HisBalanceInfoEntity>(
                ClinicPaymentDetailActivity.this, HisBalanceInfoEntity.class) {
                    @Override
                    public void onSuccess(int statuCode, List<Header> headers,
                            HisBalanceInfoEntity t) {
                        
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        
                        if (t != null) {
                            balanceInfoEntity = t;
                            updateClinicData();
                        } else {
                            Toast.makeText(ClinicPaymentDetailActivity.this,
                                    R.string.storelist_error_nodata,
                                    Toast.LENGTH_LONG).show();
                            ClinicPaymentDetailActivity.this.finish();
                        }
                    }
                    
                    @Override
                    public void onFailure(int statuCode, List<Header> headers,
                            int code, String desc, Throwable stackTrace) {
                        LogUtil.e(ClinicPaymentDetailActivity.class.getSimpleName(),
                                desc);
                        
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        
                        Toast.makeText(ClinicPaymentDetailActivity.this,
                                R.string.storelist_error_nodata,
                                Toast.LENGTH_LONG).show();
                        ClinicPaymentDetailActivity.this.finish();
                    }
                });
    }
    
    /**      
      * 医保默认选择操作
      * void
      */

    private void getPayMethod() {
        // Sets the switch's starting state without running the listener's revert-and-toast logic,
        // which is why the listener is removed first and attached again at the end. A
        // user-choosable bill offered with method 1 starts on only when the person's isSitype is
        // true; otherwise it starts off. A bill the user cannot choose on mirrors whether its
        // method is 1.
        switchSiPay.setOnCheckedChangeListener(null);
        if (canUserSelect) {
            if (Long.valueOf(1).equals(balanceInfoEntity.getPaymentMethod())) {
                if (currentPerson != null && currentPerson.isSitype()) {// 具有医保
                    switchSiPay.setChecked(true);
                } else {
                    switchSiPay.setChecked(false);
                }
            } else {
                switchSiPay.setChecked(false);
            }
        } else {
            if (balanceInfoEntity != null) {
                switchSiPay.setChecked(Long.valueOf(1).equals(
                        balanceInfoEntity.getPaymentMethod()));
            } else {
                switchSiPay.setChecked(false);
            }
        }
        switchSiPay.setOnCheckedChangeListener(checkedChangeListener);
    }
    
    /**      
      * 成功提示
      * void
      */

    private void showSuccess() {
        // The dialog is built once and reused on later calls. Touching outside does not dismiss
        // it, and dismissing it finishes this screen.
        if (dialogResult == null) {
            
            dialogResult =
                    new Dialog(ClinicPaymentDetailActivity.this, R.style.bottomup_dialog);
            
            dialogResult.setCanceledOnTouchOutside(false);
            
            dialogResult.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    
                    finish();
                }
            });
            
            Window window = dialogResult.getWindow();
            // A fresh LayoutParams is applied, making the window content-sized, centred and 85%
            // opaque.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 0.85f;// 透明度
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            
            dialogResult.setContentView(R.layout.view_dialog_reg_success);
            
        }
        
        dialogResult.show();
        
        // 通知新订单
        Intent intent = new Intent();
        // Each success broadcasts the new-order action, whether the dialog was just built or
        // reused.
        intent.setAction("MAINACTIVITY_NEW_ORDER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either of these two request codes with RESULT_OK closes this screen; any other result is
        // ignored.
        switch (requestCode) {
        case 3301:
            if (resultCode == Activity.RESULT_OK) {
                this.finish();
            }
            break;
        case 3302:
            if (resultCode == Activity.RESULT_OK) {
                this.finish();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Encodes the text as a Code 128 barcode requested at 204 × 85 density-independent pixels and
     * returns it as a bitmap of the matrix's own size. Example: at density 2.0 the requested size
     * is 408 × 170 px. Set modules become opaque black; unset ones stay 0, which in ARGB_8888 is
     * fully transparent, so the view's background shows between the bars. An encoder failure
     * surfaces as WriterException to the caller.
     */
    public Bitmap CreateOneDCode(String contents) throws WriterException {
        float scale = ClinicPaymentDetailActivity.this.getResources().getDisplayMetrics().density;// 屏幕像素比例
        int fWidth = (int) (204 * scale);// 条形码的宽度
        int fHeight = (int) (85 * scale);// 条形码的高度
        // 生成矩阵,编码时指定大小
        BitMatrix matrix = new MultiFormatWriter().encode(contents,
                BarcodeFormat.CODE_128, fWidth, fHeight);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
                
            }
        }
        
        Bitmap bitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Converts a 0 to 255 level to the window's 0 to 1 screenBrightness by multiplying by about
     * 1/255. Level 255 gives about 1.0, full brightness, and the change applies only to this
     * activity's window.
     */
    private void setLight(Activity activity, int level) {
        WindowManager.LayoutParams localLayoutParams =
                activity.getWindow().getAttributes();
        localLayoutParams.screenBrightness = (Float.valueOf(level) * 0.003921569f);
        activity.getWindow().setAttributes(localLayoutParams);
    }
}

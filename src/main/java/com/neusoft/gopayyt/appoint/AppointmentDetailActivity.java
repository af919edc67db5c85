/*
 * Shows one hospital registration record and lets the user cancel it or go on to pay for it. The
 * record arrives as a serialized extra or is fetched by id through
 * AppointmentNetOperate.getDetail, and onResume fetches it again by the stored record's id. Every
 * load ends in putData, which sets the status text, buttons, barcode, visit date and cost rows
 * from the regStatus, paymentStatus and paymentMethod codes. Cancelling goes through a
 * confirmation dialog and then a network call. Paying hands the record to PayOnlineActivity, and
 * only payment methods 1 and 2 are handled.
 */
package com.neusoft.gopayyt.appoint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.appoint.net.AppointmentNetOperate;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;

import java.util.GregorianCalendar;
import java.util.List;

import retrofit.client.Header;

public class AppointmentDetailActivity extends SiActivity {
    /**
     * The record being shown; set from the intent, then replaced by each successful getDetail
     * response before putData renders it again.
     */
    private HisRegisterEntity hisRegisterEntity;
    /**
     * Read from the intent; the value "Reg" makes the back key go to the home screen instead of
     * the previous screen.
     */
    private String comeFrom;

    private TextView tvStatus;
    private TextView tvAfter;

    private ImageView ivBarCode;
    private RelativeLayout layBarCode;
    private TextView tvBarcode;

    private TextView tvHosName;
    private TextView tvDeptName;
    private TextView tvDocName;
    private TextView tvDate;
    private TextView tvType;
    private TextView tvOrderNo;
    private TextView tvOrderNoLabel;

    private RelativeLayout layMedicalType;
    private TextView tvMedicalType;
    private TextView tvDisease;
    private TextView tvPayType;
    private TextView tvPrice;
    private TextView tvPerson;
    private TextView tvRegularFirst;
    private TextView tvPubCost;
    private TextView tvPubCostLabel;
    private TextView tvAccCost;
    private TextView tvAccCostLabel;
    private TextView tvOwnCost;
    private TextView tvOwnCostLabel;
    private RelativeLayout layHosReturn;

    private Button btnCancel;
    private Button btnPayment;

    /**
     * One progress dialog shared by both network calls; each call shows it only if it is hidden
     * and hides it only if it is shown.
     */
    private DrugLoadingDialog loadingDialog;

    private TextView textViewTipContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);
        // Views must be bound before initData, because initData may call putData, which writes to
        // them straight away.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layBarCode = (RelativeLayout) findViewById(R.id.layoutBarCode);
        ivBarCode = (ImageView) findViewById(R.id.imageViewBarCode);
        tvBarcode = (TextView) findViewById(R.id.textViewBarCode);
        tvStatus = (TextView) findViewById(R.id.textViewStatus);
        tvAfter = (TextView) findViewById(R.id.textViewAfter);
        tvHosName = (TextView) findViewById(R.id.textViewInfoHos);
        tvDeptName = (TextView) findViewById(R.id.textViewInfoDept);
        tvDocName = (TextView) findViewById(R.id.textViewInfoDoc);
        tvDate = (TextView) findViewById(R.id.textViewInfoDate);
        tvType = (TextView) findViewById(R.id.textViewInfoType);
        tvOrderNoLabel = (TextView) findViewById(R.id.textViewInfoSeeNoLabel);
        tvOrderNo = (TextView) findViewById(R.id.textViewInfoSeeNo);
        tvPubCostLabel = (TextView) findViewById(R.id.textViewPubCostLabel);
        tvPubCost = (TextView) findViewById(R.id.textViewPubCost);
        tvAccCostLabel = (TextView) findViewById(R.id.textViewAccCostLabel);
        tvAccCost = (TextView) findViewById(R.id.textViewAccCost);
        tvOwnCostLabel = (TextView) findViewById(R.id.textViewOwnCostLabel);
        tvOwnCost = (TextView) findViewById(R.id.textViewOwnCost);
        tvPrice = (TextView) findViewById(R.id.textViewInfoPrice);
        tvPerson = (TextView) findViewById(R.id.textViewPerson);
        tvRegularFirst = (TextView) findViewById(R.id.textViewTimes);
        layMedicalType = (RelativeLayout) findViewById(R.id.layoutMedicalType);
        tvMedicalType = (TextView) findViewById(R.id.textViewMedicalType);
        tvDisease = (TextView) findViewById(R.id.textViewDisease);
        tvPayType = (TextView) findViewById(R.id.textViewPaytype);
        btnCancel = (Button) findViewById(R.id.buttonCancel);
        btnPayment = (Button) findViewById(R.id.buttonPay);
        textViewTipContent = (TextView) findViewById(R.id.textViewTipContent);
        layHosReturn = (RelativeLayout) findViewById(R.id.layoutHosReturn);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.appoint_detail_title));
    }

    @Override
    protected void initEvent() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the payment method code as a string. Codes "1" and "2" open online
                // payment with the method number, unified order id, patient id, hospital id and
                // the whole record; any other code does nothing.
                switch (hisRegisterEntity.getPaymentMethod().toString()) {
                    case "1":
                    case "2":
                        PayOnlineActivity.startActivityUnion(AppointmentDetailActivity.this ,hisRegisterEntity.getPaymentMethod().intValue(),
                                null,hisRegisterEntity.getUnifiedOrderId(), OrderType.register,hisRegisterEntity.getPatientId(),
                                hisRegisterEntity,null,null,null,hisRegisterEntity.getHosId().toString(),null,null);
                        break;
                }
            }
        });
    }

    /**
     * Chooses where the record comes from. A non-empty "id" extra wins: the record is fetched from
     * the server and nothing is rendered locally, even if a serialized record was also passed.
     * Otherwise the serialized record is rendered, or the screen shows a no-data toast and closes
     * when it is missing.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Stored even when an id is also given, so onResume can refetch by this record's id.
        hisRegisterEntity = (HisRegisterEntity) intent.getSerializableExtra("HisRegisterEntity");
        comeFrom = intent.getStringExtra("comeFrom");
        String Id = intent.getStringExtra("id");
        if (!StrUtil.isEmpty(Id)){
            getAppointment(Id);
            return;
        }
        if (hisRegisterEntity != null) {
            putData();
        } else {
            Toast.makeText(this, R.string.storelist_error_nodata, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Renders the current record into every view. It can run more than once (initial load, each
     * onResume refetch), so every branch sets visibility explicitly instead of relying on the
     * layout defaults.
     */
    private void putData() {
        String barCode = hisRegisterEntity.getHosRegid();
        // Decides whether the three cost-breakdown rows (insurance, personal account, own cost)
        // may be shown; the branches below can only turn it off.
        boolean isReserve = true;

        // 是否显示条形码区
        if (StrUtil.isNotEmpty(barCode) && hisRegisterEntity.getRegStatus() == 0 && hisRegisterEntity.getPaymentStatus() == 3) {
            // Sets window brightness to full (255 becomes 1.0f in setLight) while the barcode is
            // on screen.
            setLight(this, 255);
            layBarCode.setVisibility(View.VISIBLE);
            tvBarcode.setText(barCode);
            try {
                // An encoding failure is only logged, so the barcode area stays visible with its
                // text but no image.
                ivBarCode.setImageBitmap(CreateOneDCode(barCode));
            } catch (WriterException e) {
                LogUtil.e(AppointmentDetailActivity.class.getSimpleName(), e.getMessage());
            }
        } else {
            layBarCode.setVisibility(View.GONE);
        }

        // regStatus 0 is the only state where the user can still act. Codes 1 and 2 and any other
        // value hide every action and the day counter, and only the last of those also turns off
        // the cost rows.
        int status = hisRegisterEntity.getRegStatus();
        if (status == 0) {
            // 支付方式为0时只显示办理状态
            Long methodId = hisRegisterEntity.getPaymentMethod();
            // Unboxes the Long, so the comparison is numeric; method 0 skips the paymentStatus
            // switch entirely.
            if (methodId == 0) {
                tvStatus.setText(getString(R.string.appoint_status_deal));
                btnPayment.setVisibility(View.GONE);
                textViewTipContent.setVisibility(View.VISIBLE);
            } else {
                // 显示预约状态
                switch (hisRegisterEntity.getPaymentStatus()) {
                    // 待支付
                    case 0:
                        tvStatus.setText(getString(R.string.appoint_status_pay));
                        btnPayment.setVisibility(View.VISIBLE);
                        textViewTipContent.setVisibility(View.GONE);
                        // Unpaid status 0 hides the cost breakdown, while status 1 shows the same
                        // text and buttons but keeps the breakdown.
                        isReserve = false;
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                    // 待支付
                    case 1:
                        tvStatus.setText(getString(R.string.appoint_status_pay));
                        btnPayment.setVisibility(View.VISIBLE);
                        textViewTipContent.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                    // 已支付
                    case 2:
                        tvStatus.setText(getString(R.string.appoint_status_paid));
                        btnPayment.setVisibility(View.GONE);
                        textViewTipContent.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                    // 已经支付
                    case 3:
                        tvStatus.setText(getString(R.string.activity_paycost_status_paid));
                        btnPayment.setVisibility(View.GONE);
                        textViewTipContent.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                    // 正在退款
                    case 4:
                    case 5:
                        tvStatus.setText(getString(R.string.activity_paycost_status_backing));
                        btnPayment.setVisibility(View.GONE);
                        textViewTipContent.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);
                        break;
                    // 退款成功
                    case 6:
                        tvStatus.setText(getString(R.string.activity_paycost_status_backed));
                        btnPayment.setVisibility(View.GONE);
                        textViewTipContent.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);
                        break;
                    default:
                        // An unknown paymentStatus leaves the status text and buttons as they were
                        // and only suppresses the cost rows.
                        isReserve = false;
                        break;
                }
            }
            // 就诊时间
            int days = DateUtil.getOffectDay(hisRegisterEntity.getSeenDate().getTime(), new GregorianCalendar().getTime().getTime());
            if (days > 0) {
                tvAfter.setVisibility(View.VISIBLE);
                tvAfter.setText(String.format(getString(R.string.appoint_detail_after), String.valueOf(days)));
            } else if (days == 0) {
                tvAfter.setVisibility(View.VISIBLE);
                tvAfter.setText(getString(R.string.appoint_detail_today));
            } else {
                tvAfter.setVisibility(View.GONE);
            }
        } else if (hisRegisterEntity.getRegStatus() == 1) {
            tvStatus.setText(getString(R.string.appoint_status_complete));
            tvAfter.setVisibility(View.GONE); // 不显示
            btnCancel.setVisibility(View.GONE);
            btnPayment.setVisibility(View.GONE);
            textViewTipContent.setVisibility(View.GONE);
        } else if (hisRegisterEntity.getRegStatus() == 2) {
            tvStatus.setText(getString(R.string.appoint_status_cancel));
            tvAfter.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnPayment.setVisibility(View.GONE);
            textViewTipContent.setVisibility(View.GONE);
        } else {
            tvStatus.setText(getString(R.string.appoint_status_expired));
            tvAfter.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnPayment.setVisibility(View.GONE);
            textViewTipContent.setVisibility(View.GONE);
            isReserve = false;
        }

        // 仅支付方式为1时显示费用明细
        if (hisRegisterEntity.getPaymentMethod() != 1) {
            // Example: regStatus 0, paymentStatus 3, method 1 keeps isReserve true and shows the
            // non-null cost rows; the same record with method 2 hides them all.
            isReserve = false;
        }

        // 医院、科室、医生
        tvHosName.setText(hisRegisterEntity.getHosName());
        tvDeptName.setText(hisRegisterEntity.getDeptName());
        tvDocName.setText(hisRegisterEntity.getDoctName());

        // 编辑退号说明
        textViewTipContent.setText(hisRegisterEntity.getHosResponse());
        // Runs after the status branches, so an empty hospital response hides the tip even where a
        // status turned it on.
        if (StrUtil.isEmpty(hisRegisterEntity.getHosResponse())) {
            // 如果退号说明为空，隐藏
            textViewTipContent.setVisibility(View.GONE);
        }

        // 就诊时间date
        String noon = DateUtil.getStringByFormat(hisRegisterEntity.getSeenDate(), "yyyy年MM月dd日") + "  " + DateUtil.getWeekNumber(DateUtil.getStringByFormat(hisRegisterEntity.getSeenDate(), DateUtil.dateFormatYMD), DateUtil.dateFormatYMD);
        // 上午noon
        noon = noon + "  " + getNoonStr(hisRegisterEntity.getNoon());
        // 时段
        noon = noon + "\n" + hisRegisterEntity.getBeginTime() + " - " + hisRegisterEntity.getEndTime();
        tvDate.setText(noon);

        // 就诊号
        if (StrUtil.isNotEmpty(hisRegisterEntity.getSeeNo()) && !"null".equalsIgnoreCase(hisRegisterEntity.getSeeNo())) {
            tvOrderNoLabel.setVisibility(View.VISIBLE);
            tvOrderNo.setVisibility(View.VISIBLE);
            tvOrderNo.setText(hisRegisterEntity.getSeeNo());
        } else {
            tvOrderNoLabel.setVisibility(View.GONE);
            tvOrderNo.setVisibility(View.GONE);
        }

        // 号别
        tvType.setText(hisRegisterEntity.getReglevlName());

        // 医保支付的金额
        if (hisRegisterEntity.getPubCost() != null && isReserve) {
            tvPubCostLabel.setVisibility(View.VISIBLE);
            tvPubCost.setVisibility(View.VISIBLE);
            tvPubCost.setText(StrUtil.getBigDecimalStringPrice(hisRegisterEntity.getPubCost()));
        } else {
            tvPubCostLabel.setVisibility(View.GONE);
            tvPubCost.setVisibility(View.GONE);
        }

        // 个人账户支付
        if (hisRegisterEntity.getPayCost() != null && isReserve) {
            tvAccCostLabel.setVisibility(View.VISIBLE);
            tvAccCost.setVisibility(View.VISIBLE);
            tvAccCost.setText(StrUtil.getBigDecimalStringPrice(hisRegisterEntity.getPayCost()));
        } else {
            tvAccCostLabel.setVisibility(View.GONE);
            tvAccCost.setVisibility(View.GONE);
        }

        // 自费部分
        if (hisRegisterEntity.getOwnCost() != null && isReserve) {
            tvOwnCostLabel.setVisibility(View.VISIBLE);
            tvOwnCost.setVisibility(View.VISIBLE);
            tvOwnCost.setText(StrUtil.getBigDecimalStringPrice(hisRegisterEntity.getOwnCost()));
        } else {
            tvOwnCostLabel.setVisibility(View.GONE);
            tvOwnCost.setVisibility(View.GONE);
        }

        tvPrice.setText(StrUtil.getBigDecimalStringPrice(hisRegisterEntity.getRegFee()));
        tvPerson.setText(hisRegisterEntity.getPatientName());
        tvRegularFirst.setText(getString(hisRegisterEntity.isFirst() ? R.string.appoint_detail_first_yes : R.string.appoint_detail_first_not));
        // Records with this sitype code get no medical type row; all others show the type name, or
        // the default outpatient text when the name is null.
        if (!"999999999".equals(hisRegisterEntity.getSitypeCode())) {
            layMedicalType.setVisibility(View.VISIBLE);
            tvMedicalType.setText(hisRegisterEntity.getMdicaltypeName() != null ? hisRegisterEntity.getMdicaltypeName() : "普通门诊");
        } else {
            layMedicalType.setVisibility(View.GONE);
        }
        tvDisease.setText(hisRegisterEntity.getDiagName() != null ? hisRegisterEntity.getDiagName() : getString(R.string.appoint_detail_disease_unknown));
        tvPayType.setText(hisRegisterEntity.getPaymentMethodMame());
    }

    /**
     * Maps the half-day code to its label. Null or empty becomes "" first, because a switch on a
     * null String throws; codes other than "0", "1" and "2" are returned unchanged.
     */
    private String getNoonStr(String noon) {
        if (StrUtil.isEmpty(noon)) {
            noon = "";
        }
        switch (noon) {
            // 上午
            case "0":
                noon = "上午";
                break;
            // 下午
            case "1":
                noon = "下午";
                break;
            // 晚上
            case "2":
                noon = "晚上";
                break;
        }
        return noon;
    }

    /**
     * Sends the cancel request for the record's id with the persisted session cookies attached. It
     * returns silently if the adapter cannot be created, before the loading dialog is shown.
     */
    private void cancelAppointment() {
        // 使用session
        PersistentCookieStore sessionCoolie = new PersistentCookieStore(this);
        AppointmentNetOperate operate = new NRestAdapter<AppointmentNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), AppointmentNetOperate.class)
                .setCookie(sessionCoolie).setTimeout(600).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Taken before the request and kept final so the callback can read it; only method 1
        // counts as an online payment here.
        final boolean isOnlinePaymethod = hisRegisterEntity.getPaymentMethod() == 1;
        operate.cancelAppoint(String.valueOf(hisRegisterEntity.getId()), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int httpCode, List<Header> headers, String result) {
                // Only the exact body "OK" counts as a successful cancel; any other body just
                // hides the loading dialog and leaves the screen open.
                if ("OK".equals(result)) {
                    if(isOnlinePaymethod){
                        // Online-paid cancels need an acknowledgement: the dialog cannot be
                        // dismissed by back or outside taps, and its positive button broadcasts
                        // "MAINACTIVITY_NEW_ORDER" before closing this screen.
                        new MaterialDialog.Builder(AppointmentDetailActivity.this)
                                .title(android.R.string.dialog_alert_title)
                                .content(getString(R.string.appoint_detail_cancel_success_paid))
                                .positiveText(android.R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction("MAINACTIVITY_NEW_ORDER");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .show();
                    }else {
                        Toast.makeText(AppointmentDetailActivity.this, getResources().getString(R.string.appoint_detail_cancel_success), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int httpCode, List<Header> headers, int errCode, String errMsg, Throwable e) {
                // The server message is toasted only for error codes -9 through 9 with a non-empty
                // message; every failure is logged and the loading dialog is hidden.
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    Toast.makeText(AppointmentDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AppointmentDetailActivity.class.getSimpleName(), errMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Asks before cancelling; the dialog is not cancelable, so only its two buttons close it, and
     * only the positive one starts cancelAppointment.
     */
    private void showConfirmDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(getResources().getString(R.string.appoint_confirm_cancel))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelAppointment();
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Fetches the record by id with the same adapter setup as cancelAppointment. A null result is
     * ignored, so the screen keeps whatever it showed before; a non-null result replaces
     * hisRegisterEntity and renders it.
     */
    private void getAppointment(String id){
        // 使用session
        PersistentCookieStore sessionCoolie = new PersistentCookieStore(this);
        AppointmentNetOperate operate = new NRestAdapter<AppointmentNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), AppointmentNetOperate.class)
                .setCookie(sessionCoolie).setTimeout(600).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getDetail(id, new NCallback<HisRegisterEntity>(this, HisRegisterEntity.class) {
            @Override
            public void onSuccess(int httpCode, List<Header> headers, HisRegisterEntity result) {
                if (result != null) {
                    hisRegisterEntity = result;
                    putData();
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int httpCode, List<Header> headers, int errCode, String errMsg, Throwable e) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    Toast.makeText(AppointmentDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AppointmentDetailActivity.class.getSimpleName(), errMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Screens opened with comeFrom "Reg" return to HomeActivity with CLEAR_TOP, so the
        // activities above it on the back stack are removed, instead of returning to the previous
        // screen.
        if (comeFrom!=null && "Reg".equals(comeFrom)) {
            Intent intent = new Intent();
            intent.setClass(this,HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when request code 3301 returns RESULT_OK (-1); other results leave it
        // open.
        if (requestCode == 3301 && resultCode == -1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the record every time the screen resumes, including right after onCreate, so
        // status changes made on other screens, such as payment, show up here.
        if (hisRegisterEntity != null){
            getAppointment(hisRegisterEntity.getId().toString());
        }
    }

    /**
     * 一维码
     */
    public Bitmap CreateOneDCode(String barCode) throws WriterException {
        Bitmap bitmap;
        // Sizes are given in dp and converted with the display density, so the barcode is encoded
        // at its final pixel size; for example density 2.0 gives 408 by 170 pixels.
        float scale = getResources().getDisplayMetrics().density;
        // 生成二维矩阵,编码时要指定大小,不要生成了图片后再进行缩放
        int w = (int) (204 * scale);
        int h = (int) (85 * scale);
        // Encodes the text as CODE_128; ZXing may return a matrix whose size differs from the
        // requested one, which is why the matrix's own width and height are read back.
        BitMatrix matrix = new MultiFormatWriter().encode(barCode,
                BarcodeFormat.CODE_128, w, h);
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels start at 0, which in ARGB_8888 is fully transparent, so only set modules are
        // painted, as opaque black; the background stays transparent.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: the module at column x of row y goes to y * width + x,
                    // matching the stride passed to setPixels.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 设置窗口亮度
     */
    private void setLight(Activity activity, int value){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps a 0 to 255 value onto the window's 0.0 to 1.0 brightness range; for example 255
        // gives 1.0 and 128 gives about 0.5.
        lp.screenBrightness = Float.valueOf(value) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }


}

/*
 * Confirms a doctor registration: it shows the chosen hospital, department, doctor, date, slot and
 * fee, lets the user pick a patient and toggle insurance payment, then submits. onCreate runs
 * initView, initData and initEvent in that order, because data fills views found first and
 * initEvent skips setup when initData rejected the intent. The patient comes from
 * DefaultInsuranceAgent or later from the insurance screens via onActivityResult, and both paths
 * go through setPerson. regist combines intent data, patient and switch into one request and
 * routes the server's reply to payment or the appointment detail.
 */
package com.neusoft.gopayyt.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.ToastUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.doctor.data.HisScheduleEntity;
import com.neusoft.gopayyt.function.doctor.data.HisTimeIntervalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.neusoft.gopayyt.reg.data.RegistRequestData;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 确认预约：显示所选医院、科室、医生、就诊日期与时段、挂号费，选择就诊人和支付方式（医保/自费），
 * 提交挂号；需要支付的转到支付（PayOnlineActivity.startActivityUnion），不需支付的显示挂号详情。
 */
public class RegConfirmActivity extends SiActivity {

    /**
     * Request code for picking an existing patient in select mode. onActivityResult reads the pick
     * under the key "PersonInfoEntity".
     */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    /**
     * Request code for adding a patient when none exists. Its result is read under the key
     * "personInfoEntity", not the select flow's "PersonInfoEntity", and cancelling it closes this
     * screen.
     */
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;

    /**
     * Registration endpoint that posts RegistRequestData as the body. The HisRegisterEntity reply
     * arrives later through the callback, so regist returns before the server answers.
     */
    public interface RegOperation {
        @POST("/register/v1.5/regist.do")
        void regist(@Body RegistRequestData body, NCallback<HisRegisterEntity> callback);
    }

    private TextView textViewHospital;
    private TextView textViewDept;
    private TextView textViewDoctor;
    private TextView textViewDate;
    private TextView textViewTime;
    private TextView textViewRegLevel;
    private TextView textViewFee;
    private RelativeLayout layoutPatient;
    private TextView textViewPatient;
    private SwitchCompat switchSiPay;
    private Button buttonSubmit;

    /**
     * Created once in initView and shown only while a registration request is pending. The isShow
     * checks keep show and hide from being called twice.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Intent extras read in initData. The screen cannot work without timeInfo, scheduleInfo,
     * hospitalInfo and doctorInfo, while deptInfo may be null and is still displayed and sent as
     * it is.
     */
    private HisTimeIntervalEntity timeInfo;
    private HisScheduleEntity scheduleInfo;
    private HisHospitalEntity hospitalInfo;
    private HisDoctorEntity doctorInfo;
    private String deptInfo;
    /**
     * Selected patient, null until setPerson runs. regist refuses to submit while it is null, and
     * the insurance switch reads it to allow or refuse insurance payment.
     */
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_confirm);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewHospital = (TextView) findViewById(R.id.textViewHospital);
        textViewDept = (TextView) findViewById(R.id.textViewDept);
        textViewDoctor = (TextView) findViewById(R.id.textViewDoctor);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewRegLevel = (TextView) findViewById(R.id.textViewRegLevel);
        textViewFee = (TextView) findViewById(R.id.textViewFee);
        layoutPatient = (RelativeLayout) findViewById(R.id.layoutPatient);
        textViewPatient = (TextView) findViewById(R.id.textViewPatient);
        switchSiPay = (SwitchCompat) findViewById(R.id.switchSiPay);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.scr2_reg_confirm_title));

        Intent intent = getIntent();
        if (intent != null) {
            timeInfo = (HisTimeIntervalEntity) intent.getSerializableExtra("timeInfo");
            scheduleInfo = (HisScheduleEntity) intent.getSerializableExtra("scheduleInfo");
            hospitalInfo = (HisHospitalEntity) intent.getSerializableExtra("hospitalInfo");
            doctorInfo = (HisDoctorEntity) intent.getSerializableExtra("doctorInfo");
            deptInfo = intent.getStringExtra("deptInfo");
        }
        // Any missing core extra ends the screen after a long toast. finish does not stop
        // onCreate, which still calls initEvent, so initEvent checks timeInfo itself.
        if (timeInfo == null || scheduleInfo == null || hospitalInfo == null || doctorInfo == null) {
            Toast.makeText(this, R.string.scr2_reg_confirm_nodata, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        textViewHospital.setText(hospitalInfo.getName());
        textViewDept.setText(deptInfo);
        // The title is appended after two spaces only when it is non-empty. For example, name "A"
        // with title "B" shows "A  B", and with no title it shows just "A".
        textViewDoctor.setText(doctorInfo.getName()
                + (StrUtil.isNotEmpty(doctorInfo.getTitle()) ? "  " + doctorInfo.getTitle() : ""));
        // Date as year, month and day, then two spaces and the half-day label from getNoonStr. An
        // empty noon leaves only the trailing spaces.
        textViewDate.setText(DateUtil.getStringByFormat(scheduleInfo.getSeeDate(), "yyyy年MM月dd日") + "  "
                + getNoonStr(scheduleInfo.getNoon()));
        textViewTime.setText(timeInfo.getBeginTime() + " - " + timeInfo.getEndTime());
        textViewRegLevel.setText(scheduleInfo.getReglevlName());
        textViewFee.setText(StrUtil.getBigDecimalStringPrice(scheduleInfo.getRegFee()));
        // Starts unchecked, so insurance payment stays off until setPerson turns it on for an
        // insured patient.
        switchSiPay.setChecked(false);

        // Fetches the default patient asynchronously. If there is one, setPerson fills the screen.
        // If there is none, the add-patient screen opens for a result, so the user must add a
        // patient or the confirmation closes.
        new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(PersonInfoEntity personInfoEntity) {
                if (personInfoEntity != null) {
                    setPerson(personInfoEntity);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(RegConfirmActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode,
                                          String rawResponse, Throwable throwable) {
                // Lookup failures are only logged. The patient stays unset, and submitting then
                // shows the no-patient toast until one is picked.
                LogUtil.e(RegConfirmActivity.class, rawResponse);
            }
        }.getData();
    }

    @Override
    protected void initEvent() {
        // Skips listener setup for an intent that initData rejected, since the activity is already
        // finishing.
        if (timeInfo == null) {
            return;
        }
        layoutPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isSelectMode", true);
                intent.setClass(RegConfirmActivity.this, InsuranceManagementActivity.class);
                startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
            }
        });

        // 只有有医保的就诊人才能选医保支付
        switchSiPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reverts a check when no patient is chosen or the patient has no insurance.
                // setChecked(false) re-enters this listener with isChecked false, which passes
                // through without a second toast.
                if (isChecked && (personInfo == null || !personInfo.isSitype())) {
                    switchSiPay.setChecked(false);
                    ToastUtil.showShort(RegConfirmActivity.this, getString(R.string.activity_reg_confirm_switch_err));
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }

    /**
     * Maps the schedule's half-day code "0", "1" or "2" to the am, pm or night string. Any other
     * code is shown as it is. The empty check must stay first, because switching on a null String
     * throws NullPointerException.
     */
    private String getNoonStr(String noon) {
        if (StrUtil.isEmpty(noon)) {
            return "";
        }
        switch (noon) {
            case "0":
                return getString(R.string.scr2_reg_confirm_noon_am);
            case "1":
                return getString(R.string.scr2_reg_confirm_noon_pm);
            case "2":
                return getString(R.string.scr2_reg_confirm_noon_night);
            default:
                return noon;
        }
    }

    /**
     * Single path for changing the patient. It also resets the switch from the patient's insurance
     * flag, so choosing an uninsured patient turns insurance payment off.
     */
    private void setPerson(PersonInfoEntity person) {
        personInfo = person;
        textViewPatient.setText(person.getName());
        // 有医保的默认医保支付
        switchSiPay.setChecked(person.isSitype());
    }

    /**
     * Builds and submits the registration. Without a patient it only shows a toast, and if the
     * REST operation cannot be created nothing is sent and no dialog appears.
     */
    private void regist() {
        if (personInfo == null) {
            Toast.makeText(this, R.string.scr2_reg_confirm_no_patient, Toast.LENGTH_LONG).show();
            return;
        }
        // Rebuilt on each submission with the base URL and a PersistentCookieStore, so stored
        // cookies go with the request.
        RegOperation operation = new NRestAdapter<RegOperation>(this, HttpHelper.loadBaseHttpUrl(this),
                RegOperation.class).setCookie(new PersistentCookieStore(this)).create();
        if (operation == null) {
            return;
        }
        RegistRequestData request = new RegistRequestData();
        request.setHosId(hospitalInfo.getId());
        request.setScheduleId(scheduleInfo.getId());
        request.setDoctId(doctorInfo.getId());
        request.setDeptName(deptInfo);
        request.setBeginTime(timeInfo.getBeginTime());
        request.setEndTime(timeInfo.getEndTime());
        request.setPatientId(personInfo.getId());
        request.setSitypeCode(personInfo.getSiTypeCode());
        // Requested payment method: 1 when insurance is checked, otherwise 2. The branch taken
        // afterwards depends on the method in the server's reply, not on this value.
        request.setPaymentMethod(switchSiPay.isChecked() ? 1L : 2L);

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Disabled while the request is in flight so repeated taps cannot send duplicate
        // registrations. Both callbacks re-enable it.
        buttonSubmit.setClickable(false);
        operation.regist(request, new NCallback<HisRegisterEntity>(this, HisRegisterEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisRegisterEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                buttonSubmit.setClickable(true);
                // A null reply just returns, which leaves the screen open with the button usable
                // again.
                if (result == null) {
                    return;
                }
                // A missing method counts as 0, which selects the detail branch below.
                int method = result.getPaymentMethod() == null ? 0 : result.getPaymentMethod().intValue();
                // Codes 1 and 2 open payment with the unified order id. The hospital id comes from
                // the reply and falls back to the one passed into this screen when the reply has
                // none.
                if (method == 1 || method == 2) {
                    // 医保/自费：转到支付
                    PayOnlineActivity.startActivityUnion(RegConfirmActivity.this, method, HomeActivity.class,
                            result.getUnifiedOrderId(), OrderType.register, result.getPatientId(), result,
                            null, null, null, result.getHosId() == null ? hospitalInfo.getId().toString()
                                    : result.getHosId().toString(), null, personInfo);
                } else {
                    // 无需支付：显示挂号详情
                    Intent intent = new Intent(RegConfirmActivity.this, AppointmentDetailActivity.class);
                    intent.putExtra("HisRegisterEntity", result);
                    intent.putExtra("comeFrom", "Reg");
                    startActivity(intent);
                }
                // Both branches close this screen, so leaving payment or the detail screen does
                // not return to the confirmation.
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                buttonSubmit.setClickable(true);
                // Only error codes from -9 to 9 that carry a message are shown to the user. For
                // example, code 3 with text shows a toast, while 500 is only logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(RegConfirmActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(RegConfirmActivity.class, errorMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    PersonInfoEntity person = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (person != null) {
                        setPerson(person);
                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == RESULT_OK && data != null) {
                    PersonInfoEntity person = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (person != null) {
                        setPerson(person);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the add-patient screen closes the confirmation too, since
                    // registration cannot proceed without a patient.
                    finish();
                }
                break;
            default:
                break;
        }
    }
}

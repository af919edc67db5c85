/*
 * A screen that shows one insured person's stay details (admission number, date, department, bed,
 * cost and account) at one hospital, and links to pay, history and detail screens. Startup reads
 * an optional hospital from the launching intent, then asks DefaultInsuranceAgent for the person.
 * An authenticated person leads to a hospital lookup (recent hospitals first, then the city's
 * list) and then the patient query. An unauthenticated person gets a popup that starts ECardAgent.
 * The fields hisHospitalEntity, currentAid, currentPerson and response are shared by every
 * callback and click handler. Results from child screens come back through onActivityResult, or
 * through the event bus below API 21, and both paths end in processActivityResult.
 */
package com.neusoft.gopayyt.inhospital;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HosFilterData;
import com.neusoft.gopayyt.function.hospitallist.data.HosOrderType;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.hospital.HospitalRecentListActivity;
import com.neusoft.gopayyt.inhospital.data.QueryInPatientResponse;
import com.neusoft.gopayyt.inhospital.net.InHosNetOperate;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

public class InHosMainActivity extends SiActivity {


    /**
     * Created on the first call to showNeedAuthAlert and reused after that; null until then.
     */
    private PopupWindow popupWindowNeedAuth;
    /**
     * Inflated once in initView. It is the popup's content and the source of textViewNote and
     * buttonOkay, so it must exist before showNeedAuthAlert runs.
     */
    private RelativeLayout popView;
    /**
     * Window attributes captured each time the popup is shown, with alpha set to 0.3 to dim the
     * screen; the dismiss listener sets alpha back to 1.0 on the same object.
     */
    private WindowManager.LayoutParams lp;
    /**
     * processActivityResult switches on these codes. Below API 21 the select code also travels as
     * the "REQUEST_CODE" extra, because that flow uses startActivity instead of
     * startActivityForResult.
     */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;
    public static final int REQUEST_CODE_HOSPITAL_SELECT = 3;

    private RelativeLayout layoutMain;
    private RelativeLayout emptyView;

    private TextView textViewName;
    private TextView textViewHospital;
    private RelativeLayout layoutCard;
    private RelativeLayout layoutHospital;

    private LinearLayout layoutContent;

    private TextView textViewCode;
    private TextView textViewDate;
    private TextView textViewDept;
    private TextView textViewBedNo;
    private TextView textViewCost;
    private TextView textViewAcc;

    private RelativeLayout layoutPay;
    private RelativeLayout layoutQuery;
    private RelativeLayout layoutDetail;

    /**
     * The hospital in use. It is set from the intent, the recent list, the city list or the
     * hospital picker. While it is null, taps on pay, query and detail do nothing.
     */
    private HisHospitalEntity hisHospitalEntity;
    /**
     * Id of the authenticated person, sent with every hospital and patient query. While it is
     * empty, a tap on the hospital row fetches the person again instead of opening the picker.
     */
    private String currentAid = null;
    /**
     * Last successful patient query. Only a non-null success replaces it; failures and null
     * results show the empty view but leave it as it was.
     */
    private QueryInPatientResponse response;

    private DrugLoadingDialog loadingDialog;

    private DefaultInsuranceAgent defaultInsuranceAgent;

    /**
     * Set together with currentAid. The hospital lookups call getInHosInfo only when this is
     * non-null.
     */
    private PersonInfoEntity currentPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views. initData uses loadingDialog and
        // textViewHospital from initView, so the order of the three calls matters.
        setContentView(R.layout.activity_inhos_main);
        // Below API 21 the selection screen is started without a result, and its answer arrives as
        // an AgentEvent. Registering here lets onAgentEvent receive it, and onDestroy unregisters
        // under the same condition.
        if (android.os.Build.VERSION.SDK_INT < 21)
            BusProvider.getInstance().register(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewHospital = (TextView) findViewById(R.id.textViewHospital);
        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        layoutHospital = (RelativeLayout) findViewById(R.id.layoutHospital);
        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        textViewCode = (TextView) findViewById(R.id.textViewCode);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDept = (TextView) findViewById(R.id.textViewDept);
        textViewBedNo = (TextView) findViewById(R.id.textViewBedNo);
        textViewCost = (TextView) findViewById(R.id.textViewCost);
        textViewAcc = (TextView) findViewById(R.id.textViewAcc);
        layoutPay = (RelativeLayout) findViewById(R.id.layoutPay);
        layoutQuery = (RelativeLayout) findViewById(R.id.layoutQuery);
        layoutDetail = (RelativeLayout) findViewById(R.id.layoutDetail);

        // A single dialog shared by every request. Each caller checks isShow before showing or
        // hiding it, so overlapping requests do not stack dialogs.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(InHosMainActivity.this);

        LayoutInflater infl = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout params are not applied. The popup sets
        // its width and height itself in showNeedAuthAlert.
        popView = (RelativeLayout)infl.inflate(R.layout.view_insurance_auth_need_popup,null);
    }

    @Override
    protected void initData() {
        // Must run before the check below that shows the hospital name from the intent.
        getIntentData();
        //初始化ActionBar
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InHosMainActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.activity_inhos_main_title));
        // All startup branching happens in these callbacks: show the person, ask for
        // authentication, load hospital and stay data, or open the add form.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(PersonInfoEntity personInfoEntity) {
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();;
                }
                if (personInfoEntity != null) {
                    if (textViewName!=null) textViewName.setText(personInfoEntity.getName());
                    // An unauthenticated person's name is shown, but currentAid and currentPerson
                    // stay unset, so no hospital or stay data is loaded until ECardAgent or the
                    // local entry flow succeeds.
                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personInfoEntity.getName()),personInfoEntity);
                        return;
                    }
                    // With no hospital yet, getRecentHospitalList finds one and then queries the
                    // stay. With a hospital from the intent, the stay is queried directly.
                    currentAid = personInfoEntity.getId();
                    currentPerson = personInfoEntity;
                    //获取病人住院信息
                    if (hisHospitalEntity==null){
                        getRecentHospitalList();
                    } else {
                        getInHosInfo();
                    }
                } else {
                    // With no person, fields are cleared and the add form opens. If the user
                    // cancels it, processActivityResult finishes this screen.
                    if (textViewName!=null) textViewName.setText("");
                    currentAid = null;
                    currentPerson = null;
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(InHosMainActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int i, List<Header> headers, int i1, String s, Throwable throwable) {
                // Errors only hide the dialog. currentAid stays null, so a later tap on the
                // hospital row retries getData.
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();;
                }
            }
        };
        if (hisHospitalEntity!=null){
            textViewHospital.setText(hisHospitalEntity.getName());
        }
        // The dialog is shown before the delay so it covers the 500 ms wait as well as the request
        // itself.
        if (loadingDialog!=null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        Handler handler = new Handler();
        // The person lookup starts 500 ms later on this thread's Handler, and its answer arrives
        // in onGetDataSuccess or onGetDataError above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                defaultInsuranceAgent.getData();
            }
        },500);
        if (loadingDialog!=null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
    }

    @Override
    protected void initEvent(){
        // Opens the insurance list in select mode. Below API 21 it is started without a result and
        // answers through the bus; from API 21 on it answers through onActivityResult. Both paths
        // reach the REQUEST_CODE_INSURANCE_SELECT branch.
        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InHosMainActivity.this, InsuranceManagementActivity.class);
                intent.putExtra("isSelectMode", true);
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    intent.putExtra("REQUEST_CODE", REQUEST_CODE_INSURANCE_SELECT);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
                }
            }
        });
        layoutHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hospital list is filtered by the person's id, so without one the person is
                // fetched again instead.
                if (StrUtil.isEmpty(currentAid)){
                    defaultInsuranceAgent.getData();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("currentAid", currentAid);
                // The current hospital id is passed only when a hospital is set; the picker's
                // choice comes back under REQUEST_CODE_HOSPITAL_SELECT.
                if (hisHospitalEntity!=null){
                    intent.putExtra("currentHosId",hisHospitalEntity.getId().toString());
                }
                intent.putExtra("openType", HosOrderType.inPrePay.toString());
                intent.setClass(InHosMainActivity.this, HospitalRecentListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_HOSPITAL_SELECT);
            }
        });
        layoutPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying needs only a hospital. currentAid, response and currentPerson are passed
                // as they are and may still be null.
                if (hisHospitalEntity==null) return;
                Intent intent = new Intent();
                intent.setClass(InHosMainActivity.this, InHosToPayActivity.class);
                intent.putExtra("currentAid", currentAid);
                intent.putExtra("hosid", hisHospitalEntity.getId().toString());
                intent.putExtra("response",response);
                intent.putExtra("personInfoEntity",currentPerson);
                startActivity(intent);
            }
        });
        layoutQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The admission number comes from response, so both the hospital and a successful
                // query are required.
                if (hisHospitalEntity==null || response==null) return;
                Intent intent = new Intent();
                intent.setClass(InHosMainActivity.this,InHosPayHistoryActivity.class);
                intent.putExtra("hosid",hisHospitalEntity.getId().toString());
                intent.putExtra("inHosNo",response.getInHosNo());
                startActivity(intent);
            }
        });
        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the history screen, for the same reason.
                if (hisHospitalEntity==null || response==null) return;
                Intent intent = new Intent();
                intent.setClass(InHosMainActivity.this,InHosPayDetailActivity.class);
                intent.putExtra("hosid",hisHospitalEntity.getId().toString());
                intent.putExtra("inHosNo",response.getInHosNo());
                startActivity(intent);
            }
        });
    }

    /**
     * A missing "hospitalEntity" extra leaves hisHospitalEntity null, which later makes the person
     * callbacks look up a hospital.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        Serializable serializableExtra = intent.getSerializableExtra("hospitalEntity");
        hisHospitalEntity = (HisHospitalEntity)serializableExtra;
    }

    /**
     * Asks the server for this person's recent hospitals of the inPrePay kind, sending the stored
     * cookies. The first entry is used; a null or empty list falls through to getHospitalList.
     */
    private void getRecentHospitalList(){
        PersistentCookieStore cookieStore =new PersistentCookieStore(this);
        HospitalListActivity.FetchHospitalUnify fetchHospitalUnify = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(this, HttpHelper.loadBaseHttpUrl(this), HospitalListActivity.FetchHospitalUnify.class).setCookie(cookieStore).create();
        if (fetchHospitalUnify==null){
            return;
        }
        if (loadingDialog!=null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        fetchHospitalUnify.getRecentHospitalList(HosOrderType.inPrePay.toString(),currentAid,new NCallback<List<HisHospitalEntity>>(this,new TypeReference<List<HisHospitalEntity>>(){}){

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> entity) {
                // The dialog is hidden here, and getInHosInfo or getHospitalList show it again if
                // they run.
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                if (entity!=null){
                    if (entity.size()>0){
                        hisHospitalEntity = entity.get(0);
                        textViewHospital.setText(hisHospitalEntity.getName());
                        // The stay is queried only once a person is chosen; otherwise the person
                        // callbacks query it later.
                        if (currentPerson!=null){
                            getInHosInfo();
                        }
                    } else {
                        getHospitalList();
                    }
                } else {
                    getHospitalList();
                }
            }

            @Override
            public void onFailure(int errCode, List<Header> headers, final int errId, final String errMsg, Throwable t) {
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                // Only errId values from -9 to 9 with a non-empty message are toasted; for example
                // errId 5 shows a toast, errId 10 is only logged.
                if (errId > -10 && errId < 10 && StrUtil.isNotEmpty(errMsg))
                    Toast.makeText(InHosMainActivity.this, errMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(InHosMainActivity.class.getSimpleName(), errMsg);
                // The hospital is kept if one was set in the meantime; otherwise the city-wide
                // list is tried.
                if (hisHospitalEntity!=null){
                    //hisHospitalEntity 有值 获取病人信息
                    if (currentPerson!=null){
                        //如果已选定病人
                        getInHosInfo();
                    }
                } else {
                    getHospitalList();
                }
            }
        });

    }

    /**
     * 区域内医院
     */
    private void getHospitalList(){
        // Fetches page 1 of the current city's hospitals of the inPrePay kind with an empty
        // filter, and takes the first one. There is no further fallback after this call.
        HospitalListActivity.FetchHospitalUnify fetchHospitalUnify = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(this, HttpHelper.loadBaseHttpUrl(this), HospitalListActivity.FetchHospitalUnify.class).create();
        if (fetchHospitalUnify==null){
            return;
        }
        if (loadingDialog!=null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        // The city id is parsed as a long for the request.
        String cityId = CityUtils.getCityId(InHosMainActivity.this);
        fetchHospitalUnify.getHospitalList(Long.parseLong(cityId), HosOrderType.inPrePay,new HosFilterData(),1,new NCallback<PaginationEntity<HisHospitalEntity>>(this,new TypeReference<PaginationEntity<HisHospitalEntity>>(){}){


            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisHospitalEntity> entity) {
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                if (entity!=null){
                    // An empty page leaves hisHospitalEntity null and shows nothing more; the user
                    // can still pick a hospital from the hospital row.
                    if (entity.getList().size()>0){
                        hisHospitalEntity = entity.getList().get(0);
                        textViewHospital.setText(hisHospitalEntity.getName());
                        if (currentPerson!=null){
                            getInHosInfo();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, List<Header> headers, final int errId, final String errMsg, Throwable t) {
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                // Same toast rule as getRecentHospitalList: only errId from -9 to 9 with a
                // message.
                if (errId > -10 && errId < 10 && StrUtil.isNotEmpty(errMsg))
                    Toast.makeText(InHosMainActivity.this, errMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(InHosMainActivity.class, errMsg);
                // On failure an existing hospital is still used to query the stay; otherwise
                // nothing more happens.
                if (hisHospitalEntity!=null){
                    //hisHospitalEntity 有值 获取病人信息
                    if (currentPerson!=null){
                        //如果已选定病人
                        getInHosInfo();
                    }
                }
            }
        });

    }

    /**
     * Queries the stay for hisHospitalEntity and currentAid with the stored cookies. Every caller
     * checks or sets a non-null hospital first, because its id is read without a check.
     */
    private void getInHosInfo(){
        PersistentCookieStore cookieStore =new PersistentCookieStore(this);
        InHosNetOperate netOperate = new NRestAdapter<InHosNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), InHosNetOperate.class).setCookie(cookieStore).create();
        if (netOperate==null){
            return;
        }
        if (loadingDialog!=null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        netOperate.getPatientInfo(hisHospitalEntity.getId().toString(),currentAid,new NCallback<QueryInPatientResponse>(this,QueryInPatientResponse.class){


            @Override
            public void onSuccess(int statusCode, List<Header> headers, QueryInPatientResponse entity) {
                // A non-null answer replaces response and fills the fields. A null answer shows
                // the empty view over whatever was shown before.
                if (entity!=null){
                    response = entity;
                    putPatientInfo();
                    emptyView.setVisibility(View.GONE);
                } else {//无预交金账户
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int errCode, List<Header> headers, final int errId, final String errMsg, Throwable t) {
                // Same toast rule as the hospital lookups. The empty view is shown on any failure.
                if (errId > -10 && errId < 10 && StrUtil.isNotEmpty(errMsg))
                    Toast.makeText(InHosMainActivity.this, errMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(InHosMainActivity.class.getSimpleName(), errMsg);
                emptyView.setVisibility(View.VISIBLE);
                if (loadingDialog!=null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Reads only from response, so it must run after response is set. Amount strings are parsed
     * with BigDecimal; an empty string or the text "null" in any case shows zero. For example
     * "1234.5" becomes new BigDecimal("1234.5"), and "NULL" becomes BigDecimal.ZERO.
     */
    private void putPatientInfo() {
        textViewCode.setText(response.getInHosNo());
        textViewDate.setText(response.getInHosDate());
        textViewDept.setText(response.getDeptName());
        textViewBedNo.setText(response.getBedNo());
        if (StrUtil.isNotEmpty(response.getTotCost()) && !response.getTotCost().equalsIgnoreCase("null")){
            textViewCost.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(response.getTotCost())));
        } else {
            textViewCost.setText(StrUtil.getBigDecimalStringPrice(BigDecimal.ZERO));
        }

        if (StrUtil.isNotEmpty(response.getAccount()) && !response.getAccount().equalsIgnoreCase("null")){
            textViewAcc.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(response.getAccount())));
        } else {
            textViewAcc.setText(StrUtil.getBigDecimalStringPrice(BigDecimal.ZERO));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from child screens started with startActivityForResult (API 21 and up, plus the
        // add, hospital and local entry flows).
        super.onActivityResult(requestCode, resultCode, data);
        processActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        processActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    /**
     * Handles three kinds of result: a new or locally entered person, a selected person and a
     * selected hospital. Other request codes are ignored.
     */
    private void processActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 333 matches the startActivityForResult call in onLocalFlow. The person is read
            // from the "personInfoEntity" extra, spelled with a lowercase p, unlike the select
            // branch.
            case REQUEST_CODE_INSURANCE_ADD:
            // returning from the local e-card entry
            case 333: {
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName!=null) textViewName.setText(personInfoEntity.getName());
                    // As at startup, an unauthenticated person stops here with the popup, so
                    // currentAid keeps its old value.
                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personInfoEntity.getName()),personInfoEntity);
                        return;
                    }
                    currentAid = personInfoEntity.getId();
                    currentPerson = personInfoEntity;
                    //获取病人住院信息
                    Handler handler = new Handler();
                    // The lookup runs 100 ms later on this thread's Handler, using whatever
                    // hospital is set when it runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hisHospitalEntity==null){
                                getRecentHospitalList();
                            } else {
                                getInHosInfo();
                            }
                        }
                    },100);

                } else if (resultCode == Activity.RESULT_CANCELED) {//用户取消了  返回到上一个界面
                    // Cancelling either the add form or the local entry closes this screen.
                    finish();
                }
                break;
            }
            // The extra key here is "PersonInfoEntity" with a capital P, so it must match what the
            // selection screen puts. Cancelling keeps the current person and data.
            case REQUEST_CODE_INSURANCE_SELECT: {
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (textViewName!=null) textViewName.setText(personInfoEntity.getName());
                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personInfoEntity.getName()),personInfoEntity);
                        return;
                    }
                    currentAid = personInfoEntity.getId();
                    currentPerson = personInfoEntity;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //获取病人住院信息
                            if (hisHospitalEntity==null){
                                getRecentHospitalList();
                            } else {
                                getInHosInfo();
                            }
                        }
                    },100);
                }
                break;
            }
            case REQUEST_CODE_HOSPITAL_SELECT: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's choice is read from the "result" extra. A null value leaves the
                    // old hospital name on screen but clears hisHospitalEntity.
                    hisHospitalEntity = (HisHospitalEntity) data.getSerializableExtra("result");
                    if (hisHospitalEntity!=null){
                        textViewHospital.setText(hisHospitalEntity.getName());
                        //获取病人住院信息
                        if (currentPerson!=null){
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getInHosInfo();
                                }
                            },150);
                        }
                    }

                }
                break;
            }
        }
    }

    //弹出认证提示窗口
    private void showNeedAuthAlert(String note, final PersonInfoEntity personInfo) {
        // The popup window is built only once and then reused; the note and button listener are
        // set again on every call.
        if (popupWindowNeedAuth == null) {
            // Width is four fifths of the visible frame's right edge; for example a right edge of
            // 1080 gives 864.
            popupWindowNeedAuth = new PopupWindow(popView);
            popupWindowNeedAuth.setWidth(caculateScreenWidth()*4/5);
            popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // A transparent background drawable is set together with the other options.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            // Returning true for ACTION_OUTSIDE consumes touches outside the popup, so with
            // outsideTouchable off those taps do not dismiss it.
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE;
                }
            });
            // Undoes the dimming that showing the popup applied through lp.
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
        }

            // The note and the button listener are set again on each call, so the listener
            // captures the personInfo of the latest alert.
            TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(note);
            popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed first, which also restores the window alpha, before
                    // the check starts.
                    popupWindowNeedAuth.dismiss();
                    new ECardAgent(InHosMainActivity.this, personInfo) {


                        @Override
                        protected void onApplySuccess(PersonInfoEntity personInfoEntity) {
                            if (textViewName!=null) textViewName.setText(personInfoEntity.getName());
                            currentAid = personInfoEntity.getId();
                            currentPerson = personInfoEntity;
                            //获取病人住院信息
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (hisHospitalEntity==null){
                                        getRecentHospitalList();
                                    } else {
                                        getInHosInfo();
                                    }
                                }
                            },100);
                        }

                        @Override
                        protected void onApplyError(final int statusCode, final List<Header> headers, final int errorCode, final String message, Throwable rawThrowable) {

                        }

                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(InHosMainActivity.this, LocalEcardEntryActivity.class);
                            intent.putExtra("personInfo", personInfo);
                            startActivityForResult(intent, 333);
                        }
                    }.startCheck();
                }
            });
        // Shows only when the popup is not already on screen. lp is captured here so the dismiss
        // listener can restore it.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * 计算屏幕宽度
     */
    private int caculateScreenWidth() {

        // Returns the right coordinate of the visible display frame. This equals the usable width
        // when the frame starts at x = 0.
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.right;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the API check in onCreate, so the bus is unregistered only where it was
        // registered.
        if (android.os.Build.VERSION.SDK_INT < 21)
            BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

}

/*
 * Shows the outpatient balance records of one insured person at one hospital in a pull-to-refresh
 * list, and first guides the user to pick that person and hospital. Loading starts in initData,
 * where DefaultInsuranceAgent fetches the default person. Unless that person lacks real-name
 * authentication, a hospital then comes from the intent, from the first recently visited hospital,
 * or from the first hospital of the current city, and only after that does getPayCostList request
 * records with both ids. The fields currentAid, currentPerson and hisHospitalEntity carry this
 * state between network callbacks, header taps and the results of the picker and authentication
 * screens; those results arrive through onActivityResult, and below API 21 also through
 * onAgentEvent on the Otto bus, with the same handling in both. An unauthenticated person gets a
 * dimmed popup that hands off to ECardAgent instead of loading records.
 */
package com.neusoft.gopayyt.paycost.clinic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HosFilterData;
import com.neusoft.gopayyt.function.hospitallist.data.HosOrderType;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.hospital.HospitalRecentListActivity;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.paycost.clinic.adapter.ClinicPaymentListAdapter;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 门诊列表页面
 */
public class ClinicPaymentListActivity extends SiActivity {
    /** 返回码-就诊人 */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    /** 返回码-添加就诊人 */
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;
    /** 返回码--选择医院 */
    public static final int REQUEST_CODE_HOSPITAL_SELECT = 3;

    private RelativeLayout        emptyView;
    private PullToRefreshListView clinicListView;
    /**
     * Inner ListView of the pull-to-refresh widget, kept because getPayCostList sets the empty
     * view on it.
     */
    private ListView              realListView;
    private ClinicPaymentListAdapter listAdapter;

    private RelativeLayout        layoutCard;
    private TextView              textViewName;

    private RelativeLayout        layoutHospital;
    private TextView              textViewHospital;

    /**
     * The one list instance is handed to the adapter in initData; getPayCostList clears and
     * refills it in place, then calls notifyDataSetChanged.
     */
    private List<HisBalanceInfoEntity> balanceInfoEntityList;

    private DefaultInsuranceAgent  defaultInsuranceAgent;    // 就诊人数据获取
    /**
     * Null or empty means no person is known yet, and the refresh and hospital taps then refetch
     * the person instead of going further.
     */
    private String                 currentAid                    = null;            // 就诊人ID
    private HisHospitalEntity      hisHospitalEntity;                               // 医院对象
    private DrugLoadingDialog      loadingDialog;                                   // loadingDialog
    /**
     * Full person object; record fetches after a hospital is found go ahead only when this is
     * non-null, not just currentAid.
     */
    private PersonInfoEntity       currentPerson;                                   // 当前就诊人

    /** 主布局**/
    private LinearLayout       layoutMain;
    /** popvidwe */
    private RelativeLayout     popView;
    /** pop */
    private PopupWindow        popupWindowNeedAuth;
    /** WindowManager */
    private WindowManager.LayoutParams lp;
    
    /**
     * initView must bind the views before initData fills them and starts the first network load,
     * and listeners are attached last in initEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_payment_list);
        
        // Bus registration is limited to API levels below 21, matching the unregister in onDestroy
        // and the startActivity branch of the person picker tap, where onAgentEvent handles the
        // same request codes as onActivityResult.
        if (Build.VERSION.SDK_INT < 21) {
            // 注册Event
            BusProvider.getInstance().register(this);
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        clinicListView = (PullToRefreshListView) findViewById(R.id.clinicListView);
        realListView = clinicListView.getRefreshableView();
        // Only pulling down from the top triggers a refresh, and the list can still scroll while a
        // refresh runs.
        clinicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        clinicListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        textViewName = (TextView) findViewById(R.id.textViewName);

        textViewHospital = (TextView) findViewById(R.id.textViewHospital);

        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        layoutHospital = (RelativeLayout) findViewById(R.id.layoutHospital);

        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        // One loading dialog is shared by every request; each call site checks isShow first, so it
        // skips showing an already shown dialog or hiding a closed one.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once without a parent; showNeedAuthAlert reuses it and
        // refreshes its text and button handler each time it is displayed.
        popView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        // Intent extras are read first, so a preselected hospital is known before the person fetch
        // returns; any currentAid from the intent is overwritten by onGetDataSuccess whether or
        // not a person is returned.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_paycost_clinic_title));
        balanceInfoEntityList = new ArrayList<HisBalanceInfoEntity>();
        listAdapter = new ClinicPaymentListAdapter(this, balanceInfoEntityList);
        clinicListView.setAdapter(listAdapter);
        // The agent's callbacks drive the first loading step: a returned person leads to the
        // hospital or record step, a null person leads to the add-person screen, and an error only
        // hides the loading dialog.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                // 关闭loading
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null entity means no person exists, so the else branch clears the person state
                // and opens InsuranceBaseInfoActivity in add mode; cancelling that screen finishes
                // this activity in onActivityResult.
                if (entity != null) {
                    if (textViewName != null) {
                        textViewName.setText(entity.getName());
                    }

                    currentAid = entity.getId();
                    currentPerson = entity;
                    // 未认证
                    if (!entity.isAuth()) {
                        // For an unauthenticated person no records are requested; the popup is
                        // shown after a 200 ms delay rather than inside this callback, and the
                        // person state set above stays so a later refresh shows the popup again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNeedAuthAlert(
                                        MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                                entity.getName()), entity);
                            }
                        }, 200);
                        return;
                    }
                    // With a hospital from the intent the records load at once; otherwise a
                    // hospital is resolved first, and getRecentHospitalList calls getPayCostList
                    // itself once it has one.
                    if (hisHospitalEntity == null) {
                        // 获取最近就诊医院
                        getRecentHospitalList();
                    } else {
                        getPayCostList();
                    }

                } else {
                    if (textViewName != null) {
                        textViewName.setText("");
                    }
                    currentAid = null;
                    currentPerson = null;
                    Intent it = new Intent();
                    it.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    it.setClass(ClinicPaymentListActivity.this, InsuranceBaseInfoActivity.class);
                    ClinicPaymentListActivity.this.startActivityForResult(it, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int responseCode, String msg,
                    Throwable e) {
                // 关闭loading
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };
        // Only an intent hospital is shown here; a hospital found later is written to the label by
        // the callback that finds it.
        if (hisHospitalEntity != null) {
            textViewHospital.setText(hisHospitalEntity.getName());
        }
        // 显示loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        defaultInsuranceAgent.getData();
    }

    @Override
    protected void initEvent() {
        // A pull repeats whichever step is still missing: no person id refetches the person, no
        // hospital resolves one, and with both present the records reload. The unauthenticated
        // branches end the refresh animation by hand because no request follows to end it.
        clinicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (StrUtil.isEmpty(currentAid)) {
                    // 显示loading
                    if (loadingDialog != null && !loadingDialog.isShow()) {
                        loadingDialog.showLoading(null);
                    }
                    defaultInsuranceAgent.getData();
                    // 未选择医院的情况
                } else if (hisHospitalEntity == null) {
                    // 未认证
                    if (currentPerson != null && !currentPerson.isAuth()) {
                        // currentPerson can be null while currentAid is set, for example when the
                        // id came only from the intent and the person fetch has not returned; the
                        // auth check is then skipped and the hospital lookup proceeds.
                        clinicListView.onRefreshComplete();
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                currentPerson.getName()), currentPerson);
                        return;
                    }
                    getRecentHospitalList();
                    // 已选择医院
                } else {
                    // 未认证
                    if (currentPerson != null && !currentPerson.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                currentPerson.getName()), currentPerson);
                        clinicListView.onRefreshComplete();
                        return;
                    }
                    getPayCostList();
                }
            }
        });
        // Opens the person manager in select mode. Below API 21 the request code travels as the
        // REQUEST_CODE extra and the screen starts without a result request, and onAgentEvent
        // covers that code; from API 21 the choice returns to onActivityResult.
        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("isSelectMode", true);
                it.setClass(ClinicPaymentListActivity.this, InsuranceManagementActivity.class);
                if (Build.VERSION.SDK_INT < 21) {
                    it.putExtra("REQUEST_CODE", REQUEST_CODE_INSURANCE_SELECT);
                    startActivity(it);
                } else {
                    startActivityForResult(it, REQUEST_CODE_INSURANCE_SELECT);
                }

            }
        });
        // Picking a hospital needs a person id, because HospitalRecentListActivity receives
        // currentAid; without one the tap only refetches the person. The current hospital id, when
        // known, is passed as currentHosId.
        layoutHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StrUtil.isEmpty(currentAid)) {
                    // 显示loading
                    if (loadingDialog != null && !loadingDialog.isShow()) {
                        loadingDialog.showLoading(null);
                    }
                    defaultInsuranceAgent.getData();
                } else {
                    Intent it = new Intent();
                    it.putExtra("currentAid", currentAid);
                    if (hisHospitalEntity != null) {
                        it.putExtra("currentHosId", hisHospitalEntity.getId().toString());
                    }
                    // The recipe order type is also sent by getRecentHospitalList and
                    // getHospitalList, so all three hospital sources use the same type.
                    it.putExtra("openType", HosOrderType.recipe.toString());
                    it.setClass(ClinicPaymentListActivity.this, HospitalRecentListActivity.class);
                    startActivityForResult(it, REQUEST_CODE_HOSPITAL_SELECT);
                }
            }
        });
    }

    private void getIntentData() {
        // Both extras may be absent, leaving currentAid and hisHospitalEntity null, which sends
        // the first load through the hospital lookup.
        Intent receive = this.getIntent();
        if (receive == null) {
            return;
        }
        currentAid = receive.getStringExtra("PersonInfoId");
        hisHospitalEntity = (HisHospitalEntity) receive.getSerializableExtra("hospitalEntity");
    }

    /**
     * Non-cancelable notice whose single button dismisses it and restarts the person fetch under
     * the loading dialog.
     */
    private void showAlertDialog() {
        MaterialDialog alertDialog = new MaterialDialog.Builder(this).title(R.string.prompt_alert).content(R.string.activity_paycost_clinic_alert)
                .positiveText(R.string.alert_iknow).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // 显示loading
                        if (loadingDialog != null && !loadingDialog.isShow()) {
                            loadingDialog.showLoading(null);
                        }
                        defaultInsuranceAgent.getData();
                    }
                }).cancelable(false).show();
    }

    /**
     * Takes the first of the person's recently visited hospitals and then loads records. An empty
     * or null list falls back to getHospitalList; on failure an already known hospital is kept and
     * used, otherwise the city list is tried.
     */
    private void getRecentHospitalList() {
        // The persisted cookie store is attached to this request's adapter; getHospitalList builds
        // its adapter without one.
        final PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(this, HttpHelper
                .loadBaseHttpUrl(this), HospitalListActivity.FetchHospitalUnify.class).setCookie(cookieStore);
        HospitalListActivity.FetchHospitalUnify fetchHospitalUnify = (HospitalListActivity.FetchHospitalUnify) nRestAdapter.create();
		// A null service from create ends the method before the loading dialog is shown.
		if (fetchHospitalUnify == null) {
			return;
		}
        // 显示loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        fetchHospitalUnify.getRecentHospitalList(HosOrderType.recipe.toString(), currentAid,
                new NCallback<List<HisHospitalEntity>>(this, new TypeReference<List<HisHospitalEntity>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> arrayList) {
                        // 关闭loading
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Example: a response with two hospitals uses the first one; a response
                        // with zero entries or a null body moves on to the city list.
                        if (arrayList != null) {
                            if (arrayList.size() > 0) {
                                // 获取第一个医院
                                hisHospitalEntity = arrayList.get(0);
                                textViewHospital.setText(hisHospitalEntity.getName());
                                // Records also need the full person object, so with only an id the
                                // hospital is set and shown but records wait for a later trigger.
                                if (currentPerson != null) {
                                    getPayCostList();
                                }
                            } else {
                                getHospitalList();
                            }
                        } else {
                            getHospitalList();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int responseCode, String msg,
                            Throwable e) {
                        // 关闭loading
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        // Only response codes from -9 to 9 show the server message as a toast, and
                        // only when it is non-empty; for example code 3 with a message toasts it,
                        // while code 10 or -10 only logs. All three requests here use the same
                        // rule.
                        if (responseCode > -10 && responseCode < 10) {
                            if (StrUtil.isNotEmpty(msg)) {
                                Toast.makeText(ClinicPaymentListActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                        LogUtil.e(ClinicPaymentListActivity.class.getSimpleName(), msg);
                        // A failed lookup keeps any hospital already chosen and goes on with it
                        // when the person is known; with no hospital the city list is tried.
                        if (hisHospitalEntity != null) {
                            if (currentPerson != null) {
                                getPayCostList();
                            }
                        } else {
                            getHospitalList();
                        }
                    }
                });
    }

    /**
     * 无最近就诊医院时获取当前城市的医院列表
     */
    private void getHospitalList() {
        // No cookie store is set on this adapter, unlike the other two requests.
        NRestAdapter nRestAdapter = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(this, HttpHelper
                .loadBaseHttpUrl(this), HospitalListActivity.FetchHospitalUnify.class);
        HospitalListActivity.FetchHospitalUnify fetchHospitalUnify = (HospitalListActivity.FetchHospitalUnify) nRestAdapter.create();
		if (fetchHospitalUnify == null) {
			return;
		}
        // 显示loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The city id is stored as text and parsed with Long.parseLong, which throws
        // NumberFormatException for a non-numeric value. Only page 1 is requested, with a default
        // filter.
        fetchHospitalUnify.getHospitalList(Long.parseLong(CityUtils.getCityId(this)), HosOrderType.recipe,
                new HosFilterData(), 1, new NCallback<PaginationEntity<HisHospitalEntity>>(this,
                        new TypeReference<PaginationEntity<HisHospitalEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                            PaginationEntity<HisHospitalEntity> entity) {
                        // 关闭loading
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Unlike the recent list, an empty page changes nothing: hisHospitalEntity
                        // stays null and no records are requested.
                        if (entity != null) {
                            if (entity.getList().size() > 0) {
                                // 获取第一个医院
                                hisHospitalEntity = (HisHospitalEntity) entity.getList().get(0);
                                textViewHospital.setText(hisHospitalEntity.getName());
                                if (currentPerson != null) {
                                    getPayCostList();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int responseCode, String msg,
                            Throwable e) {
                        // 关闭loading
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        if (responseCode > -10 && responseCode < 10) {
                            if (StrUtil.isNotEmpty(msg)) {
                                Toast.makeText(ClinicPaymentListActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                        LogUtil.e(ClinicPaymentListActivity.class, msg);
                        // A hospital and a full person object are both required to go on;
                        // otherwise only the log and the optional toast remain.
                        if (hisHospitalEntity != null && currentPerson != null) {
                            getPayCostList();
                        }
                    }
                });
    }

    /**
     * 得到门诊数据列表
     */
    private void getPayCostList() {
        // Uses the same persisted cookie store as the recent-hospital request.
        final PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter<PaymentClinicOperation>(this, HttpHelper
                .loadBaseHttpUrl(this), PaymentClinicOperation.class).setCookie(cookieStore);
        PaymentClinicOperation pco = (PaymentClinicOperation) nRestAdapter.create();

        // Both early returns end the pull-to-refresh animation, because a refresh may have started
        // this call and no callback will follow.
        if (pco == null) {
            clinicListView.onRefreshComplete();
            return;
        }
        // Needs a hospital and a person id; the hospital id is sent in string form, so
        // hisHospitalEntity.getId() must be non-null.
        if (hisHospitalEntity == null || currentAid == null) {
            clinicListView.onRefreshComplete();
            return;
        }

        // 显示loading
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Example: person id p1 and hospital id 42 post to /balanceinfo/v1.1/list/p1/42.do.
        pco.list(currentAid, hisHospitalEntity.getId().toString(),
                new NCallback<List<HisBalanceInfoEntity>>(this, new TypeReference<List<HisBalanceInfoEntity>>() {
                }) {
                    @Override
                    public void onSuccess(int arg0, List<Header> arg1, List<HisBalanceInfoEntity> arg2) {
                        // The rows are cleared before new data is added, so a null response body
                        // leaves an empty list and the empty view.
                        balanceInfoEntityList.clear();
                        if (arg2 != null) {
                            balanceInfoEntityList.addAll(arg2);
                            // The adapter's person and hospital change only together with new
                            // data; a null body keeps whatever it held before.
                            listAdapter.setCurrentPerson(currentPerson);
                            listAdapter.setCurrentHospital(hisHospitalEntity);
                        }
                        // 关闭刷新动画
                        clinicListView.onRefreshComplete();
                        listAdapter.notifyDataSetChanged();
                        // The empty view is attached only once the list is empty; after that the
                        // ListView itself shows or hides it as the adapter count changes.
                        if (balanceInfoEntityList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }
                        // 关闭loading
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int responseCode, String msg,
                            Throwable e) {
                        if (responseCode > -10 && responseCode < 10) {
                            if (StrUtil.isNotEmpty(msg)) {
                                Toast.makeText(ClinicPaymentListActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                        LogUtil.e(ClinicPaymentListActivity.class.getSimpleName(), msg);

                        // A failed load clears the rows and the adapter's person and hospital, so
                        // no earlier records stay visible.
                        balanceInfoEntityList.clear();
                        listAdapter.setCurrentPerson(null);
                        listAdapter.setCurrentHospital(null);
                        // 关闭刷新动画
                        clinicListView.onRefreshComplete();
                        listAdapter.notifyDataSetChanged();
                        if (balanceInfoEntityList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }
                        // 关闭loading
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * Handles four request codes: person selection, person addition, hospital selection, and 333,
     * the code the local authentication screen is started with from the popup. The three person
     * cases share one pattern: store the person, show the popup if unauthenticated, otherwise
     * resolve a hospital or load records after 100 ms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        PersonInfoEntity personEntity;
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // Selection returns the person under the key PersonInfoEntity, while addition
                    // and 333 use personInfoEntity; the keys differ only in case and must match
                    // what the sending screens put.
                    personEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personEntity.getName());
                    }
                    currentAid = personEntity.getId();
                    currentPerson = personEntity;
                    // 未认证
                    if (!personEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personEntity.getName()), personEntity);
                        return;
                    }

                    // The follow-up request runs 100 ms later on the main thread instead of inside
                    // this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hisHospitalEntity == null) {
                                // 获取最近就诊医院
                                getRecentHospitalList();
                            } else {
                                getPayCostList();
                            }
                        }
                    }, 100);
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    personEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personEntity.getName());
                    }
                    currentAid = personEntity.getId();
                    currentPerson = personEntity;
                    // 未认证
                    if (!personEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personEntity.getName()), personEntity);
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hisHospitalEntity == null) {
                                // 获取最近就诊医院
                                getRecentHospitalList();
                            } else {
                                getPayCostList();
                            }
                        }
                    }, 100);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    this.finish();
                }
                break;
            case REQUEST_CODE_HOSPITAL_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing result extra assigns null, clearing any earlier hospital while the
                    // label keeps the old name.
                    hisHospitalEntity = (HisHospitalEntity) data.getSerializableExtra("result");
                    if (hisHospitalEntity != null) {
                        textViewHospital.setText(hisHospitalEntity.getName());
                        // Records reload only when a full person object is known; with only an id
                        // the new hospital is just shown.
                        if (currentPerson != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPayCostList();
                                }
                            }, 100);

                        }

                    }
                }
                break;
            // 333 is the result of LocalEcardEntryActivity, started by the popup's local flow;
            // cancelling it also finishes this page.
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    personEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personEntity.getName());
                    }
                    currentAid = personEntity.getId();
                    currentPerson = personEntity;
                    // 未认证
                    if (!personEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                personEntity.getName()), personEntity);
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hisHospitalEntity == null) {
                                // 获取最近就诊医院
                                getRecentHospitalList();
                            } else {
                                getPayCostList();
                            }
                        }
                    }, 100);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    this.finish();
                }
                break;
        }

        // Reached after every case except the unauthenticated branches, whose return leaves the
        // method before this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示需要实名认证的弹出框
     *
     * @param txt 提示内容
     * @param pis 就诊人
     */
    private void showNeedAuthAlert(final String txt, final PersonInfoEntity pis) {
        // The popup is built once and reused; size, transparent background, animation and
        // listeners are set only on the first call.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Width is four fifths of the visible frame's right edge, for example 1080 px gives
            // 864 px; the height wraps the content.
            popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            // Touches outside the popup are consumed, and outside touch is disabled, so tapping
            // outside does not dismiss it.
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // Dismissal restores full window opacity through the same lp object that was dimmed
            // when the popup was shown.
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }

        // A call while the popup is already showing does nothing, so its text and person stay
        // those of the earlier call.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            // 每次显示时更新提示内容和就诊人
            TextView tv = (TextView) popView.findViewById(R.id.textViewNote);
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv.setText(txt);
            // 确定按钮
            View btnOk = popView.findViewById(R.id.buttonOkay);
            // The click handler is replaced on each display so it captures the current pis, not a
            // person from an earlier call.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭弹出框
                    popupWindowNeedAuth.dismiss();

                    // 认证界面
                    ECardAgent eCardAgent = new ECardAgent(ClinicPaymentListActivity.this, pis) {
                        // The local flow starts the authentication screen with request code 333,
                        // handled in onActivityResult or onAgentEvent.
                        @Override
                        protected void onLocalFlow() {
                            Intent it = new Intent();
                            it.setClass(ClinicPaymentListActivity.this, LocalEcardEntryActivity.class);
                            it.putExtra("personInfo", pis);
                            ClinicPaymentListActivity.this.startActivityForResult(it, 333);
                        }

                        // A successful application stores the returned person and repeats the
                        // hospital-or-records step after 100 ms; the name label is not changed
                        // here.
                        @Override
                        protected void onApplySuccess(PersonInfoEntity entity) {
                            currentAid = entity.getId();
                            currentPerson = entity;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (hisHospitalEntity == null) {
                                        // 获取最近就诊医院
                                        getRecentHospitalList();
                                    } else {
                                        getPayCostList();
                                    }
                                }
                            }, 100);
                        }

                        // Application errors are ignored here; the popup is already closed and the
                        // page stays as it was.
                        @Override
                        protected void onApplyError(int statusCode, List<Header> headers, int responseCode, String msg,
                                Throwable throwable) {
                        }
                    };
                    // The check starts only after the popup has been dismissed in this handler.
                    eCardAgent.startCheck();
                }
            });

            // The window is dimmed to 30 % opacity while the popup shows centred over layoutMain.
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 测得屏幕可见区域宽度
     */
    private int caculateScreenWidth() {
        // Returns the right edge of the decor view's visible display frame, which equals the
        // visible width when that frame starts at x = 0.
        Rect rect = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    /**
     * Takes results delivered on the Otto bus, which this activity registers with only below API
     * 21, and applies the same handling per request code as onActivityResult, including the 333
     * case and finishing when an addition or authentication is cancelled. The request code, result
     * code and data intent come from the event instead of from method arguments.
     */
    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();
        PersonInfoEntity mPersonEntity;
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // Same key convention as onActivityResult: PersonInfoEntity for selection,
                    // personInfoEntity for addition and 333.
                    mPersonEntity = (PersonInfoEntity) data
                            .getSerializableExtra("PersonInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(mPersonEntity.getName());
                    }
                    currentAid = mPersonEntity.getId();
                    currentPerson = mPersonEntity;
                    // 未认证
                    if (!mPersonEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        mPersonEntity.getName()), mPersonEntity);
                        return;
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hisHospitalEntity == null) {
                                // 获取最近就诊医院
                                getRecentHospitalList();
                            } else {
                                getPayCostList();
                            }
                        }
                    }, 100);
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    mPersonEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(mPersonEntity.getName());
                    }
                    currentAid = mPersonEntity.getId();
                    currentPerson = mPersonEntity;
                    // 未认证
                    if (!mPersonEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                mPersonEntity.getName()), mPersonEntity);
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hisHospitalEntity == null) {
                                // 获取最近就诊医院
                                getRecentHospitalList();
                            } else {
                                getPayCostList();
                            }
                        }
                    }, 100);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    this.finish();
                }
                break;
            case REQUEST_CODE_HOSPITAL_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // As in onActivityResult, a missing result extra sets the hospital to null
                    // while the label keeps the old name.
                    hisHospitalEntity = (HisHospitalEntity) data.getSerializableExtra("result");
                    if (hisHospitalEntity != null) {
                        textViewHospital.setText(hisHospitalEntity.getName());
                        if (currentPerson != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPayCostList();
                                }
                            }, 100);

                        }
                    }
                }
                break;
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    mPersonEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(mPersonEntity.getName());
                    }
                    currentAid = mPersonEntity.getId();
                    currentPerson = mPersonEntity;
                    // 未认证
                    if (!mPersonEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        mPersonEntity.getName()), mPersonEntity);
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hisHospitalEntity == null) {
                                // 获取最近就诊医院
                                getRecentHospitalList();
                            } else {
                                getPayCostList();
                            }
                        }
                    }, 100);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    this.finish();
                }
                break;
        }

    }
    
    @Override
    protected void onDestroy() {
        // Unregisters only on the API levels where onCreate registered, so register and unregister
        // stay paired.
        if (Build.VERSION.SDK_INT < 21) {
            // 注销Event
            BusProvider.getInstance().unregister(this);
        }

        super.onDestroy();
    }
    
    /**
     * PaymentClinicOperation
     */
    public interface PaymentClinicOperation {
        @POST("/balanceinfo/v1.0/get/{id}.do")
        void getInfo(@Path(value = "id") String paymentId,
                     NCallback<HisBalanceInfoEntity> callback);

        /**
         * Called by getPayCostList with the person id and the hospital id in string form; the
         * callback receives the whole list of balance entries.
         */
        @POST("/balanceinfo/v1.1/list/{personid}/{hosid}.do")
        void list(@Path(value = "personid") String personId, @Path(value = "hosid") String hosId,
                  NCallback<List<HisBalanceInfoEntity>> callback);

        /**
         * Posts to the add endpoint with the balance entity serialized into the request body by
         * the adapter's converter; its callback receives a single HisBalanceInfoEntity.
         */
        @POST("/balanceinfo/v1.2/add/{personid}/{hosid}.do")
        void pay(@Path(value = "personid") String personId, @Path(value = "hosid") String hosId,
                 @Body HisBalanceInfoEntity hisBalanceInfoEntity,
                 NCallback<HisBalanceInfoEntity> callback);
    }
}

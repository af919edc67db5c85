/*
 * Shows a pull-to-refresh list of check reports for one insured person at one hospital. onCreate
 * builds the views, reads an optional person id and hospital from the intent, and then asks
 * DefaultInsuranceAgent for the default person. A verified person fills currentAid and
 * currentPerson and leads to getReportList, through getRecentHospitalList (and its getHospitalList
 * fallback) when no hospital is chosen yet. An unverified person opens a dimming popup that starts
 * the e-card check, and a missing person opens the add-person screen. Results from the person
 * picker, the add screen, the hospital picker and the local e-card flow are handled in
 * onActivityResult, and with the same request-code cases in onAgentEvent from the event bus. The
 * bus registration exists only below API 21.
 */
package com.neusoft.gopayyt.report;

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
import com.neusoft.gopayyt.report.adapter.ReportListAdapter;
import com.neusoft.gopayyt.report.data.CheckListResponse;
import com.neusoft.gopayyt.report.net.ReportNetOperate;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class ReportListActivity extends SiActivity {

    public final static String INTENT_KEY_ENTITY = "ReportEntity";
    public final static String INTENT_KEY_PERSON = "CurrentAid";
    public final static String INTENT_KEY_HOSPITAL = "HospitalId";
    public final static String INTENT_KEY_HOSPITAL_NAME = "HospitalName";
    public final static String INTENT_KEY_DETAIL_LIST = "ReportDetailList";
    public final static String INTENT_KEY_DETAIL_EXT = "ReportDetailExt";

    /**
     * Request codes switched on in both onActivityResult and onAgentEvent. The local e-card flow
     * uses the literal 333 in their place.
     */
    public final static int REQUEST_CODE_INSURANCE_SELECT = 1;
    public final static int REQUEST_CODE_INSURANCE_ADD = 2;
    public final static int REQUEST_CODE_HOSPITAL_SELECT = 3;


    private PullToRefreshListView reportListView;
    private ListView realListView;
    private RelativeLayout emptyView;
    private TextView textViewName;
    private TextView textViewHospital;
    private RelativeLayout layoutCard;
    private RelativeLayout layoutHospital;
    /**
     * Handed to the adapter at construction and afterwards only cleared and refilled in place,
     * never reassigned, so notifyDataSetChanged reflects the new rows.
     */
    private List<CheckListResponse> reportList;

    private ReportListAdapter reportListAdapter;

    /**
     * Id of the person whose reports are shown. Null or empty sends refresh and the hospital tap
     * back to the default-person lookup instead of loading reports.
     */
    private String currentAid = null;
    /**
     * The hospital whose reports are listed. It comes from the intent, the first recent hospital,
     * the first hospital of the city list, or the hospital picker.
     */
    private HisHospitalEntity hisHospitalEntity;
    /**
     * Set together with currentAid only for a person whose isAuth() is true. An id taken from the
     * intent leaves this null, and the hospital callbacks then skip getReportList.
     */
    private PersonInfoEntity currentPerson;

    private DrugLoadingDialog loadingDialog;
    private DefaultInsuranceAgent defaultInsuranceAgent;

    private LinearLayout layoutMain;
    private PopupWindow popupWindowNeedAuth;
    /**
     * Window attributes captured each time the popup is shown. They are dimmed to 0.3 alpha and
     * restored to 1 in the popup's dismiss listener.
     */
    private WindowManager.LayoutParams lp;
    private RelativeLayout popView;
    /**
     * Person shown in the most recent popup. The popup's OK button reads it at click time, so a
     * reused popup acts on the latest person.
     */
    private PersonInfoEntity needAuthPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        // The bus subscription for onAgentEvent is made only below API 21, matching the unregister
        // in onDestroy.
        if (Build.VERSION.SDK_INT < 21) BusProvider.getInstance().register(this);
        // Order matters: initData uses the views and loading dialog created in initView, and
        // initEvent's listeners call the agent that initData builds.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        reportListView = (PullToRefreshListView) findViewById(R.id.reportListView);
        // Inner ListView of the pull-to-refresh wrapper. The empty view is attached to it, not to
        // the wrapper.
        realListView = reportListView.getRefreshableView();
        // Pull only from the top; the list is fetched whole, with no paging.
        reportListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        reportListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewHospital = (TextView) findViewById(R.id.textViewHospital);
        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        layoutHospital = (RelativeLayout) findViewById(R.id.layoutHospital);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        // One loading dialog shared by every request. Each call shows it only if hidden and hides
        // it only if shown, so chained calls reuse the same dialog.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(ReportListActivity.this);
        // Inflated once with no parent and reused as the content of the auth popup on every
        // showing.
        popView = (RelativeLayout) ((LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {

        // Must run before the hospital label is set below and before the default-person lookup,
        // because both read the fields it fills.
        getIntentData();

        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.main_menu_checkrpt));

        reportList = new ArrayList<>();
        reportListAdapter = new ReportListAdapter(ReportListActivity.this, reportList);
        reportListView.setAdapter(reportListAdapter);

        // Callbacks decide the next step from the default person: load data, ask for verification,
        // or open the add-person screen.
        defaultInsuranceAgent = new DefaultInsuranceAgent(ReportListActivity.this) { //获取默认人员信息
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                if (entity != null) {
                    if (textViewName != null) {
                        textViewName.setText(entity.getName());
                    }

                    // An unverified person stops the refresh spinner and leaves currentAid and
                    // currentPerson unchanged. The popup is posted on a new Handler with a 200 ms
                    // delay, so it appears after this callback returns.
                    if (!entity.isAuth()) {
                        reportListView.onRefreshComplete();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
                            }
                        }, 200);
                    } else {
                        currentAid = entity.getId();
                        currentPerson = entity;

                        // With no hospital yet, the recent-hospital lookup picks one and then
                        // calls getReportList itself, because currentPerson is already set here.
                        if (hisHospitalEntity == null)
                            getRecentHospitalList();
                        else
                            getReportList();

                    }
                } else {
                    // No default person exists: the name label and state are cleared and the add
                    // screen opens. A canceled result from it finishes this activity.
                    if (textViewName != null) {
                        textViewName.setText("");
                    }
                    currentAid = null;
                    currentPerson = null;
                    Intent addIntent = new Intent();
                    addIntent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    addIntent.setClass(ReportListActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(addIntent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(final int statusCode, final List<Header> headers, final int errorCode, final String message, final Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                reportListView.onRefreshComplete();
            }
        };

        // A hospital passed in the intent is shown at once, before any request finishes.
        if (hisHospitalEntity != null) {
            textViewHospital.setText(hisHospitalEntity.getName());
        }

        // Shown before getData so the wait for the default person is visible. Both agent callbacks
        // hide it.
        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);
        // This always runs, even if the intent supplied "PersonInfoId". Its callback overwrites
        // currentAid with a verified default person's id, or with null when none exists.
        defaultInsuranceAgent.getData();

    }

    @Override
    protected void initEvent() {

        // Same decision tree as the agent's success path. For example, with currentAid from the
        // intent and currentPerson null, a pull with no hospital runs getRecentHospitalList, which
        // picks a hospital but skips getReportList.
        reportListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

                if (StrUtil.isEmpty(currentAid)) {
                    defaultInsuranceAgent.getData();  //获取默认被认证人信息
                } else {
                    if (hisHospitalEntity == null)
                        getRecentHospitalList(); //首次进入获取最近就诊的医院信息
                    else
                        getReportList();  //直接获取报告列表
                }

            }
        });

        // Opens the person manager in select mode. Below API 21 it uses startActivity with the
        // request code in an extra; results at that level are handled in onAgentEvent, which has
        // the same cases.
        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReportListActivity.this, InsuranceManagementActivity.class);
                intent.putExtra("isSelectMode", true);
                if (Build.VERSION.SDK_INT < 21) {
                    intent.putExtra("REQUEST_CODE", REQUEST_CODE_INSURANCE_SELECT);
                    startActivity(intent);
                } else
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
            }
        });

        layoutHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a person id the tap reloads the default person instead of opening the
                // picker. Otherwise the person id, the current hospital id as a string when one
                // exists, and the report order type go to the picker.
                if (StrUtil.isEmpty(currentAid)) {
                    defaultInsuranceAgent.getData();  //获取默认被认证人信息
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("currentAid", currentAid);
                    if (hisHospitalEntity != null) {
                        intent.putExtra("currentHosId", hisHospitalEntity.getId().toString());
                    }
                    intent.putExtra("openType", HosOrderType.report.toString());
                    intent.setClass(ReportListActivity.this, HospitalRecentListActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_HOSPITAL_SELECT);
                }
            }
        });
    }

    /**
     * get Intent data
     */
    private void getIntentData() {
        // With no intent, both fields keep their defaults. Missing extras set currentAid and
        // hisHospitalEntity to null.
        Intent getIntent = getIntent();
        if (getIntent == null) return;
        currentAid = getIntent.getStringExtra("PersonInfoId");
        hisHospitalEntity = (HisHospitalEntity)getIntent.getSerializableExtra("hospitalEntity");
    }

    /**
     * show a dialog to tips
     */
    private void showAlertDialog() {
        // Non-cancelable notice whose only button dismisses it, shows the loading dialog and
        // reruns the default-person lookup.
        new MaterialDialog.Builder(ReportListActivity.this)
                .title(R.string.prompt_alert)
                .content(R.string.report_list_alert)
                .positiveText(R.string.alert_iknow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (loadingDialog != null && !loadingDialog.isShow())
                            loadingDialog.showLoading(null);
                        defaultInsuranceAgent.getData();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * get last used hospital
     */
    private void getRecentHospitalList() {

        // The recent-hospital request is made with a cookie store built on this context;
        // getReportList does the same.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);

        HospitalListActivity.FetchHospitalUnify drugOperate = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                HospitalListActivity.FetchHospitalUnify.class)
                .setCookie(cookieStore)
                .create();

        // When the adapter yields no service, nothing is requested and the loading dialog is not
        // shown.
        if (drugOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        // Asks for hospitals of the report order type for currentAid. Only the first entry of the
        // answer is used.
        drugOperate.getRecentHospitalList(HosOrderType.report.toString(), currentAid,
                new NCallback<List<HisHospitalEntity>>(this, new TypeReference<List<HisHospitalEntity>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> responseEntity) {
                        if (loadingDialog != null && loadingDialog.isShow())
                            loadingDialog.hideLoading();
                        // A null or empty answer falls back to the city hospital list. For
                        // example, [] leads to getHospitalList, while [A, B] selects A.
                        if (responseEntity != null) {
                            if(responseEntity.size() > 0) {
                                hisHospitalEntity = responseEntity.get(0);
                                textViewHospital.setText(hisHospitalEntity.getName());
                                if (currentPerson != null)
                                    getReportList();
                            } else {
                                getHospitalList();
                            }

                        } else {
                            getHospitalList();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                        if (loadingDialog != null && loadingDialog.isShow())
                            loadingDialog.hideLoading();
                        // A toast appears only for error codes strictly between -10 and 10 with a
                        // non-empty message. For example, 5 shows it, but 10 or -10 only logs.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message))
                            Toast.makeText(ReportListActivity.this, message, Toast.LENGTH_LONG).show();
                        LogUtil.e(ReportListActivity.class.getSimpleName(), message);
                        // After a failure, an already chosen hospital is kept and reports load if
                        // a verified person exists. Otherwise the city list is tried.
                        if (hisHospitalEntity != null) {
                            if (currentPerson != null)
                                getReportList();
                        } else {
                            getHospitalList();
                        }
                    }
                });

    }

    /**
     * if not get last used hospital, then get the hospital list,and get the first
     * one for show
     */
    private void getHospitalList() {

        HospitalListActivity.FetchHospitalUnify hospitalOperate = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                HospitalListActivity.FetchHospitalUnify.class)
                .create();

        if (hospitalOperate == null) return;

        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);

        // The city id string from CityUtils is parsed with Long.parseLong, so it must be numeric.
        // Page 1 with an empty filter is requested for the report order type.
        hospitalOperate.getHospitalList(Long.parseLong(CityUtils.getCityId(ReportListActivity.this)), HosOrderType.report,
                new HosFilterData(), 1,
                new NCallback<PaginationEntity<HisHospitalEntity>>(ReportListActivity.this,
                        new TypeReference<PaginationEntity<HisHospitalEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisHospitalEntity> responseEntity) {
                        if (loadingDialog != null && loadingDialog.isShow())
                            loadingDialog.hideLoading();
                        if (responseEntity != null) {

                            // Only the first hospital of the page is taken. An empty page leaves
                            // the hospital and its label unchanged and requests no reports.
                            if (responseEntity.getList().size() > 0) {
                                hisHospitalEntity = responseEntity.getList().get(0);
                                textViewHospital.setText(hisHospitalEntity.getName());
                                if (currentPerson != null)
                                    getReportList();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                        if (loadingDialog != null && loadingDialog.isShow())
                            loadingDialog.hideLoading();
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message))
                            Toast.makeText(ReportListActivity.this, message, Toast.LENGTH_LONG).show();
                        LogUtil.e(ReportListActivity.class, message);
                        // Reports load after a failure only when both a hospital and a verified
                        // person are already present.
                        if (hisHospitalEntity != null && currentPerson != null)
                            getReportList();
                    }
                });
    }

    /**
     * get the report list for show
     */
    private void getReportList() {

        // Precondition: both a hospital and a person id must exist. Only null is checked here;
        // callers screen empty ids with StrUtil.isEmpty.
        if (hisHospitalEntity == null || currentAid == null) return;

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);

        ReportNetOperate reportNetOperate = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                ReportNetOperate.class)
                .setCookie(cookieStore)
                .create();

        // Without a service the spinner is stopped so the pull gesture ends, and no dialog is
        // shown.
        if (reportNetOperate == null) {
            reportListView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);
        // Sends the hospital id as a string and the person id. The last two values are the literal
        // text "null", not Java null.
        reportNetOperate.getList(hisHospitalEntity.getId().toString(), currentAid, "null", "null",
                new NCallback<List<CheckListResponse>>(ReportListActivity.this, new TypeReference<List<CheckListResponse>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<CheckListResponse> responseEntity) {
                        // Cleared before adding, so a null response leaves an empty list and
                        // brings up the empty view below.
                        reportList.clear();
                        if (responseEntity != null) {
                            reportList.addAll(responseEntity);
                            // The adapter gets the person and hospital only with a non-null
                            // response. On failure it gets null for both.
                            reportListAdapter.setCurrentPerson(currentPerson);
                            reportListAdapter.setCurrentHospital(hisHospitalEntity);
                        }
                        reportListView.onRefreshComplete();

                        reportListAdapter.notifyDataSetChanged();

                        // Attached only when empty. Once set, ListView shows the empty view
                        // whenever the adapter has no rows.
                        if (reportList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }

                        if (loadingDialog != null && loadingDialog.isShow())
                            loadingDialog.hideLoading();

                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message))
                            Toast.makeText(ReportListActivity.this, message, Toast.LENGTH_LONG).show();
                        LogUtil.e(ReportListActivity.class.getSimpleName(), message);
                        // A failure wipes the list and the adapter's person and hospital, so the
                        // screen falls back to the empty view.
                        reportList.clear();
                        reportListAdapter.setCurrentPerson(null);
                        reportListAdapter.setCurrentHospital(null);
                        reportListView.onRefreshComplete();
                        reportListAdapter.notifyDataSetChanged();

                        if (reportList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }

                        if (loadingDialog != null && loadingDialog.isShow())
                            loadingDialog.hideLoading();

                    }
                });

    }


    /**
     * Each branch with RESULT_OK reads a Serializable extra from data without a null check. An
     * unverified person returns early, which skips the super call at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == RESULT_OK) {
                    // The extra key here is "PersonInfoEntity" with a capital P, while the add and
                    // 333 branches read "personInfoEntity".
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personInfoEntity.getName());
                    }
                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()
                                ),
                                personInfoEntity
                        );
                        return;
                    } else {
                        currentAid = personInfoEntity.getId();
                        currentPerson = personInfoEntity;

                        // The load is posted with a 100 ms delay rather than called directly
                        // inside onActivityResult.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (hisHospitalEntity == null)
                                    getRecentHospitalList();
                                else
                                    getReportList();
                            }
                        }, 100);

                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personInfoEntity.getName());
                    }

                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()
                                ),
                                personInfoEntity
                        );
                        return;
                    } else {


                        currentAid = personInfoEntity.getId();
                        currentPerson = personInfoEntity;

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (hisHospitalEntity == null)
                                    getRecentHospitalList();
                                else
                                    getReportList();
                            }
                        }, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {

                    // Canceling the add screen closes this activity, since no person exists to
                    // show reports for.
                    ReportListActivity.this.finish();
                }
                break;
            case REQUEST_CODE_HOSPITAL_SELECT:
                if (resultCode == RESULT_OK) {
                    // The hospital picker returns its choice under "result". A missing extra sets
                    // hisHospitalEntity to null and leaves the old label, so the next refresh
                    // reruns the recent-hospital lookup.
                    hisHospitalEntity = (HisHospitalEntity) data.getSerializableExtra("result");
                    if (hisHospitalEntity != null) {
                        textViewHospital.setText(hisHospitalEntity.getName());
                        // Reports reload after 150 ms only when a verified person is known.
                        // Otherwise the hospital is kept until a person is chosen.
                        if (currentPerson != null) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    getReportList();
                                }
                            }, 150);
                        }
                    }
                }
                break;
            // 333 is the request code used by onLocalFlow in the auth popup's ECardAgent. It is
            // handled like the add result, including finishing on cancel.
            case 333:
                if (resultCode == RESULT_OK) {

                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personInfoEntity.getName());
                    }

                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()
                                ),
                                personInfoEntity
                        );
                        return;
                    } else {

                        currentAid = personInfoEntity.getId();
                        currentPerson = personInfoEntity;

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (hisHospitalEntity == null)
                                    getRecentHospitalList();
                                else
                                    getReportList();
                            }
                        }, 100);

                    }
                } else if (resultCode == RESULT_CANCELED) {

                    ReportListActivity.this.finish();
                }
                break;
        }
        // Reached by every branch except the early returns for unverified persons.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void showNeedAuthAlert(String content, PersonInfoEntity personInfoEntity) {

        // The popup and its listeners are built only once. Later calls reuse the same window,
        // update its text and person, and show it again.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Width is four fifths of caculateScreenWidth(). For example, a visible frame ending
            // at 1080 gives 1080 * 4 / 5 = 864 pixels.
            popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // The transparent drawable, setOutsideTouchable(false) and the interceptor below,
            // which consumes ACTION_OUTSIDE, together keep touches outside the popup from
            // dismissing it.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // Restores full window opacity using lp, which is captured right before every show, so
            // it is set by the time a dismiss happens.
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

            TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
            // Lets a long auth message scroll inside the note view.
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());

            popView.findViewById(R.id.buttonOkay).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing first restores the window alpha before the e-card check
                            // starts for the person stored in needAuthPerson.
                            popupWindowNeedAuth.dismiss();

                            ECardAgent eCardAgent = new ECardAgent(ReportListActivity.this, needAuthPerson) {
                                @Override
                                protected void onLocalFlow() {
                                    // The local flow opens the e-card entry screen with the person
                                    // and request code 333, handled in onActivityResult and
                                    // onAgentEvent.
                                    Intent intent = new Intent();
                                    intent.setClass(ReportListActivity.this, LocalEcardEntryActivity.class);
                                    intent.putExtra("personInfo", needAuthPerson);
                                    startActivityForResult(intent, 333);
                                }

                                @Override
                                protected void onApplySuccess(PersonInfoEntity personInfoEntity) {
                                    // After a successful application the person becomes current
                                    // and loading continues after 100 ms, as for a verified pick.
                                    currentAid = personInfoEntity.getId();
                                    currentPerson = personInfoEntity;
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (hisHospitalEntity == null)
                                                getRecentHospitalList();
                                            else
                                                getReportList();
                                        }
                                    }, 100);
                                }

                                @Override
                                protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {

                                }
                            };

                            eCardAgent.startCheck();

                        }
                    });


        }

        // Person and text are updated on every call, even when the popup is already open, so a
        // later call replaces what the OK button acts on.
        needAuthPerson = personInfoEntity;
        ((TextView) popView.findViewById(R.id.textViewNote)).setText(content);
        // Shown only when not already visible. The window is dimmed to 0.3 alpha, and the dismiss
        // listener undoes this.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns the right edge of the window's visible display frame in pixels, used as the screen
     * width. For example, a frame from 0 to 1080 returns 1080.
     */
    private int caculateScreenWidth() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        return rectangle.right;
    }

    /**
     * Takes the request code, result code and Intent from the bus event and repeats the
     * onActivityResult cases. Unverified persons break out instead of returning, and no super call
     * follows.
     */
    @Subscribe
    public void onAgentEvent(AgentEvent agentEvent) {

        int code = agentEvent.getRequestCode();
        int resultCode = agentEvent.getResultCode();
        Intent data = agentEvent.getData();

        switch (code) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == RESULT_OK) {
                    // As in onActivityResult, the select case reads "PersonInfoEntity" while the
                    // other person cases read "personInfoEntity". data is used without a null
                    // check.
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personInfoEntity.getName());
                    }
                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()
                                ),
                                personInfoEntity
                        );
                    } else {
                        currentAid = personInfoEntity.getId();
                        currentPerson = personInfoEntity;

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (hisHospitalEntity == null)
                                    getRecentHospitalList();
                                else
                                    getReportList();
                            }
                        }, 100);

                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personInfoEntity.getName());
                    }
                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()
                                ),
                                personInfoEntity
                        );
                    } else {

                        currentAid = personInfoEntity.getId();
                        currentPerson = personInfoEntity;

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (hisHospitalEntity == null)
                                    getRecentHospitalList();
                                else
                                    getReportList();
                            }
                        }, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {

                    // Canceling the add screen closes this activity, as it does in
                    // onActivityResult.
                    ReportListActivity.this.finish();
                }
                break;
            case REQUEST_CODE_HOSPITAL_SELECT:
                if (resultCode == RESULT_OK) {
                    // A missing "result" extra sets hisHospitalEntity to null, so the next refresh
                    // reruns the recent-hospital lookup.
                    hisHospitalEntity = (HisHospitalEntity) data.getSerializableExtra("result");
                    if (hisHospitalEntity != null) {
                        textViewHospital.setText(hisHospitalEntity.getName());
                        if (currentPerson != null) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    getReportList();
                                }
                            }, 150);
                        }
                    }
                }
                break;
            // Request code from the popup's local e-card flow, handled like the add case,
            // including finishing on cancel.
            case 333:
                if (resultCode == RESULT_OK) {

                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(personInfoEntity.getName());
                    }

                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(
                                        getString(R.string.insurance_addmod_auth_req),
                                        personInfoEntity.getName()
                                ),
                                personInfoEntity
                        );
                    } else {

                        currentAid = personInfoEntity.getId();
                        currentPerson = personInfoEntity;

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (hisHospitalEntity == null)
                                    getRecentHospitalList();
                                else
                                    getReportList();
                            }
                        }, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {

                    ReportListActivity.this.finish();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same API check used for registering in onCreate.
        if (Build.VERSION.SDK_INT < 21) BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}

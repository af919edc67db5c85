/*
 * Shows a pull-to-refresh list of number-taking records for one person at one hospital, and
 * gathers both of these before it asks for the list. After the user acknowledges a notice that
 * cannot be cancelled, DefaultInsuranceAgent supplies the default person. A verified person then
 * leads to a hospital, taken from the intent, the recent-hospital list or the first hospital of
 * the city list, and finally to getOfferList. currentAid, currentPerson and hisHospitalEntity are
 * shared state that the refresh handler, both selector bars, processActivityResult and the e-card
 * callbacks read and replace. An unverified person stops the chain at a popup that starts the
 * e-card check, and a successful check resumes the same chain.
 */
package com.neusoft.gopayyt.getoffer;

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
import com.neusoft.gopayyt.getoffer.adapter.GetOfferListAdapter;
import com.neusoft.gopayyt.getoffer.data.GetOfferNoListRequest;
import com.neusoft.gopayyt.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopayyt.getoffer.net.GetOfferNetOperate;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.hospital.HospitalRecentListActivity;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 取号列表页面
 */
public class GetOfferListActivity extends SiActivity {
    /**
     * Pull-to-refresh wrapper around the real ListView. The inner view is kept in realListView,
     * which is where the empty view gets attached.
     */
    private PullToRefreshListView offerListView;
    /** 取号单列表 */
    private List<NanNingHosRegDto> offerList;
    /** 取号单列表adapter */
    private GetOfferListAdapter listAdapter;
    /** 选择就诊医院请求码 */
    public static final int REQUEST_CODE_HOSPITAL_SELECT = 3;
    /** 选择就诊人bar */
    private RelativeLayout layoutCard;
    /** 选择就诊医院bar */
    private RelativeLayout layoutHospital;
    /** 当前就诊人id */
    private String currentAid = null;
    /** 当前就诊人 */
    private PersonInfoEntity currentPerson;
    /** ListView */
    private ListView realListView;
    /** 空白view */
    private RelativeLayout emptyView;
    /** 加载dialog */
    private DrugLoadingDialog loadingDialog;
    /** 就诊医院文本框 */
    private TextView textViewHospital;
    /** 选中医院 */
    private HisHospitalEntity hisHospitalEntity;
    /** 选择就诊人姓名文本框 */
    private TextView textViewName;
    /** 主视图 */
    private LinearLayout layoutMain;
    /** 请求码：就诊人列表选择 */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    /** 请求码：增加用户信息 */
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;
    /** 请求码：本地电子医保卡流程 */
    private static final int REQUEST_CODE_LOCAL_FLOW = 333;
    /** 默认就诊人获取 */
    private DefaultInsuranceAgent defaultInsuranceAgent;

    /**
     * The order of calls matters. initView finds the views that initData fills, and initData
     * creates defaultInsuranceAgent, which the listeners registered in initEvent call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getoffer_list);
        // The bus is registered only below API 21, matching the unregister in onDestroy. On those
        // versions the person selector is started without a result request, and onAgentEvent
        // passes any AgentEvent to processActivityResult.
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().register(this);
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        offerListView = (PullToRefreshListView) findViewById(R.id.offerListView);
        realListView = offerListView.getRefreshableView();
        // Only a pull from the top starts a refresh. The list can still scroll while the refresh
        // indicator is showing.
        offerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        offerListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewHospital = (TextView) findViewById(R.id.textViewHospital);
        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        layoutHospital = (RelativeLayout) findViewById(R.id.layoutHospital);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        // One loading dialog is shared by every request. Each caller shows it only if it is hidden
        // and hides it only if it is showing, so overlapping requests reuse the same dialog.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. It becomes the content of the authorization popup, which
        // showNeedAuthAlert builds the first time it is needed.
        popView = (RelativeLayout) inflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        // Runs first so that a hospital passed in the intent is already set when its name is
        // written to the label further down.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetOfferListActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.activity_getoffer_title));

        // offerList is handed to the adapter here. getOfferList later clears and refills this same
        // list object and then calls notifyDataSetChanged.
        offerList = new ArrayList<NanNingHosRegDto>();
        listAdapter = new GetOfferListAdapter(this, offerList);
        offerListView.setAdapter(listAdapter);
        // The agent's callbacks continue the loading chain whenever the default person arrives.
        // This can happen after the first notice, after a pull to refresh, or after a tap on the
        // hospital bar while no person is known.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (entity != null) {
                    if (textViewName != null) {
                        textViewName.setText(entity.getName());
                    }
                    currentAid = entity.getId();
                    currentPerson = entity;
                    // An unverified person gets the auth popup, posted 200 ms later through a
                    // Handler on the calling thread's looper. A verified person continues to a
                    // hospital lookup, unless a hospital is already chosen, in which case the list
                    // is loaded at once.
                    if (!entity.isAuth()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        entity.getName()), entity);
                            }
                        }, 200);
                    } else {
                        if (hisHospitalEntity == null) {
                            getRecentHospitalList();
                        } else {
                            getOfferList();
                        }
                    }
                } else {
                    // No default person was returned, so the state is cleared and the add-person
                    // form is opened. Its result comes back as REQUEST_CODE_INSURANCE_ADD, and
                    // cancelling that form finishes this screen.
                    if (textViewName != null) {
                        textViewName.setText("");
                    }
                    currentAid = null;
                    currentPerson = null;
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(GetOfferListActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawResponse,
                                          Throwable throwable) {
                // A failed fetch only hides the dialog. The current person and hospital stay as
                // they were, and no message is shown.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };

        if (hisHospitalEntity != null) {
            textViewHospital.setText(hisHospitalEntity.getName());
        }

        // The notice cannot be cancelled, so the first default-person fetch starts only when the
        // user presses its positive button.
        showAlertDialog();
    }

    @Override
    protected void initEvent() {
        // 下拉刷新
        offerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (StrUtil.isEmpty(currentAid)) {
                    if (loadingDialog != null && !loadingDialog.isShow()) {
                        loadingDialog.showLoading(null);
                    }
                    defaultInsuranceAgent.getData();
                } else {
                    if (hisHospitalEntity == null) {
                        if (currentPerson != null && !currentPerson.isAuth()) {
                            // No request is sent on this path, so the refresh indicator has to be
                            // stopped here or it would keep spinning.
                            offerListView.onRefreshComplete();
                            showNeedAuthAlert(
                                    MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                            currentPerson.getName()), currentPerson);
                        } else {
                            getRecentHospitalList();
                        }
                    } else {
                        if (currentPerson != null && !currentPerson.isAuth()) {
                            offerListView.onRefreshComplete();
                            showNeedAuthAlert(
                                    MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                            currentPerson.getName()), currentPerson);
                        } else {
                            getOfferList();
                        }
                    }
                }
            }
        });

        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the person manager in select mode. The chosen person comes back under
                // request code REQUEST_CODE_INSURANCE_SELECT.
                Intent intent = new Intent();
                intent.putExtra("isSelectMode", true);
                intent.setClass(GetOfferListActivity.this, InsuranceManagementActivity.class);
                // Below API 21 the request code travels as an intent extra and startActivity is
                // used, so the result can reach processActivityResult through the bus subscription
                // instead of onActivityResult.
                if (Build.VERSION.SDK_INT < 21) {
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
                // Choosing a hospital needs the person's id. Without one, this tap only starts the
                // default-person fetch and does not open the hospital picker.
                if (StrUtil.isEmpty(currentAid)) {
                    if (loadingDialog != null && !loadingDialog.isShow()) {
                        loadingDialog.showLoading(null);
                    }
                    defaultInsuranceAgent.getData();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("currentAid", currentAid);
                    if (hisHospitalEntity != null) {
                        // When a hospital is already selected, its id is sent as a string,
                        // together with the person id and the offerNo order type.
                        intent.putExtra("currentHosId", hisHospitalEntity.getId().toString());
                    }
                    intent.putExtra("openType", HosOrderType.offerNo.toString());
                    intent.setClass(GetOfferListActivity.this, HospitalRecentListActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_HOSPITAL_SELECT);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including right after onCreate. getOfferList returns
        // early and ends any refresh indicator until both a person and a hospital are known.
        super.onResume();
        // 获取取号单列表
        getOfferList();
    }

    /**
     * 接收intent参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Only the hospitalEntity extra is read. If it is missing, hisHospitalEntity stays null
        // and a hospital is looked up after the person is known.
        hisHospitalEntity = (HisHospitalEntity) intent.getSerializableExtra("hospitalEntity");
    }

    private void showAlertDialog() {
        // The dialog is non-cancelable and has a single button. Dismissing it shows the loading
        // dialog and asks the agent for the default person.
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(R.string.activity_getoffer_alert)
                .positiveText(R.string.alert_iknow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (loadingDialog != null && !loadingDialog.isShow()) {
                            loadingDialog.showLoading(null);
                        }
                        defaultInsuranceAgent.getData();
                    }
                }).cancelable(false).show();
    }

    /**
     * 获取最近就诊的医院列表信息
     */
    private void getRecentHospitalList() {
        // The persisted cookie store is attached to this request. If the adapter cannot create the
        // service, the method returns before the loading dialog is shown.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<HospitalListActivity.FetchHospitalUnify> adapter = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(
                this, HttpHelper.loadBaseHttpUrl(this),
                HospitalListActivity.FetchHospitalUnify.class);
        HospitalListActivity.FetchHospitalUnify op = adapter.setCookie(cookieStore).create();
        if (op == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Asks for the current person's recently used hospitals for the offerNo type. The first
        // entry becomes the selection. A null or empty response falls back to the city-wide list
        // in getHospitalList.
        op.getRecentHospitalList(HosOrderType.offerNo.toString(),
                currentAid, new NCallback<List<HisHospitalEntity>>(this,
                        new TypeReference<List<HisHospitalEntity>>() {
                        }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> response) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (response != null) {
                            if (response.size() > 0) {
                                hisHospitalEntity = response.get(0);
                                textViewHospital.setText(hisHospitalEntity.getName());
                                // The offer list is requested only if a person object is present,
                                // because getOfferList reads that person's ID card number.
                                if (currentPerson != null) {
                                    getOfferList();
                                }
                            } else {
                                getHospitalList();
                            }
                        } else {
                            getHospitalList();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // The server text is toasted only for error codes from -9 to 9 with a
                        // non-empty body. For example, errorCode 3 with a message shows a toast,
                        // while errorCode 500 is only logged.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawResponse)) {
                            Toast.makeText(GetOfferListActivity.this, rawResponse,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(GetOfferListActivity.class.getSimpleName(), rawResponse);
                        // On failure an existing hospital is kept and used to load the list.
                        // Without one, the lookup falls back to the city hospital list.
                        if (hisHospitalEntity != null) {
                            if (currentPerson != null) {
                                getOfferList();
                            }
                        } else {
                            getHospitalList();
                        }
                    }
                });
    }

    /**
     * 获取本市医院列表
     */
    private void getHospitalList() {
        // Unlike the other two requests in this class, no cookie store is set on this adapter.
        NRestAdapter<HospitalListActivity.FetchHospitalUnify> adapter = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(
                this, HttpHelper.loadBaseHttpUrl(this),
                HospitalListActivity.FetchHospitalUnify.class);
        HospitalListActivity.FetchHospitalUnify op = adapter.create();
        if (op == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Requests page 1 of the current city's hospitals for the offerNo type, with an empty
        // filter. CityUtils.getCityId must return a decimal string, because Long.parseLong throws
        // NumberFormatException otherwise.
        op.getHospitalList(Long.parseLong(CityUtils.getCityId(this)),
                HosOrderType.offerNo, new HosFilterData(), 1,
                new NCallback<PaginationEntity<HisHospitalEntity>>(this,
                        new TypeReference<PaginationEntity<HisHospitalEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisHospitalEntity> response) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Takes the first hospital on the page. A null or empty page leaves the
                        // selection unchanged and starts nothing further.
                        if (response != null && response.getList().size() > 0) {
                            hisHospitalEntity = response.getList().get(0);
                            textViewHospital.setText(hisHospitalEntity.getName());
                            if (currentPerson != null) {
                                getOfferList();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawResponse)) {
                            Toast.makeText(GetOfferListActivity.this, rawResponse,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(GetOfferListActivity.class, rawResponse);

                        // On failure the list is loaded only when both a hospital and a person
                        // object are already known.
                        if (hisHospitalEntity != null && currentPerson != null) {
                            getOfferList();
                        }
                    }
                });
    }

    /**
     * 获取取号单列表
     */
    private void getOfferList() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<GetOfferNetOperate> adapter = new NRestAdapter<GetOfferNetOperate>(
                this, HttpHelper.loadBaseHttpUrl(this),
                GetOfferNetOperate.class);
        // A missing service still ends the refresh indicator, so a pull to refresh never stays
        // stuck.
        GetOfferNetOperate op = adapter.setCookie(cookieStore).create();
        if (op == null) {
            offerListView.onRefreshComplete();
            return;
        }
        // Both a hospital and a verified person are required. onResume and the pull handler reach
        // this point before either is known; an unverified person is left to the auth popup.
        if (hisHospitalEntity == null || currentAid == null || !currentPerson.isAuth()) {
            offerListView.onRefreshComplete();
            return;
        }
        // From this point a request is always sent, so the dialog is shown here and hidden in both
        // callbacks.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // 填充参数
        GetOfferNoListRequest request = new GetOfferNoListRequest();
        // The request carries the person id, that person's ID card number and the hospital id as a
        // string.
        request.setPersonNo(currentAid);
        request.setIdNo(currentPerson.getIdCardNo());
        request.setHosId(hisHospitalEntity.getId().toString());

        op.getOfferList(request,
                new NCallback<List<NanNingHosRegDto>>(this,
                        new TypeReference<List<NanNingHosRegDto>>() {
                        }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<NanNingHosRegDto> response) {
                        // Rows are cleared in place before the new ones are added. The current
                        // person and hospital are passed to the adapter only when the response is
                        // non-null.
                        offerList.clear();
                        if (response != null) {
                            offerList.addAll(response);
                            listAdapter.setCurrentPerson(currentPerson);
                            listAdapter.setCurrentHospital(hisHospitalEntity);
                        }
                        offerListView.onRefreshComplete();
                        listAdapter.notifyDataSetChanged();

                        // The empty view is attached only when no rows came back. Once attached,
                        // the ListView shows it whenever the adapter is empty.
                        if (offerList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable) {
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawResponse)) {
                            Toast.makeText(GetOfferListActivity.this, rawResponse,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(GetOfferListActivity.class.getSimpleName(), rawResponse);
                        // On failure the rows are cleared and the adapter's person and hospital
                        // are reset to null, so the empty view appears and the refresh ends.
                        offerList.clear();
                        listAdapter.setCurrentPerson(null);
                        listAdapter.setCurrentHospital(null);
                        offerListView.onRefreshComplete();
                        listAdapter.notifyDataSetChanged();

                        if (offerList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive through the activity framework go to the same handler as bus events.
        processActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        // Bus events carry the request code, result code and data of a finished screen. They are
        // handled exactly like onActivityResult.
        processActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    private void processActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Each branch acts only on RESULT_OK. The one exception is that cancelling the add-person
        // flow or the local e-card flow finishes this screen.
        switch (requestCode) {
            case REQUEST_CODE_HOSPITAL_SELECT:
                if (resultCode == RESULT_OK) {
                    // The picker returns the hospital under the extra "result". The list reload is
                    // posted 100 ms later, and only if a person object is present.
                    hisHospitalEntity = (HisHospitalEntity) data
                            .getSerializableExtra("result");
                    if (hisHospitalEntity != null) {
                        textViewHospital.setText(hisHospitalEntity.getName());
                        if (currentPerson != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getOfferList();
                                }
                            }, 100);
                        }
                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == RESULT_OK) {
                    // The selector returns the person under the key "PersonInfoEntity". The
                    // add-person and local e-card flows below use "personInfoEntity" instead.
                    final PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(entity.getName());
                    }
                    currentAid = entity.getId();
                    currentPerson = entity;
                    // A selected person who is not verified gets the auth popup straight away. A
                    // verified person continues after 100 ms with a hospital lookup or a list
                    // reload, the same as with the default person.
                    if (!entity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        entity.getName()), entity);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (hisHospitalEntity == null) {
                                    getRecentHospitalList();
                                } else {
                                    getOfferList();
                                }
                            }
                        }, 100);
                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
            // The add-person form and the local e-card entry both return a person and are handled
            // the same way.
            case REQUEST_CODE_LOCAL_FLOW:
                if (resultCode == RESULT_OK) {
                    final PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (textViewName != null) {
                        textViewName.setText(entity.getName());
                    }
                    currentAid = entity.getId();
                    currentPerson = entity;

                    if (!entity.isAuth()) {
                        showNeedAuthAlert(
                                MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        entity.getName()), entity);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (hisHospitalEntity == null) {
                                    getRecentHospitalList();
                                } else {
                                    getOfferList();
                                }
                            }
                        }, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // With RESULT_CANCELED this screen is closed. Any other result code that is
                    // not RESULT_OK is ignored.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /** 认证提示弹出View */
    private RelativeLayout popView;
    /** 认证提示弹窗 */
    private PopupWindow popupWindowNeedAuth;
    /** LayoutParams */
    private WindowManager.LayoutParams lp;

    /**
     * message is the formatted auth-required text. personInfo is the person that the e-card check
     * runs for when the popup's button is pressed.
     */
    private void showNeedAuthAlert(String message, final PersonInfoEntity personInfo) {
        // The popup is built once and reused; its text, button handler and the person passed to
        // ECardAgent are set again on every call.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // The popup width is four fifths of the visible frame width. For example, a visible
            // frame whose right edge is 1080 gives 1080 * 4 / 5 = 864.
            popupWindowNeedAuth.setWidth((caculateScreenWidth() * 4 / 5));
            popupWindowNeedAuth.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // ColorDrawable(0) is a fully transparent background.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation); // 设置动画
            popupWindowNeedAuth.setFocusable(true);
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes ACTION_OUTSIDE events by returning true. Every other event returns
                    // false and is handled normally.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });

            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity after the dimming applied before showing. lp is
                    // always assigned before the popup is shown, so it is set by the time this
                    // runs.
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

        }
            // The text view and button are looked up in popView on every call, so each call can
            // replace the message and the click handler.
            TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(message);
            View buttonOkay = popView.findViewById(R.id.buttonOkay);
            buttonOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first, and then the e-card check starts for the person
                    // captured by this call.
                    popupWindowNeedAuth.dismiss();

					/* 调用电子医保卡 */
                    new ECardAgent(GetOfferListActivity.this, personInfo) {
                        @Override
                        protected void onLocalFlow() {
                            Intent localIntent = new Intent();
                            localIntent.setClass(GetOfferListActivity.this,
                                    LocalEcardEntryActivity.class);
                            localIntent.putExtra("personInfo", personInfo);
                            // The person is sent under the extra "personInfo". The result comes
                            // back under REQUEST_CODE_LOCAL_FLOW, and cancelling it finishes this
                            // screen.
                            startActivityForResult(localIntent,
                                    REQUEST_CODE_LOCAL_FLOW);
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity entity) {
                            if (textViewName != null) {
                                textViewName.setText(entity.getName());
                            }
                            // The returned person replaces the current one before the chain
                            // resumes. After 100 ms this leads to a hospital lookup, or to a list
                            // reload if a hospital is already chosen.
                            currentAid = entity.getId();
                            currentPerson = entity;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (hisHospitalEntity == null) {
                                        getRecentHospitalList();
                                    } else {
                                        getOfferList();
                                    }
                                }
                            }, 100);
                        }

                        @Override
                        protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable) {
                        }
                    }.startCheck();
                }
            });

        // The popup is shown only when it is not already visible. A repeat call while it is
        // showing just updates the text and button handler, without dimming the window again.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            // 背景变暗
            lp = getWindow().getAttributes();
            // Dims the activity window to 30% opacity while the popup is up. The dismiss listener
            // sets it back to 1.
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            // 显示PopupWindow
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 计算屏幕宽度
     *
     * @return 屏幕宽度
     */
    private int caculateScreenWidth() {
        Rect visibleFrame = new Rect();
        // The right edge of the visible display frame is used as the width. This equals the real
        // width only when the frame starts at x = 0.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int screenWidth = visibleFrame.right; // 屏幕宽度
        return screenWidth;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, which also happens only below API 21.
        if (Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}

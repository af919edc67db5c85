/*
 * Shows a hospital list the user picks from. The top section holds "recent" hospitals, fetched for
 * the intent's aid and open type. Below it, a paged general list of hospitals for the current city
 * is appended. A refresh clears and rebuilds the recent section, and only after that succeeds is
 * page 1 of the general list loaded; load-more appends the next page. Every row lives in one list
 * that the adapter shares, and the display type tells the rows apart: 1 for the recent header, 2
 * for recent entries, 3 for the separator before the general list. A handler message with what ==
 * 1 returns the chosen hospital as the activity result and closes the screen.
 */
package com.neusoft.gopayyt.hospital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.hospitallist.HospitalRecentListAdapter;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HosFilterData;
import com.neusoft.gopayyt.function.hospitallist.data.HosOrderType;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 最近定点医院列表
 */
public class HospitalRecentListActivity extends SiActivity {
    /**
     * Read from the intent extras; currentAid and openType are required, while currentHosId may be
     * absent.
     */
    private String currentAid = null;
    private String currentHosId = null;
    private String openType = null;

    /**
     * A fresh, unmodified filter and the sort order are passed unchanged to every general-list
     * request.
     */
    private HosFilterData hosFilterData;
    private HosOrderType sortType;
    /**
     * Page number reported by the server in its last successful general-list response; load-more
     * asks for currentPage + 1, and the field starts at 0.
     */
    private int currentPage;

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private HospitalRecentListAdapter listAdapter;
    /**
     * Backing data owned by this activity and shared with the adapter; the callbacks change it in
     * place and then call notifyDataSetChanged.
     */
    private List<HisHospitalEntity> list;
    private DrugLoadingDialog loadingDialog;
    /**
     * Given to the adapter so it can post the selected hospital back here.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_recent_list);

        // Order matters: the handler must exist before initData hands it to the adapter, and the
        // views must be found before initData configures them.
        initHandler();
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = findViewById(R.id.swipeLoadView);
        recyclerView = findViewById(R.id.swipe_target);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        hosFilterData = new HosFilterData();
        // openType must be the exact name of a HosOrderType constant; otherwise Enum.valueOf
        // throws.
        sortType = Enum.valueOf(HosOrderType.class, openType);

        View.OnClickListener onClickBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), onClickBackListener, getResources().getString(R.string.activity_hospital_select));

        linearLayoutManager = new LinearLayoutManager(this);
        list = new ArrayList<HisHospitalEntity>();
        // Without a current hospital id the plain constructor is used; otherwise the id is parsed
        // as a long, which throws NumberFormatException for non-numeric text.
        if(null == currentHosId){
            listAdapter = new HospitalRecentListAdapter(HospitalRecentListActivity.this, list, handler);
        }else{
            listAdapter = new HospitalRecentListAdapter(HospitalRecentListActivity.this, list, Long.parseLong(currentHosId), handler);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setHasFixedSize(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeToLoadLayout.setLoadMoreEnabled(true);

        // The first load starts here, before initEvent attaches the refresh and load-more
        // listeners.
        getRecentHospitalList();
    }

    @Override
    protected void initEvent() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh goes through the recent list, which then chains page 1 of the
                // general list, so the whole list is rebuilt.
                getRecentHospitalList();
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //加载更多
                getHospitalList(true, sortType, hosFilterData);
            }
        });
    }

    /**
     * Created on the main thread during onCreate, so handleMessage runs on the UI thread and can
     * finish the activity directly.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // The adapter side must put a Serializable HisHospitalEntity under the key
                    // "data"; if it is missing, the message is ignored and the screen stays open.
                    HisHospitalEntity hospital = (HisHospitalEntity) msg.getData().getSerializable("data");
                    if (null != hospital) {
                        Intent intent = new Intent();
                        intent.putExtra("result", hospital);
                        HospitalRecentListActivity.this.setResult(Activity.RESULT_OK, intent);
                        HospitalRecentListActivity.this.finish();
                    }
                }
            }
        };
    }
    /**
     * If there is no intent, the method returns and leaves all three fields null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getExtras();
        currentAid = bundle.getString("currentAid");
        currentHosId = bundle.getString("currentHosId");
        openType = bundle.getString("openType");
        if (null == currentAid || null == openType) {
            finish();
        }
    }

    /**
     * 最近定点医院
     */
    private void getRecentHospitalList() {
        // Only this request carries the persistent cookie store; the general-list request does not
        // set one.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // 设置网络请求
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        // This local named handler shadows the Handler field; inside this method it means the REST
        // adapter.
        NRestAdapter<HospitalListActivity.FetchHospitalUnify> handler = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(
                this, baseUrl, HospitalListActivity.FetchHospitalUnify.class).setCookie(cookieStore);
        HospitalListActivity.FetchHospitalUnify fetchHospitalUnify = handler.create();
        // If no service proxy can be created, the method stops the refresh spinner and returns
        // without showing the dialog or sending a request.
        if (fetchHospitalUnify == null) {
            swipeToLoadLayout.setRefreshing(false);
            return;
        }
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        fetchHospitalUnify.getRecentHospitalList(openType, currentAid,
                new NCallback<List<HisHospitalEntity>>(this, new TypeReference<List<HisHospitalEntity>>() {
                }) {
                    @Override
                    public void onSuccess(int arg0, List<Header> arg1, List<HisHospitalEntity> list1) {
                        swipeToLoadLayout.setRefreshing(false);
                        list.clear();
                        if (null != list1 && list1.size() > 0) {
                            HisHospitalEntity type = new HisHospitalEntity();
                            type.setDisplayType(1);
                            list.add(type);
                            for (HisHospitalEntity entity : list1) {
                                entity.setDisplayType(2);
                                list.add(entity);
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        // The general list is chained here, so it loads only after the recent
                        // request succeeds; on failure the old rows stay and page 1 is not
                        // requested.
                        getHospitalList(false, sortType, hosFilterData);
                    }

                    @Override
                    public void onFailure(int arg0, List<Header> arg1, int errcode, String errmsg, Throwable arg4) {
                        // A toast appears only when the error code is between -9 and 9 and the
                        // message is non-empty; every failure is logged.
                        if(errcode>-10 && errcode<10 && StrUtil.isNotEmpty(errmsg)) {
                            Toast.makeText(HospitalRecentListActivity.this, errmsg, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(HospitalRecentListActivity.class.getSimpleName(), errmsg);
                        swipeToLoadLayout.setRefreshing(false);
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * isAddToLast picks the mode. When false, page 1 is appended after the recent section during a
     * refresh. When true, it is load-more: with currentPage 2 it requests page 3.
     */
    private void getHospitalList(boolean isAddToLast, HosOrderType enum1, HosFilterData filterData) {
        int pageNo = 1;
        if (isAddToLast) {
            pageNo = currentPage + 1;
        }
        // 设置网络请求
        String baseUrl = HttpHelper.loadBaseHttpUrl(this);
        NRestAdapter<HospitalListActivity.FetchHospitalUnify> handler = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(
                this, baseUrl, HospitalListActivity.FetchHospitalUnify.class);
        HospitalListActivity.FetchHospitalUnify fetchHospitalUnify = handler.create();
        if (fetchHospitalUnify == null) {
            swipeToLoadLayout.setRefreshing(false);
            return;
        }
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // The city id must be numeric text, because it is parsed as a long.
        fetchHospitalUnify.getHospitalList(
                Long.parseLong(CityUtils.getCityId(this)), enum1, filterData, pageNo,
                new NCallback<PaginationEntity<HisHospitalEntity>>(this,
                        new TypeReference<PaginationEntity<HisHospitalEntity>>() {
        }) {
                    @Override
                    public void onSuccess(int arg0, List<Header> arg1, PaginationEntity<HisHospitalEntity> pageInfo) {
                        // Stops whichever indicator matches the mode that started the request.
                        if (isAddToLast) {
                            swipeToLoadLayout.setLoadingMore(false);
                        } else {
                            swipeToLoadLayout.setRefreshing(false);
                        }

                        if (null != pageInfo) {
                            // Taken from the response rather than from the requested pageNo, so
                            // the next load-more follows what the server returned.
                            currentPage = pageInfo.getPageNo();
                            // An empty page adds nothing, not even the separator, but the adapter
                            // is still notified below.
                            if (pageInfo.getList().size() > 0) {

                                // The type-3 separator goes only before the first page. Example: 2
                                // recent hospitals plus a first page of 10 give header, 2 entries,
                                // separator and 10 items, 14 rows in all.
                                if (!isAddToLast) { // 加载更多时不添加分隔项
                                    HisHospitalEntity type = new HisHospitalEntity();
                                    type.setDisplayType(3);
                                    list.add(type);
                                }

                                // Page items are appended as received; this code does not set
                                // their display type.
                                list.addAll(pageInfo.getList());
                            }

                        }

                        // Called on every success so the adapter shows the rows added here.
                        listAdapter.notifyDataSetChanged();

                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                    }

                    @Override
                    public void onFailure(int arg0, List<Header> arg1, int errcode, String errmsg, Throwable arg4) {
                        if(errcode>-10 && errcode<10 && StrUtil.isNotEmpty(errmsg)) {
                            Toast.makeText(HospitalRecentListActivity.this, errmsg, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(HospitalRecentListActivity.class, errmsg);
                        // currentPage is not changed on failure, so the next load-more asks for
                        // the same page again.
                        if (isAddToLast) {
                            swipeToLoadLayout.setLoadingMore(false);
                        } else {
                            swipeToLoadLayout.setRefreshing(false);
                        }
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }
}

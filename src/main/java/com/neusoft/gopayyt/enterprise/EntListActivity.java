/*
 * Shows the company list from the server in a pull-to-refresh list and leads to EntAuthActivity to
 * add a company. entList is created in initData and handed to EntListAdapter in initEvent. Every
 * load then refills that same list in place before notifying the adapter, so initData must run
 * first and the list object must not be replaced. Only the first load may jump to the add screen
 * when the list comes back empty; pull refreshes, and reloads after a successful add, never do. A
 * RESULT_OK from the add screen triggers a reload.
 */
package com.neusoft.gopayyt.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.enterprise.adapter.EntListAdapter;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class EntListActivity extends SiActivity {
    //定义静态变量
    public static final int ACTIVITY_RESULT_ADD = 0x00;

    /**
     * realListView is the inner ListView of the pull-to-refresh wrapper, and the empty view is
     * attached to it rather than to the wrapper.
     */
    private PullToRefreshListView entListView;
    private ListView realListView;
    private RelativeLayout emptyView;

    private DrugLoadingDialog loadingDialog;

    private EntListAdapter entListAdapter;

    private List<CompanyAuthInfoEntity> entList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_list);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        entListView = (PullToRefreshListView) findViewById(R.id.entListView);
        realListView = entListView.getRefreshableView();
        // Refresh happens only by pulling down from the top; there is no pull-from-end loading.
        entListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The list stays scrollable while a refresh is still running.
        entListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Action bar with a back button that goes through onBackPressed and an add button that
        // opens the add screen.
        SiActionBar.getTitleBackAddActionBar(this.getSupportActionBar(),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onBackPressed();
                    }
                },
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        jumpToAdd();
                    }
                }, getResources().getString(R.string.activity_ent_list_title)
        );
        entList = new ArrayList<CompanyAuthInfoEntity>();
    }

    @Override
    protected void initEvent() {
        entListAdapter = new EntListAdapter(EntListActivity.this, entList);
        entListView.setAdapter(entListAdapter);
        entListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getEntList();
            }
        });
        getEntList(true);
    }

    private void getEntList() {
        getEntList(false);
    }

    /**
     * allowJump is true only for the first load started from initEvent.
     */
    private void getEntList(final boolean allowJump) {
        //处理通用参数
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(EntListActivity.this);
        EnterpriseNetOperate operate = new NRestAdapter<>(
                this, HttpHelper.loadBaseHttpUrl(this), EnterpriseNetOperate.class).setCookie(persistentCookieStore).create();
        if (null == operate) {
            // The pull animation is ended even when no request is sent, so a pull refresh does not
            // hang.
            entListView.onRefreshComplete();
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getList(new NCallback<List<CompanyAuthInfoEntity>>(this, new TypeReference<List<CompanyAuthInfoEntity>>() {

        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<CompanyAuthInfoEntity> result) {
                // Clearing and refilling, instead of assigning a new list, keeps the list object
                // the adapter was built with.
                entList.clear();
                entList.addAll(result);
                entListAdapter.notifyDataSetChanged();
                entListView.onRefreshComplete();
                // The empty view is attached only once a load returns no rows. After that,
                // ListView shows or hides it itself, depending on whether the adapter is empty.
                if (entList.isEmpty()) {//显示无数据
                    realListView.setEmptyView(emptyView);
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // On the first load only, an empty list opens the add screen after a 100 ms delay
                // posted through a Handler.
                if (allowJump && entList.size() == 0) {//列表为空时直接进入添加页面
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            jumpToAdd();
                        }
                    }, 100);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int error_code, String msg, Throwable t) {
                // Only error codes from -9 to 9 show their message in a toast; any other failure
                // is only logged.
                if (error_code > -10 && error_code < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(EntListActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(EntListActivity.class, msg);
                // On failure the list keeps its previous contents; only the refresh and loading
                // indicators are stopped.
                entListView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void jumpToAdd() {
        Intent intent = new Intent();
        intent.setClass(this, EntAuthActivity.class);
        // Started for a result, so that a successful add can refresh the list.
        startActivityForResult(intent, ACTIVITY_RESULT_ADD);
    }

    /**
     * 重写onActivity的方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful add reloads, and it does so without allowJump, so a list that is still
        // empty cannot reopen the add screen in a loop.
        if (requestCode == ACTIVITY_RESULT_ADD
                && resultCode == RESULT_OK) {//添加成功后刷新列表
            getEntList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

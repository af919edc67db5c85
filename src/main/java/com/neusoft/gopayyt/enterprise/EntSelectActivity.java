/*
 * Lets the user pick one company from a list supplied by the caller and returns the choice as an
 * activity result. getIntentData reads the current CompanyAuthInfoEntity and the EntList extra. If
 * the list is missing, it shows a toast and backs out, and onCreate then skips initEvent.
 * initEvent binds EntListSelectAdapter with the list and the current company code. Pull-to-refresh
 * reloads nothing and only ends the refresh state after 300 ms. CompleteSelect sends the picked
 * entity back with RESULT_OK.
 */
package com.neusoft.gopayyt.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.enterprise.adapter.EntListSelectAdapter;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.List;

/**
 * 功能 : 企业信息选择
 */
public class EntSelectActivity extends SiActivity {

    /** 企业LISTView */
    private PullToRefreshListView entListView;
    private ListView realListView;

    /** 数据对象 */
    private EntListSelectAdapter entListSelectAdapter;
    private List<CompanyAuthInfoEntity> entList;
    private CompanyAuthInfoEntity entitySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_list);
        initView();
        initData();
        // When EntList is missing, getIntentData has already begun closing the activity; returning
        // here keeps initEvent from building an adapter over a null list.
        if (entList == null) {
            return;
        }
        initEvent();
    }

    @Override
    protected void initView() {
        entListView = (PullToRefreshListView) findViewById(R.id.entListView);
        realListView = entListView.getRefreshableView();
        // 上拉 下拉属性设定 PULL_FROM_END：上拉刷新
        entListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 实现 在刷新时滑动（用户可以看到刷新的过程）
        entListView.setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    protected void initData() {
        getIntentData();// 得到上面界面传递过来的数据
        // 初始化标题
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Routed through onBackPressed rather than finish, so the title back action also
                // sets RESULT_CANCELED.
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_ent_select_title));
    }

    /**
     * Needs entitySelected to be non-null, since its company code is passed to the adapter
     * together with the list.
     */
    @Override
    protected void initEvent() {
        // 设置Adapter
        entListSelectAdapter = new EntListSelectAdapter(this, entList, entitySelected.getCompanyCode());
        entListView.setAdapter(entListSelectAdapter);

        // 刷新事件
        entListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // 延时结束刷新状态
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Posted on a Handler made on the main thread, so the refresh indicator
                        // clears 300 ms after the pull without any data being reloaded.
                        entListView.onRefreshComplete();
                    }
                }, 300);
            }
        });// end 刷新
    }

    @Override
    public void onBackPressed() {
        // Every back exit reports a cancel, so the caller keeps its current company.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** 得到上面界面传递过来的数据 */
    private void getIntentData() {
        final Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
        entitySelected = (CompanyAuthInfoEntity) intent.getSerializableExtra("CompanyAuthInfoEntity");
        // Unchecked cast. The caller must put a serializable List of CompanyAuthInfoEntity under
        // "EntList"; any other type fails with a ClassCastException here or later.
        entList = (List<CompanyAuthInfoEntity>) intent.getSerializableExtra("EntList");
        if (entList == null) {
            Toast.makeText(this, getResources().getString(R.string.activity_ent_entry_listerr), Toast.LENGTH_LONG).show();
            // onBackPressed sets RESULT_CANCELED and finishes, but control still returns to
            // initData and onCreate. The entList check in onCreate is what stops the setup there.
            onBackPressed();
        }
    }

    /** 完成选择事件，回传数据给上一个界面 */
    public void CompleteSelect(final CompanyAuthInfoEntity selectEntity) {
        // Public so that code holding this activity can end the selection. The picked entity goes
        // back under the same "CompanyAuthInfoEntity" key the caller used to pass the current one.
        final Intent intent = new Intent();
        intent.putExtra("CompanyAuthInfoEntity", selectEntity);
        setResult(RESULT_OK, intent);
        finish();
    }
}

/*
 * Lists message categories in a pull-to-refresh ListView, and an action-bar image button opens
 * MessageReceiveActivity. getMsgList fetches the whole category list in one unpaged request,
 * replaces msgList and notifies MessageCategoryListAdapter. It runs on every onResume and on each
 * pull from the top. A loading dialog is shown before the request and hidden in both callbacks,
 * and the pull indicator is completed on every path once a client creation is tried.
 */
package com.neusoft.gopayyt.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BadgeUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.message.adapter.MessageCategoryListAdapter;
import com.neusoft.gopayyt.message.data.MessageCategoryEntity;
import com.neusoft.gopayyt.message.net.MessageNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 消息分类列表界面
 */
public class MessageCategoryListActivity extends SiActivity{

    /**
     * Inner ListView of msgListView; the empty view is attached to it, not to the pull wrapper.
     */
    private ListView realListView;
    private PullToRefreshListView msgListView;
    private MessageCategoryListAdapter msgListAdapter;
    /**
     * Shared by reference with the adapter and refreshed in place.
     */
    private List<MessageCategoryEntity> msgList;
    /**
     * Created once in initView and reused for every request.
     */
    private DrugLoadingDialog loadingDialog = null;
    /**
     * Hidden in initEvent and attached as the list's empty view only once a response leaves the
     * list empty.
     */
    private RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category_list);
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        msgListView = (PullToRefreshListView) findViewById(R.id.msgListView);
        realListView = msgListView.getRefreshableView();
        // Only pulling from the top is enabled, since categories arrive in a single unpaged
        // response.
        msgListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        msgListView.setScrollingWhileRefreshingEnabled(true);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleBackImgbtnActionBar(getSupportActionBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MessageCategoryListActivity.this,
                                MessageReceiveActivity.class);
                        startActivity(intent);
                    }
                }, getString(R.string.message_title),
                R.drawable.ico_sz);
        // The list must exist before initEvent builds the adapter over it, so initData has to run
        // first.
        msgList = new ArrayList<MessageCategoryEntity>();
    }

    @Override
    protected void initEvent() {
        this.emptyView.setVisibility(View.GONE);
        // The adapter holds msgList itself, so later in-place updates plus notifyDataSetChanged
        // are enough to redraw.
        msgListAdapter = new MessageCategoryListAdapter(this, msgList);
        msgListView.setAdapter(msgListAdapter);
        //下拉刷新
        msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull reloads the whole category list.
                getMsgList();
            }
        });
    }

    /**
     * 获取消息分类列表
     */
    private void getMsgList() {
        // 清除全部Push消息
        JPushInterface.clearAllNotifications(this);
        
        PersistentCookieStore store = new PersistentCookieStore(this);
        MessageNetOperate messageNetOperate = new NRestAdapter<MessageNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), MessageNetOperate.class).setCookie(store).create();
        if(null == messageNetOperate){
            // No callback will fire without a client, so the pull indicator is completed here
            // rather than left spinning.
            msgListView.onRefreshComplete();
            return;
        }
        // The isShow check keeps a refresh that starts while the dialog is up from showing it a
        // second time.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The TypeReference preserves the List<MessageCategoryEntity> element type for JSON
        // parsing.
        messageNetOperate.getCategory(new NCallback<List<MessageCategoryEntity>>(this, new TypeReference<List<MessageCategoryEntity>>() {}){

            @Override
            public void onSuccess(int result, List<Header> headers, List<MessageCategoryEntity> response) {
                // The response replaces the list, and a null response leaves it empty.
                msgList.clear();
                if(null != response){
                    msgList.addAll(response);
                }
                msgListAdapter.notifyDataSetChanged();
                if(msgList.isEmpty()){
                    // Once attached, the ListView itself switches between rows and the empty view
                    // as the adapter's count changes.
                    realListView.setEmptyView(emptyView);
                }
                msgListView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
            
            @Override
            public void onFailure(int result, List<Header> headers, int stateCode,
                    String message, Throwable cause) {
                // Only codes from -9 to 9 with a non-empty message are toasted; every failure is
                // logged.
                if (stateCode > -10 && stateCode < 10
                        && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(MessageCategoryListActivity.this, message,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(MessageCategoryListActivity.class.getSimpleName(), message);
                // Indicator and dialog are released on failure too, so the next pull can start
                // cleanly.
                msgListView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // 调用父类的方法
        super.onResume();
        // Reloads on every resume, including the first after onCreate and the return from
        // MessageReceiveActivity.
        getMsgList();
        // 清除角标
        BadgeUtil.resetBadgeCount(getApplicationContext(),
                R.drawable.ico_red_circle);
        // After the badge reset, the stored BADGE_NUM preference is cleared.
        AppGlobalHelper.clearSharePref(getApplicationContext(), "BADGE_NUM");
    }
}

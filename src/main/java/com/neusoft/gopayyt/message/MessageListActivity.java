/*
 * Shows a paged message list split into two tabs by a RadioGroup, with pull-down to refresh and
 * pull-up to load more. tabPage holds the message type sent to the server, starting from the
 * "tabPage" intent extra, and currentPage holds the last page the server reported. Tab changes,
 * pull-down and the first load in initEvent request page 1 and replace msgList. Pull-up requests
 * currentPage + 1 and appends. The loading dialog and the pull indicator are released the same way
 * on success and on failure.
 */
package com.neusoft.gopayyt.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.message.adapter.MessageListAdapter;
import com.neusoft.gopayyt.message.data.MessageDto;
import com.neusoft.gopayyt.message.net.MessageNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 消息列表界面
 */
public class MessageListActivity extends SiActivity {
    /**
     * Checking a button sets tabPage and reloads from page 1.
     */
    private RadioGroup radioGroupMsg;
    private PullToRefreshListView msgListView;
    private ListView realListView;
    private MessageListAdapter msgListAdapter;
    /**
     * Shared by reference with MessageListAdapter and changed only in place.
     */
    private List<MessageDto> msgList;
    private DrugLoadingDialog loadingDialog = null;
    private RelativeLayout emptyView;
    /**
     * Built in initData and attached in initEvent, so initData must run first.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Type sent to getList: 0 for radioButtonSys, 1 for radioButtonPsn; any other id keeps the
     * current value.
     */
    private int tabPage = 0;
    /**
     * Last page number returned by the server, starting at 1.
     */
    private int currentPage = 1;
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        radioGroupMsg = (RadioGroup) findViewById(R.id.radioGroupMsg);
        msgListView = (PullToRefreshListView) findViewById(R.id.msgListView);
        realListView = msgListView.getRefreshableView();
        // BOTH enables pull-down and pull-up, which reach the two OnRefreshListener2 callbacks
        // below.
        msgListView.setMode(PullToRefreshBase.Mode.BOTH);
        msgListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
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
        }, getResources().getString(R.string.message_title));
        msgList = new ArrayList<MessageDto>();

        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonSys:
                        MessageListActivity.this.tabPage = 0;
                        break;
                    case R.id.radioButtonPsn:
                        MessageListActivity.this.tabPage = 1;
                        break;

                    default:
                        break;
                }
                // Any change, even to an unrecognised id, reloads page 1 of the current tab.
                MessageListActivity.this.getMsgList(false);
            }
        };
    }

    @Override
    protected void initEvent() {

        // 状态改变事件
        radioGroupMsg.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // 初始化
        this.emptyView.setVisibility(View.GONE);
        // The adapter must exist before the first getMsgList, whose callback notifies it.
        msgListAdapter = new MessageListAdapter(this, msgList);
        msgListView.setAdapter(msgListAdapter);
        // 下拉刷新和上拉加载更多组件共用
        msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getMsgList(false);
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getMsgList(true);
            }
        });

        // 初始化
        getMsgList(false);
    }

    /**
     * 获取启动该Activity时传递的标签页
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        if (null == intent) {
            MessageListActivity.this.finish();
        }
        // Falls back to tab 0 when the extra is absent.
        tabPage = intent.getIntExtra("tabPage", 0);
    }

    /**
     * 获取消息列表
     */
    private void getMsgList(final boolean isAddToLast) {
        // With currentPage 2, a pull-up asks for page 3; a refresh or a tab switch always asks for
        // page 1.
        int tabPageCnt = 1;
        if(isAddToLast){
            tabPageCnt = currentPage + 1;
        }
        PersistentCookieStore store = new PersistentCookieStore(this);
        MessageNetOperate messageNetOperate = new NRestAdapter<MessageNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), MessageNetOperate.class).setCookie(store).create();
        if(null == messageNetOperate){
            // No callback fires without a client, so the pull indicator is completed here.
            msgListView.onRefreshComplete();
            return;
        }
        // The isShow check keeps overlapping requests from showing the dialog twice.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Tab type and page number are sent as strings, and the TypeReference keeps the generic
        // paged type for parsing.
        messageNetOperate.getList(String.valueOf(tabPage), String.valueOf(tabPageCnt), new NCallback<PaginationEntity<MessageDto>>(this, new TypeReference<PaginationEntity<MessageDto>>() {}){

            @Override
            public void onSuccess(int result, List<Header> headers, PaginationEntity<MessageDto> response) {
                // Only page-1 loads discard rows, so a pull-up extends the current tab's list.
                if(!isAddToLast){
                    msgList.clear();
                }
                if(null != response){
                    // The server's page number becomes the base for the next pull-up.
                    currentPage = response.getPageNo();
                    msgList.addAll(response.getList());
                }
                msgListAdapter.notifyDataSetChanged();
                if(msgList.isEmpty()){
                    // After the first time it is empty, the ListView itself switches between rows
                    // and the empty view.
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
                // Only codes from -9 to 9 with a non-empty message are toasted; for example, 3
                // shows a toast and 404 is only logged.
                if (stateCode > -10 && stateCode < 10
                        && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(MessageListActivity.this, message,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(MessageListActivity.class.getSimpleName(), message);
                // Releasing the indicator and dialog on failure lets the user pull again.
                msgListView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });

    }
}

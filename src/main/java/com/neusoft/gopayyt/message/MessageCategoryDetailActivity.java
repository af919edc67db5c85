/*
 * Shows the messages of one category in a paged RecyclerView inside a SwipeToLoadLayout. The
 * category comes from the launching intent, and every page request goes through getMsgDetail.
 * Swipe-down refresh and onResume ask for page 1 and replace the rows. Swipe-up load-more asks for
 * the page after currentPage and appends. Each callback mutates the shared msgList in place,
 * notifies MessageDetailAdapter, and stops the swipe animation that started the call.
 */
package com.neusoft.gopayyt.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.BadgeUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.message.adapter.MessageDetailAdapter;
import com.neusoft.gopayyt.message.data.MessageCategoryDto;
import com.neusoft.gopayyt.message.data.MessageCategoryEntity;
import com.neusoft.gopayyt.message.net.MessageNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 消息分类详情界面
 */
public class MessageCategoryDetailActivity extends SiActivity{

    private RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    private SwipeToLoadLayout msgSwipeLoadView;
    private MessageDetailAdapter msgListAdapter;
    /**
     * Handed to MessageDetailAdapter by reference, so callbacks must clear and append to this same
     * instance, never reassign it, for notifyDataSetChanged to show the change.
     */
    private List<MessageCategoryDto> msgList;
    /**
     * Category from the launching intent; its id is the key for every page request.
     */
    private MessageCategoryEntity messageCategoryEntity;
    /**
     * Page number the server last reported, starting at 1; load-more asks for currentPage + 1, and
     * each successful response overwrites it.
     */
    private int currentPage = 1;
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category_detail);
        // initView must run before initData, which configures the RecyclerView and swipe layout
        // looked up there.
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        msgSwipeLoadView = (SwipeToLoadLayout) findViewById(R.id.msgSwipeLoadView);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        // The intent is read first so the category is known before onResume triggers the first
        // request.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.message_list));

        linearLayoutManager = new LinearLayoutManager(this);
        msgList = new ArrayList<MessageCategoryDto>();
        msgListAdapter = new MessageDetailAdapter(this, msgList);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(msgListAdapter);
        recyclerView.setHasFixedSize(false);
        // Both gestures are enabled here and each is mapped to getMsgDetail in initEvent.
        msgSwipeLoadView.setLoadMoreEnabled(true);
        msgSwipeLoadView.setRefreshEnabled(true);
    }

    @Override
    protected void initEvent() {
        msgSwipeLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends the following page to the end of the list.
                getMsgDetail(true);
            }
        });

        msgSwipeLoadView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh fetches page 1 again and replaces the list only when the request
                // succeeds.
                getMsgDetail(false);
            }
        });
    }

    /**
     * 获取启动该Activity时传递的消息分类
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        if (null == intent) {
            return;
        }

        // Expects the category stored as a Serializable under the key "MessageCategoryEntity".
        messageCategoryEntity = (MessageCategoryEntity) intent
                .getSerializableExtra("MessageCategoryEntity");

        // Without a category id there is nothing to query, so the screen is closed.
        if (null == messageCategoryEntity || messageCategoryEntity.getCategoryId() == null) {
            MessageCategoryDetailActivity.this.finish();
        }

    }

    /**
     * 获取消息列表
     */
    private void getMsgDetail(final boolean isAddToLast) {
        // 清除全部Push消息
        JPushInterface.clearAllNotifications(this);
        
        // Example: with currentPage 2, load-more requests page 3, while a refresh always requests
        // page 1.
        int typePage = 1;
        if(isAddToLast){
            typePage = currentPage + 1;
        }
        PersistentCookieStore store = new PersistentCookieStore(this);
        // A new client is built per call, carrying cookies from the persistent store; if create()
        // yields null, no request is made.
        MessageNetOperate messageNetOperate = new NRestAdapter<MessageNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), MessageNetOperate.class).setCookie(store).create();
        if(null == messageNetOperate){
            return;
        }
        // The TypeReference keeps the generic PaginationEntity<MessageCategoryDto> type so the
        // JSON body can be parsed into it.
        messageNetOperate.getCategoryList(String.valueOf(messageCategoryEntity.getCategoryId()), String.valueOf(typePage), new NCallback<PaginationEntity<MessageCategoryDto>>(this, new TypeReference<PaginationEntity<MessageCategoryDto>>() {}){

            @Override
            public void onSuccess(int result, List<Header> headers, PaginationEntity<MessageCategoryDto> response) {
                // Rows are cleared only on a successful refresh, so a failed refresh keeps the old
                // list on screen.
                if(!isAddToLast){
                    msgList.clear();
                }
                if(null != response){
                    // Paging follows the server's page number: asking for page 3 and receiving
                    // pageNo 3 makes the next load-more ask for page 4.
                    currentPage = response.getPageNo();
                    msgList.addAll(response.getList());
                }
                msgListAdapter.notifyDataSetChanged();
                if(msgList.isEmpty()){
                }

                // Stop only the animation that belongs to the gesture that started this call.
                if(isAddToLast){
                    msgSwipeLoadView.setLoadingMore(false);
                }else{
                    msgSwipeLoadView.setRefreshing(false);
                }
            }
            
            @Override
            public void onFailure(int result, List<Header> headers, int stateCode,
                    String message, Throwable cause) {
                // Only codes from -9 to 9 with a non-empty message reach the user; for example,
                // stateCode 2 shows a toast, while 404 is only logged.
                if (stateCode > -10 && stateCode < 10
                        && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(MessageCategoryDetailActivity.this, message,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(MessageCategoryDetailActivity.class.getSimpleName(), message);

                // The animation is stopped on failure too, so the layout can accept the next
                // gesture.
                if(isAddToLast){
                    msgSwipeLoadView.setLoadingMore(false);
                }else{
                    msgSwipeLoadView.setRefreshing(false);
                }
            }
            
        });
    }

    @Override
    protected void onResume() {
        // 调用父类的方法
        super.onResume();
        // Reloads page 1 every time the screen returns to the foreground, which also covers the
        // first load after onCreate.
        getMsgDetail(false);
        // 清除角标
        BadgeUtil.resetBadgeCount(getApplicationContext(),
                R.drawable.ico_red_circle);
        // After the badge count is reset, the stored BADGE_NUM preference is cleared as well.
        AppGlobalHelper.clearSharePref(getApplicationContext(), "BADGE_NUM");
    }
}

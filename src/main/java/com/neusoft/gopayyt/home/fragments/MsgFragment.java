/*
 * Shows the home screen's message categories in a pull-to-refresh list, with an empty view whose
 * labels and login button change with the login state from LoginModel.hasLogin(). onCreateView
 * builds the widgets, wires listeners, sets isInit and then calls the base class's isCanLoadData.
 * The list data is never fetched here: it arrives from outside through setMsg. lazyLoad turns the
 * refresh spinner on once for an empty list, and setMsg turns it off. The isRequested flag, which
 * both methods share, keeps repeated lazyLoad calls from restarting the spinner before data comes
 * back, and setLogout resets the page to the logged-out prompt.
 */
package com.neusoft.gopayyt.home.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;
import com.neusoft.gopayyt.message.MessageReceiveActivity;
import com.neusoft.gopayyt.message.adapter.MessageCategoryListAdapter;
import com.neusoft.gopayyt.message.data.MessageCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Describle 消息首页
 */
public class MsgFragment extends SiHomeFragment {

    /**
     * Root view, null until onCreateView runs; setMsg and setLogout test it to know whether the
     * widget fields below have been assigned.
     */
    private View mView;
    private SwipeToLoadLayout msgSwipeLoadView;
    private ListView realListView;
    private RelativeLayout emptyView;
    private TextView emptyLoginLabel;
    private TextView emptyLabel;
    private TextView emptyNetLabel;
    private Button emptyLoginButton;

    private List<MessageCategoryEntity> msgList;
    private MessageCategoryListAdapter msgListAdapter;

    /**
     * Set when lazyLoad starts the spinner for an empty list and cleared by setMsg, so only the
     * first lazyLoad call per pending request turns refreshing on.
     */
    private boolean isRequested = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_home_msg,container,false);
        // initView must run before initEvent, because initEvent sets listeners on the fields that
        // initView assigns.
        initView();
        initData();
        initEvent();
        // lazyLoad dereferences widget fields without null checks, so the view must be fully built
        // before the base class is asked whether to load.
        isInit = true;
        super.isCanLoadData();
        return mView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // SwipeToLoadLayout expects its scrolling child to carry the swipe_target id, which is why
        // the list is looked up under that id.
        msgSwipeLoadView = (SwipeToLoadLayout) mView.findViewById(R.id.msgSwipeLoadView);
        realListView = (ListView) mView.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
        emptyLoginLabel = (TextView) mView.findViewById(R.id.emptyLoginLabel);
        emptyLabel = (TextView) mView.findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) mView.findViewById(R.id.emptyNetLabel);
        emptyLoginButton = (Button) mView.findViewById(R.id.emptyLoginButton);

        Toolbar toolbar = (Toolbar)mView.findViewById(R.id.toolbar);
        // The toolbar's image button opens MessageReceiveActivity; the title comes from a string
        // resource.
        SiToolBar.getTitleAndImageButton(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MessageReceiveActivity.class);
                startActivity(intent);
            }
        }, getResources().getString(R.string.message_title));

        // setMsg, lazyLoad and setLogout change this list in place and then call
        // notifyDataSetChanged, rather than assigning a new list.
        msgList = new ArrayList<>();
        // Pull-to-refresh is on and load-more is off from the start; the logged-out paths later
        // turn refresh off as well.
        msgSwipeLoadView.setRefreshEnabled(true);
        msgSwipeLoadView.setLoadMoreEnabled(false);
        msgListAdapter = new MessageCategoryListAdapter(getActivity(),msgList);
        realListView.setAdapter(msgListAdapter);
        //初始默认显示无内容提示，隐藏登录按钮
        emptyLoginButton.setVisibility(View.GONE);
        emptyLoginLabel.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.VISIBLE);
        emptyNetLabel.setVisibility(View.GONE);

        // From here on, the ListView shows emptyView while the adapter has no items and hides it
        // once items exist.
        realListView.setEmptyView(emptyView);
    
    }

    @Override
    protected void initEvent() {
        // The listener is empty, so a pull only starts the spinner; setMsg is what stops it again.
        msgSwipeLoadView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新的动作在首页完成
            }
        });

        // This button is only visible in the logged-out state, set by setMsg, lazyLoad or
        // setLogout.
        emptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行登陆动作
                LoginModel.Instance(getActivity()).startLoginActivity();
            }
        });

    }


    /**
     * Can be called before the view exists; mView is checked so the widget fields are not touched
     * while still null. A null list leaves the current items in place and only stops the spinner;
     * an empty list clears the old items and shows the empty view.
     */
    public void setMsg(List<MessageCategoryEntity> list){//数据填充
        //重置请求标记
        isRequested = false;

        if(mView != null){//view已经初始化了

            // The login state is read again on every delivery, so data that arrives after logout
            // is ignored and the login prompt is shown instead.
            if(LoginModel.hasLogin()){//已登陆状态
                //配置listview的加载情况，当无数据或者无网络时，要有提示语句且登录按钮消失
                emptyLoginButton.setVisibility(View.GONE);
                emptyLoginLabel.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
                emptyNetLabel.setVisibility(View.GONE);

                // With a null list the current items stay as they are; only the spinner is stopped
                // below.
                if(list != null){//有返回数据,替换数据源
                    if(!list.isEmpty()){//返回的数据不为空
                        msgList.clear();
                        msgList.addAll(list);
                        msgListAdapter.notifyDataSetChanged();

                        msgSwipeLoadView.setRefreshEnabled(true);
                        msgSwipeLoadView.setLoadMoreEnabled(false);
                        // Hidden here as well as through setEmptyView, so the prompt is gone as
                        // soon as items are shown.
                        emptyView.setVisibility(View.GONE);
                    }else{//返回的数据为空，则显示无内容提示；暂时不考虑加载更多的提示！
                        msgList.clear();
                        msgListAdapter.notifyDataSetChanged();
                        // Example: a previous list of 3 items followed by an empty list gives 0
                        // items and the plain "no content" label.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
                
            }else{//未登录状态
                //配置listview的加载情况，无数据或者无网络要有提示语句，且登录按钮出现
                emptyLoginButton.setVisibility(View.VISIBLE);
                emptyLoginLabel.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                emptyNetLabel.setVisibility(View.GONE);

                // While logged out, pulling to refresh is turned off until the next logged-in call
                // re-enables it.
                msgSwipeLoadView.setRefreshEnabled(false);
                msgSwipeLoadView.setLoadMoreEnabled(false);
            }
            
        }

        // Runs whether or not the view exists and for every list value, so a pending spinner is
        // always cleared when a response arrives.
        if(msgSwipeLoadView != null){
            msgSwipeLoadView.setRefreshing(false);
        }
        
    }

    /**
     * Example: when the user is logged in, the list is empty and isRequested is false, the spinner
     * starts and isRequested becomes true; a second call before setMsg leaves it alone. When
     * logged out, the list is cleared and the login prompt is shown.
     */
    @Override
    protected void lazyLoad() {
        //判断是否登录，未登录、无消息时会显示emptyView；

        if(LoginModel.hasLogin()){//已登录
            //配置listview的加载情况
            emptyLoginButton.setVisibility(View.GONE);
            emptyLoginLabel.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyNetLabel.setVisibility(View.GONE);

            if(msgList.isEmpty() && !isRequested){
                msgSwipeLoadView.setRefreshing(true);
                isRequested = true;
            }

            msgSwipeLoadView.setRefreshEnabled(true);
            msgSwipeLoadView.setLoadMoreEnabled(false);
        }else{
            //提示文字修改为登录消息提示，显示登录按钮
            emptyLoginButton.setVisibility(View.VISIBLE);
            emptyLoginLabel.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            emptyNetLabel.setVisibility(View.GONE);
            msgList.clear();
            msgListAdapter.notifyDataSetChanged();

            msgSwipeLoadView.setRefreshEnabled(false);
            msgSwipeLoadView.setLoadMoreEnabled(false);
            // Re-registers the empty view so that the cleared list shows the login prompt.
            realListView.setEmptyView(emptyView);
            msgSwipeLoadView.setRefreshing(false);
        }

    }

    /**
     * Shows the same logged-out state as lazyLoad but leaves the spinner untouched; it does
     * nothing until the view and the list exist.
     */
    public void setLogout() {
        if(mView != null && msgList != null){
            emptyLoginButton.setVisibility(View.VISIBLE);
            emptyLoginLabel.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            emptyNetLabel.setVisibility(View.GONE);
            realListView.setEmptyView(emptyView);

            msgSwipeLoadView.setRefreshEnabled(false);
            msgSwipeLoadView.setLoadMoreEnabled(false);

            msgList.clear();
            msgListAdapter.notifyDataSetChanged();
        }
        
    }

}

/*
 * Shows the home screen's service tab. It requests every entry for the current city ID, takes the
 * entries of three domains out of the list, groups the rest by domain and shows them as expandable
 * groups in a four-column grid. onCreateView builds the views, then the lists, then the adapter,
 * and then loads; the same load runs again when the tab becomes visible or setData is called.
 * groupList is the list handed to the adapter's constructor, and it is only cleared and refilled,
 * never reassigned.
 */
package com.neusoft.gopayyt.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.expandablerecyclerview.ExpandableAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.adapter.ServiceExpandableGroupAdapter;
import com.neusoft.gopayyt.home.data.MainEntryModel;
import com.neusoft.gopayyt.home.data.ServiceGroup;
import com.neusoft.gopayyt.home.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 * 功能：首页服务tab
 */
public class ServiceFragment extends SiHomeFragment {

    private View mView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ExpandableAdapter adapter;
    /**
     * Holds the entries left after the three domains are removed. Its size also decides whether
     * loadServiceTotalFunc sends a new request.
     */
    private List<MainEntryModel> totalEntryList;
    //列表集合<分组<子类>>
    private List<ServiceGroup> groupList;

    public ServiceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_service_ex, container, false);
        // initEvent needs recyclerView from initView and groupList from initData, so these three
        // calls must run in this order.
        initView();
        initData();
        initEvent();
        // isInit is an inherited flag and is set before the first load.
        isInit = true;
        loadServiceTotalFunc();
        isCanLoadData();
        return mView;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        totalEntryList = new ArrayList<>();
        groupList = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        adapter = new ServiceExpandableGroupAdapter(getActivity(), groupList);
        // Sets four cells per row with vertical scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible a load is attempted; loadServiceTotalFunc skips it
        // once enough entries are held.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        loadServiceTotalFunc();
    }

    public void setData() {
        lazyLoad();
    }

    /**
     * 加载服务界面全部内容
     */
    public void loadServiceTotalFunc() {
        // Skips the request once more than 10 entries are held. With 11 entries it returns at
        // once; with 10 or fewer, including the empty list right after initData, it fetches again.
        if (null != totalEntryList && totalEntryList.size() > 10) {
            return;
        }
        // Builds the REST client for the HomeDataFetchUnify interface on the base URL. If create
        // yields null, nothing is sent.
        NRestAdapter restAdapter = new NRestAdapter<>(getActivity(), HttpHelper.loadBaseHttpUrl(getActivity()), HomeActivity.HomeDataFetchUnify.class);
        HomeActivity.HomeDataFetchUnify dataFetch = (HomeActivity.HomeDataFetchUnify) restAdapter.create();
        if (null == dataFetch) {
            return;
        }
        /**
         * 发送请求
         */
        dataFetch.getAllEntryList(CityUtils.getCityId(getActivity()), new NCallback<List<MainEntryModel>>(getActivity(), new TypeReference<List<MainEntryModel>>() {
        }) {
            // On success the entries are first passed through ServiceUtil.serviceConvert, and then
            // both lists are rebuilt from scratch.
            public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> entityList) {
                if (null != entityList) {
                    ServiceUtil.serviceConvert(entityList);
                    groupList.clear();
                    totalEntryList.clear();
                    //就医服务集合
                    List<MainEntryModel> queueOfIndepentItemList3 = new ArrayList<>();
                    //油区服务卡集合
                    List<MainEntryModel> queueOfIndepentItemList4 = new ArrayList<>();
                    //综合缴费集合
                    List<MainEntryModel> queueOfIndepentItemListOld = new ArrayList<>();
                    // One pass over the entries does two things. The entry titled 养老认证 gets event
                    // type 3y and a web page under core_http_url_web. Entries of the three listed
                    // domains are collected for removal.
                    for (int i = 0; i < entityList.size(); i++) {
                        if (entityList.get(i).getTitle().equals("养老认证")) {
                            entityList.get(i).setEventType("3y");
                            entityList.get(i).setEventContent(getString(R.string.core_http_url_web) + "/person/view/commonBusView/view/newyanglaozgrz.html");
                        }
                        //就医服务1行1个样式的集合
                        if (entityList.get(i).getDomains().equals("就医服务")) {
                            queueOfIndepentItemList3.add(entityList.get(i));
                        }
                        //油区服务卡1行1个样式的集合
                        if (entityList.get(i).getDomains().equals("油区服务卡")) {
                            queueOfIndepentItemList4.add(entityList.get(i));
                        }
                        //综合缴费1行1个样式的集合
                        if (entityList.get(i).getDomains().equals("综合缴费")) {
                            queueOfIndepentItemListOld.add(entityList.get(i));
                        }
                    }
                    //移除就医服务1行1个样式的集合
                    entityList.removeAll(queueOfIndepentItemList3);
                    //移除油区服务卡1行1个样式的集合
                    entityList.removeAll(queueOfIndepentItemList4);
                    //移除综合缴费1行1个样式的集合
                    entityList.removeAll(queueOfIndepentItemListOld);

                    totalEntryList.addAll(entityList);
                }
                /**
                 * 先生成number of <Model>Headers， 头数据集合
                 */
                generateGroupList(totalEntryList);
                if (null != groupList) {
                    // Every group is expanded so all entries show at once, and then the grid
                    // redraws.
                    adapter.expandAllGroup();// 展开
                }
                adapter.notifyDataSetChanged();
            }

            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                // A toast is shown only for error codes from -9 to 9 with a non-empty message.
                // Every failure is logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(errorMsg)) {
                        Toast.makeText(ServiceFragment.this.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(ServiceFragment.class.getSimpleName(), errorMsg);
            }
        });
    }

    /**
     * 更新adapter
     */
    public void diyListNotifyDataSetChanged() {
        // Does nothing until initEvent has created the adapter.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 生成分组数据
     */
    private void generateGroupList(List<MainEntryModel> queueOfIndepentItemList2) {
        // 生成number of <Model>Headers,临时存储集合
        Map<String, Integer> localGroupList = new HashMap<>();
        // Group indexes start at 0 and rise by one for each new domain.
        int idx = -1;// ID
        for (Iterator<MainEntryModel> it = queueOfIndepentItemList2.iterator(); it.hasNext(); ) {
            MainEntryModel model = it.next();
            String groupName = model.getDomains();
            // A domain seen for the first time opens a new group at index idx. ServiceGroup gets 1
            // as its third argument for the first group and 2 for all later ones. For example,
            // domains A, B, A give group A at index 0 with two entries and group B at index 1 with
            // one.
            if (!localGroupList.containsKey(groupName)) {// 没有包含header
                localGroupList.put(groupName, ++idx);// 0,... ,id
                model.setHeaderId(idx);
                ServiceGroup model2 = new ServiceGroup(groupName, idx, (0 == idx ? 1 : 2));
                model2.getSubs().add(model);
                // onSuccess clears groupList before this call when entries arrive, so idx equals
                // the current size and each group is appended in the order its domain first
                // appears.
                groupList.add(idx, model2);
            } else {
                // A later entry of a known domain gets that group's index and joins its sub list.
                model.setHeaderId(localGroupList.get(groupName));
                groupList.get(localGroupList.get(groupName)).addEntryToSubs(model);
            }
        }
    }

    /**
     * Returns the field itself, so callers see the list as later reloads refill it.
     */
    public List<MainEntryModel> getTotalEntryList() {
        return totalEntryList;
    }
}

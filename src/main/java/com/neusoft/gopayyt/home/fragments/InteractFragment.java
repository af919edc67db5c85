/*
 * Shows the interactive page by replacing the realtabcontent container with a
 * JTJWebViewFragmentCZ. That fragment opens a path under the URL from HttpHelper.loadCmclHttpUrl.
 * Loading is requested from onActivityCreated, from becoming visible and from setData, and all
 * three go through lazyLoad. lazyLoad waits one second and then starts the web view, and after
 * that isLoaded turns later requests into no-ops.
 */
package com.neusoft.gopayyt.home.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.jtjWeb.fragment.JTJWebViewFragmentCZ;

/**
 * 互动
 */
public class InteractFragment extends SiHomeFragment {

    private View mView;
    /**
     * Set in startWebview once the transaction is committed, and not reset anywhere in this class.
     */
    private boolean isLoaded = false;
    /** True while a delayed load task is queued. */
    private boolean isPending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_interact, container, false);
        initView();
        initData();
        initEvent();
        isInit = true;
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint can run before onCreateView, while mView is still null and lazyLoad
        // does nothing, so this call retries once the view exists.
        lazyLoad();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {//fragment的可见改变
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {//可见
            lazyLoad();
        }
    }

    public void setData() {
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Both callers may fire close together; isPending keeps a second task from being queued
        // while one is waiting.
        if (mView != null && !isLoaded && !isPending) {
            isPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the activity check, so if the fragment was detached and
                    // nothing loaded, a later call can queue a new attempt.
                    isPending = false;
                    // The fragment may have been detached during the one-second wait.
                    if (null != getActivity()) {
                        String url = HttpHelper.loadCmclHttpUrl(getActivity()) + "/hudong/view/12333hudong.html";
                        startWebview(getActivity(),url,"互动",null);
                    }
                }
            }, 1000);//1秒钟后再加载
        }
    }
    public void startWebview(Context context, String url, String title, String useCode) {
        FragmentTransaction ft;
        JTJWebViewFragmentCZ fragment;

        // The context must be an Activity, because its fragment manager is used to swap the page.
        ft = ((Activity) context).getFragmentManager().beginTransaction();
        fragment = new JTJWebViewFragmentCZ(context, url, title, useCode);
        Fragment newFragment = JTJWebViewFragmentCZ.newInstance(context, url, title, useCode);
        ft.replace(R.id.realtabcontent, newFragment, "JTJWebViewFragment");
        ft.addToBackStack(null);
        // The delayed task may run after the activity has saved its state, when a plain commit
        // would throw. Adding to the back stack lets Back return to this page.
        ft.commitAllowingStateLoss();
        isLoaded = true;
    }
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }
}

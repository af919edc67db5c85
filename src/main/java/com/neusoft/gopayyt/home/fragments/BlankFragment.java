/*
 * Supplies an empty placeholder page: its view is a bare View with no layout, and every init and
 * lazyLoad hook is empty. It sets isInit to true before it calls the base SiHomeFragment's
 * isCanLoadData, so the flag is already set when that call runs.
 */
package com.neusoft.gopayyt.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;

/**
* 空布局的Fragment，创建时即去加载数据
* */
public class BlankFragment extends SiHomeFragment {

    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = new View(getActivity());//空布局
        initView();
        initData();
        initEvent();
        isInit = true;
        //初始化的时候去加载数据
        super.isCanLoadData();
        return mView;
    }

    @Override
    protected void lazyLoad() {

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

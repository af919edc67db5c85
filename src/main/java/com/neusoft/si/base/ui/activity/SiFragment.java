/*
 * Abstract fragment that declares three setup steps and a generic setData hook; none are called
 * here, so subclasses decide when each runs.
 */
package com.neusoft.si.base.ui.activity;

import android.app.Fragment;

/**
 * 基础Fragment（平台Fragment）：约定initView/initData/initEvent三个初始化步骤和外部数据的传入
 */
public abstract class SiFragment extends Fragment {

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public abstract <T> void setData(T data);
}

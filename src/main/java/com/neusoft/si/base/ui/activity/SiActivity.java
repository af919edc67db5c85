/*
 * Abstract activity that adds three setup steps to J2CSiActivity; nothing here calls them, so each
 * subclass must run them itself.
 */
package com.neusoft.si.base.ui.activity;

import com.neusoft.si.j2clib.base.activitys.J2CSiActivity;

/**
 * 基础Activity（平台Activity）：在J2CSiActivity（退出广播、toast、隐藏输入法）之上约定
 * initView/initData/initEvent三个初始化步骤，由子类在onCreate中调用
 */
public abstract class SiActivity extends J2CSiActivity {

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();
}

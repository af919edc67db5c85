package com.neusoft.gopayyt.base;

import android.os.Bundle;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;

/**
 * Base of screens that only name their layout: onCreate sets initLayout() as the content view and
 * then runs initView, initData and initEvent in that order. Like every SiActivity it closes on
 * the exit broadcast.
 */
public abstract class SiBaseActivity extends SiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so initView, initData and initEvent all run against the inflated
        // views. Moving it below them leaves findViewById returning null.
        setContentView(initLayout());
        initView();
        initData();
        initEvent();
    }

    protected abstract int initLayout();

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

package com.neusoft.gopayyt.core.ui.activity.v4;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments. Subclasses call initView/initData/initEvent themselves
 * once their view is inflated; the host hands data over through setData.
 */
public abstract class SiFragment extends Fragment {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * The type is chosen at each call, so host and fragment must agree on what is passed.
     */
    public abstract <T> void setData(T data);
}

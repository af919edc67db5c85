package com.neusoft.gopayyt.core.ui.activity.v4;

import android.support.v4.app.Fragment;

/**
 * Base of the home tabs. A tab loads its data lazily: the first time it is both created
 * (subclasses set isInit once their view is built, then call isCanLoadData) and visible to the
 * user, lazyLoad runs and isLoad is set. A tab that has already loaded in onCreateView sets
 * isLoad itself so the first showing does not load again.
 */
public abstract class SiHomeFragment extends Fragment {

    /** The view is built. */
    protected boolean isInit = false;

    /** The first load has run. */
    protected boolean isLoad = false;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * 懒加载方法,也就是第一次显示加载数据
     */
    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists; isCanLoadData then waits for
        // isInit.
        isCanLoadData();
    }

    /**
     * Loads the data once the view is built and the tab is shown for the first time.
     */
    protected void isCanLoadData() {
        // Before the view is built nothing loads; the subclass calls this again after setting
        // isInit.
        if (!isInit) {
            return;
        }
        if (getUserVisibleHint() && !isLoad) {
            lazyLoad();
            // Set after lazyLoad, so later showings do not load again.
            isLoad = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rebuilt view loads again when it is next shown.
        isInit = false;
        isLoad = false;
    }
}

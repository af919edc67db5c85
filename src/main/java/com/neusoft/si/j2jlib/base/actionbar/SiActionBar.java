/*
 * Builds a web screen's title bar on the platform ActionBar from a custom layout with back, title,
 * close and refresh controls, and later shows or hides each button. getWebViewActionBar must run
 * first, because the three show methods look up their buttons in the custom view it installs and
 * do nothing while that view is missing.
 */
package com.neusoft.si.j2jlib.base.actionbar;

import android.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.neusoft.si.j2jlib.R;

/**
 * web页面的标题栏（平台ActionBar的自定义view）：返回、标题、关闭、刷新
 */
public class SiActionBar {

    public static ActionBar getWebViewActionBar(ActionBar actionBar, View.OnClickListener backListener, String title,
                                                View.OnClickListener closeListener, View.OnClickListener refreshListener) {
        // A null bar is returned as null, so callers must check the result.
        if (actionBar == null) {
            return null;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.j2jlib_actionbar_webview);
        // Full-size layout params make the custom view fill the whole bar instead of only wrapping
        // its content.
        actionBar.getCustomView().setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View customView = actionBar.getCustomView();
        TextView textViewTitle = (TextView) customView.findViewById(R.id.actionBar_webView_title);
        textViewTitle.setText(title);
        // The back listener goes on the layout with this id, and setActionBarBackBtnShow hides
        // that same layout.
        customView.findViewById(R.id.ll_layout_actionbar).setOnClickListener(backListener);
        customView.findViewById(R.id.actionBar_webView_close).setOnClickListener(closeListener);
        customView.findViewById(R.id.actionBar_webView_refresh).setOnClickListener(refreshListener);
        actionBar.show();
        return actionBar;
    }

    public static void setActionBarBackBtnShow(ActionBar actionBar, boolean isShow) {
        setButtonShow(actionBar, R.id.ll_layout_actionbar, isShow);
    }

    public static void setActionBarCloseBtnShow(ActionBar actionBar, boolean isShow) {
        setButtonShow(actionBar, R.id.actionBar_webView_close, isShow);
    }

    public static void setActionBarRefreshBtnShow(ActionBar actionBar, boolean isShow) {
        setButtonShow(actionBar, R.id.actionBar_webView_refresh, isShow);
    }

    private static void setButtonShow(ActionBar actionBar, int id, boolean isShow) {
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        View button = actionBar.getCustomView().findViewById(id);
        if (button != null) {
            // INVISIBLE rather than GONE keeps the hidden button's space, so the title does not
            // move when buttons are shown or hidden.
            button.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

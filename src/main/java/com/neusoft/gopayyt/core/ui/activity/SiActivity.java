/*
 * Gives every screen a receiver that finishes it on the exit broadcast; it is registered in
 * onCreate and unregistered in onDestroy. It also supplies helpers that hide the soft keyboard and
 * show short toasts. The isLive flag is true only between onCreate and onDestroy, so a toast
 * requested outside that span, for example from a callback that arrives after the screen has
 * closed, is dropped.
 */
package com.neusoft.gopayyt.core.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.neusoft.gopayyt.core.global.BaseConstants;

/**
 * Base of the app's screens. Subclasses call initView/initData/initEvent themselves after
 * setContentView. Every screen closes when the exit broadcast (BaseConstants.EXIT_ACTION) is sent.
 */
public abstract class SiActivity extends AppCompatActivity {

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each open screen has its own receiver, so a single broadcast finishes all of them.
            finish();
        }
    };

    private boolean isLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exit action is sent with the global sendBroadcast, so the receiver is registered
        // on the context, not on LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseConstants.EXIT_ACTION);
        registerReceiver(exitReceiver, intentFilter);
        isLive = true;
    }

    @Override
    protected void onDestroy() {
        // This balances the registration in onCreate; a subclass that overrides onDestroy has to
        // call super, or the receiver stays registered.
        unregisterReceiver(exitReceiver);
        isLive = false;
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    protected void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the window whose keyboard is hidden; 0 means no flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token hides the keyboard for this window whichever view has the focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showToast(String info) {
        if (isLive) {
            Toast.makeText(this, "" + info, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (isLive) {
            // Concatenating the text with "" turns styled resource text into plain text.
            Toast.makeText(this, "" + getResources().getText(resId), Toast.LENGTH_SHORT).show();
        }
    }
}

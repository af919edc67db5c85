/*
 * Abstract activity base that finishes itself when a local broadcast with the exit action arrives.
 * It also records whether it is between onCreate and onDestroy, and offers helpers to start
 * activities by class, hide the soft keyboard and show short toasts. The receiver is registered in
 * onCreate and unregistered in onDestroy, so subclasses overriding either must call super.
 */
package com.neusoft.si.j2clib.base.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public abstract class J2CSiActivity extends Activity {

    /**
     * Every intent reaching this receiver finishes the activity. The filter limits delivery to the
     * exit action, so one such broadcast closes every live instance.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Set true at the end of onCreate and false in onDestroy. The showToast methods read it to
     * skip toasts once the activity is destroyed.
     */
    private boolean isLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.neusoft.si.action.EXIT");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        isLive = true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        isLive = false;
        super.onDestroy();
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * 转移activity，不传递数据
     */
    public void turnTo(Class<?> targetActivityC) {
        Intent intent = new Intent();
        intent.setClass(this, targetActivityC);
        startActivity(intent);
    }

    /**
     * 转移activity，传递参数
     */
    public void turnTo(Class<?> targetActivityC, Intent ittent) {
        // Sets the component on the caller's intent, so its extras go with it and the passed
        // intent itself is changed.
        ittent.setClass(this, targetActivityC);
        startActivity(ittent);
    }

    protected void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the keyboard for that view's window is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers the whole window when no particular view is at hand.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showToast(String info) {
        if (isLive) {
            // Concatenating with "" turns a null info into the text "null".
            Toast.makeText(this, "" + info, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (isLive) {
            // Concatenation flattens the resource CharSequence, which may carry styling, into a
            // plain String.
            Toast.makeText(this, "" + getResources().getText(resId), Toast.LENGTH_SHORT).show();
        }
    }
}

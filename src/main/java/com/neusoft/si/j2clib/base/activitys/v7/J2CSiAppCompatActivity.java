/*
 * Abstract AppCompatActivity base that finishes itself when a local broadcast with the exit action
 * arrives. It also records whether it is between onCreate and onDestroy, and offers helpers to
 * start activities by class, hide the soft keyboard and show short toasts. Registration happens in
 * onCreate and unregistration in onDestroy on the same LocalBroadcastManager, so subclasses
 * overriding either must call super.
 */
package com.neusoft.si.j2clib.base.activitys.v7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public abstract class J2CSiAppCompatActivity extends AppCompatActivity {

    /**
     * Every intent delivered here finishes the activity. The filter admits only the exit action,
     * so a single broadcast closes all live instances.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * True from the end of onCreate until onDestroy. The showToast methods check it so no toast is
     * shown after destruction.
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
        // The caller's intent is modified in place, and its extras travel with the launch.
        ittent.setClass(this, targetActivityC);
        startActivity(ittent);
    }

    protected void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the given view, so that view's window loses the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token stands for the whole window when no specific view is available.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showToast(String info) {
        if (isLive) {
            // A null info is shown as the text "null" because of the string concatenation.
            Toast.makeText(this, "" + info, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (isLive) {
            // The resource text, possibly styled, is flattened into a plain String by
            // concatenation.
            Toast.makeText(this, "" + getResources().getText(resId), Toast.LENGTH_SHORT).show();
        }
    }
}

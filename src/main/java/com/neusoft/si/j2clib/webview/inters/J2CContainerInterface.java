/*
 * Declares what a web container must handle: page signals to open, replace, send, go back or
 * broadcast, each carried as a JSON object, plus image views, reloading, closing, back navigation
 * and access to its stack of TenView pages.
 */
package com.neusoft.si.j2clib.webview.inters;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.webview.views.TenView;

import java.util.Stack;

/**
 * @Filename J2CContainerInterface
 * @Description J2C容器接口类
 */

public interface J2CContainerInterface {

    void receivedOpenSignal(JSONObject jsonObject);
    void receivedReplaceSignal(JSONObject jsonObject);
    void receivedSendSignal(JSONObject jsonObject);
    void receivedBackSignal(JSONObject jsonObject);
    void receivedBroadcastSignal(JSONObject jsonObject);

    void performViewCimg(View caimgView, int command);
    void closeViewCimg();

    void handleReload();
    void handleCloseProcess();
    //页面后退需要优先子页面处理的时候调用true
    boolean handleDirectPageBackProcess();
    //页面后退需要优先容器接口处理的时候调用true
    boolean handleBackProcess();

    Stack<TenView> getStack();


}

/*
 * Supplies the web-view screen for this container, built from layouts instead of code. The title
 * bar's back arrow and return text both call the hosting activity's back handling, and its close
 * text finishes that activity. The context must therefore be a TenBaseSiWebViewActivity, or the
 * cast in each click handler throws. After the base handlers are registered, four bridge handlers
 * are added that pages can call. Each one replies by loading a javascript: URL that calls a J2C
 * function, and does not use the callback object it is given.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyy.jsbridge.HyyBridgeHandler;
import com.hyy.jsbridge.HyyCallBackFunction;
import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.util.JsonUtil;
import com.neusoft.si.j2clib.base.util.StrUtil;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.inters.J2CContainerInterface;
import com.neusoft.si.j2clib.webview.views.TenView;
import com.neusoft.si.j2clib.webview.views.TenWebView;

public class YbbTenView extends TenView {
    private ImageView ivBack;
    TenWebView myWebView;

    public YbbTenView(J2CContainerInterface jcci, Context context, JSONObject configObject) {
        super(jcci, context, configObject);
    }

    public YbbTenView(Context context) {
        super(context);
    }

    public YbbTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TenWebView genAndInitWebview(LayoutInflater inflater) {
        // Inflated with no parent, so the caller decides where the web view is attached.
        TenWebView tenWebView = (TenWebView) inflater.inflate(R.layout.j2clib_ten_webview, null);
        return tenWebView;
    }

    @Override
    protected View genAndInitTitleView(LayoutInflater inflater) {
        View topBar = inflater.inflate(R.layout.j2clib_a1_title_and_back_fybb, null);
        TextView titleTV = (TextView) topBar.findViewById(R.id.textViewTitle);
        // Uses the inherited titleName as it stands when the bar is built; a later change does not
        // update this text.
        titleTV.setText(titleName);
        ivBack = (ImageView) topBar.findViewById(R.id.imageViewBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity) getmContext()).handleBackProcess();
            }
        });
        final TextView imageViewClose = (TextView) topBar.findViewById(R.id.imageViewClose);
        final TextView tv_return = (TextView) topBar.findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity) getmContext()).handleBackProcess();
            }
        });
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity) getmContext()).finish();
            }
        });
        return topBar;
    }

    @Override
    protected void registerNativeMethod4J2C() {
        // Runs the base registration first, so its handlers stay in place and these four are added
        // on top.
        super.registerNativeMethod4J2C();
        //这里是注册了一个 WebView 和 JS 互相调用的方法
        //第一个参数是 JS 调用Native 的时候传过来的方法名，
        //第二个参数是需要做的处理
        myWebView = getTenWebView();
        myWebView.registerHandler("Native.requestGetToken4Nanning", new HyyBridgeHandler() {
            @Override
            //data 是JS 传递过来的参数
            public void handler(String data, HyyCallBackFunction function) {
                // Stays null if getToken throws, and the reply below is still sent, so the page
                // gets an answer either way.
                String result = null;
                try {
                    result = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The token is JSON and may contain quotes, so it is escaped before being placed
                // inside the single-quoted JS string literal.
                String webCallBackStr = "javascript:J2C.onGetTokenSuccessed4NanNing('" + StrUtil.escapeJsString(result) + "')";
                myWebView.loadUrl(webCallBackStr);
            }
        });
        myWebView.registerHandler("Native.requestISLogin", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // Replies with the fixed string yes, whatever the page sends in data.
                String webCallBackStr = "javascript:J2C.requestISLoginSuccessed('" + "yes" + "')";
                myWebView.loadUrl(webCallBackStr);
            }
        });
        myWebView.registerHandler("Native.requestInjuryCertification", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // Replies with the fixed value 1, whatever the page sends.
                String webCallBackStr = "javascript:J2C.requestInjuryCertificationSuccessed('" + "1" + "')";
                myWebView.loadUrl(webCallBackStr);
            }
        });
        myWebView.registerHandler("Native.requestPensionCertification", new HyyBridgeHandler() {
            @Override
            public void handler(String data, HyyCallBackFunction function) {
                // Same fixed reply of 1 as the injury handler, under its own J2C callback name.
                String webCallBackStr = "javascript:J2C.requestPensionCertificationSuccessed('" + "1" + "')";
                myWebView.loadUrl(webCallBackStr);
            }
        });
    }

    /**
     * Serializes the static person info held by SimpleSiWebView4YunActivity to JSON; declared to
     * throw, so the token handler catches any failure.
     */
    public String getToken() throws Exception {
        return JsonUtil.encode(SimpleSiWebView4YunActivity.mPersonInfo);
    }
}

// Stand-in for the vendor JsBridge com.hyy.jsbridge (no registry serves it), on the Tencent X5 WebView.
// The page calls window.WebViewJavascriptBridge.callHandler(name, data, callback); the call reaches the native
// handler registered under that name through a JavaScript interface, and the handler's answer goes back to the
// page's callback. The script that defines WebViewJavascriptBridge is put into each page when it has loaded,
// and the page is told by the event "WebViewJavascriptBridgeReady".
package com.hyy.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class HyyBridgeWebView extends WebView {
    private static final String INTERFACE_NAME = "__j2cNativeBridge";
    static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},uid=0,handlers={};"
            + "function callHandler(name,data,cb){var id='';"
            + "if(typeof data==='function'){cb=data;data=null;}"
            + "if(cb){uid++;id='cb_'+uid+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "var s=(data===undefined||data===null)?null:(typeof data==='string'?data:JSON.stringify(data));"
            + "window." + INTERFACE_NAME + ".send(name||'',s,id);}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:callHandler,"
            + "send:function(data,cb){callHandler('',data,cb);},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "init:function(fn){},"
            + "_handleMessageFromNative:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');"
            + "ev.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, HyyBridgeHandler> messageHandlers = new HashMap<String, HyyBridgeHandler>();
    private HyyBridgeHandler defaultHandler = new HyyDefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HyyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HyyBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HyyBridgeWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeEntry(), INTERFACE_NAME);
        setWebViewClient(generateBridgeWebViewClient());
    }

    protected HyyBridgeWebViewClient generateBridgeWebViewClient() {
        return new HyyBridgeWebViewClient(this);
    }

    public void registerHandler(String handlerName, HyyBridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(HyyBridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Puts the script that defines WebViewJavascriptBridge into the page now shown. */
    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    /** Runs a call from the page on the main thread. */
    void dispatch(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HyyBridgeHandler handler = messageHandlers.get(handlerName);
                if (handler == null) {
                    handler = defaultHandler;
                }
                if (handler == null) {
                    return;
                }
                HyyCallBackFunction function = null;
                if (callbackId != null && callbackId.length() > 0) {
                    function = new HyyCallBackFunction() {
                        @Override
                        public void onCallBack(final String response) {
                            final String js = "WebViewJavascriptBridge._handleMessageFromNative("
                                    + JSON.toJSONString(callbackId) + "," + JSON.toJSONString(response) + ");";
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                evaluateJavascript(js, null);
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        evaluateJavascript(js, null);
                                    }
                                });
                            }
                        }
                    };
                }
                handler.handler(data, function);
            }
        });
    }

    class NativeEntry {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            dispatch(handlerName, data, callbackId);
        }
    }
}

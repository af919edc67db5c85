// Stand-in for the vendor JsBridge com.hyy.jsbridge (no registry serves it): the handler for calls that name no registered handler.
package com.hyy.jsbridge;

public class HyyDefaultHandler implements HyyBridgeHandler {
    @Override
    public void handler(String data, HyyCallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}

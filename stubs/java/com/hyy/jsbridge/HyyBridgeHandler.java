// Stand-in for the vendor JsBridge com.hyy.jsbridge (no registry serves it): a native handler that a page calls by name.
package com.hyy.jsbridge;

public interface HyyBridgeHandler {
    void handler(String data, HyyCallBackFunction function);
}

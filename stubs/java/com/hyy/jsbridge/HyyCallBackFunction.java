// Stand-in for the vendor JsBridge com.hyy.jsbridge (no registry serves it): the answer a native handler sends back to the page.
package com.hyy.jsbridge;

public interface HyyCallBackFunction {
    void onCallBack(String data);
}

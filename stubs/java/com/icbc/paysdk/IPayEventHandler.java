// Stand-in for the ICBC pay SDK, which no registry serves: implemented by the app's screen that
// receives pay results (ICBCAPI.handleIntent calls it).
package com.icbc.paysdk;

import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

public interface IPayEventHandler {
    void onResp(PayResp resp);

    void onErr(ReqErr err);
}

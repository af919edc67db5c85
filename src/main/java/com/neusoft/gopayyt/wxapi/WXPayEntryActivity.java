/*
 * Receives the WeChat Pay result callbacks through its own IWXAPI, created here rather than shared
 * with the login flow. Each delivered intent goes to the SDK, and onResp maps pay responses to
 * PayManager.callback statuses: 1 for success, 2 for error and 3 for cancel. A back press also
 * reports status 3, and the cancel result reuses that path.
 */
package com.neusoft.gopayyt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.neusoft.gopayyt.payment.utils.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// 微信支付回调
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new RelativeLayout(this));
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onBackPressed() {
        // Status 3 is reported before super finishes the activity, both for a real back press and
        // for a cancelled payment routed here from onResp.
        PayManager.callback(this, 3, "支付被取消");
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses that are not payments are ignored, as are error codes outside 0, -1 and -2,
        // and in those cases the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:// 成功
                    PayManager.callback(this, 1, resp.errStr);
                    finish();
                    break;
                case -1:// 错误
                    PayManager.callback(this, 2, resp.errStr);
                    finish();
                    break;
                // Cancel reuses onBackPressed so that the status-3 callback and the finish happen
                // in one place.
                case -2:// 取消
                    onBackPressed();
                    break;
            }
        }
    }
}

/*
 * Receives the WeChat SDK callbacks that follow a login request, using the IWXAPI held statically
 * by LoginActivity. onCreate and onNewIntent hand the incoming intent to the SDK, which reports
 * the outcome through onResp. A successful auth response forwards its code by starting the
 * login_result action inside this app's package. Any other outcome may show a toast and then
 * starts the same action without a code. Every path through onResp ends by finishing this
 * activity.
 */
package com.neusoft.gopayyt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

// 微信登录回调
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        if (LoginActivity.wxApi == null) {
            //如果微信登陆回调过来的API为空，则不向下执行
            setResult(RESULT_CANCELED);
            finish();
        } else {
            //代码到这里说明微信认证api不为空，向下执行
            LoginActivity.wxApi.registerApp("YOUR_WX_APP_ID");
            try {
                boolean result = LoginActivity.wxApi.handleIntent(getIntent(), this);//这里this要求实现IWXAPIEventHandler（微信登陆回调）
                if (!result) {
                    //如果微信api中的handleintent结果是false，也终止此次activity
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            String msg = null;
            switch (resp.errCode) {
                // A success that is not a SendAuth response leaves msg null, so no toast is shown
                // and control falls through to the code-less start below.
                case BaseResp.ErrCode.ERR_OK:
                    if (resp instanceof SendAuth.Resp) {
                        String code = ((SendAuth.Resp) resp).code;
                        Intent intent = new Intent();
                        intent.setAction("com.neusoft.gopayyt.login_result");
                        intent.setPackage(getPackageName());
                        intent.putExtra("code", code);
                        // Started as an action limited to this app's package so the login screen receives the code.
                        // This return skips the second start below.
                        startActivity(intent);
                        finish();
                        return;
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    msg = "登录被取消";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    msg = "登录被拒绝";
                    break;
                default:
                    // The SDK's own error text is used here; when it is null, no toast is shown.
                    msg = resp.errStr;
                    break;
            }
            if (msg != null) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
        // Reached for a cancel, a denial, other errors, a null response and a non-auth success;
        // this start carries no code extra and no package restriction.
        Intent intent = new Intent();
        intent.setAction("com.neusoft.gopayyt.login_result");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike onCreate, a null wxApi here leaves the activity open instead of finishing it.
        if (LoginActivity.wxApi != null && !LoginActivity.wxApi.handleIntent(intent, this)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}

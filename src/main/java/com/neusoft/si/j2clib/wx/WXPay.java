/*
 * Wraps the WeChat open SDK to launch a mini program and hand the result to one pending callback.
 * init creates a single shared instance on its first call, and getInstance returns null until
 * then. doOpenMiniProgram stores the callback and sends a launch request when the app is
 * installed. If the app is not installed, it shows a toast and reports NO_OR_LOW_WX at once.
 * onResp is called when the response arrives; it passes the result to the stored callback and
 * clears it, so each callback fires at most once.
 */
package com.neusoft.si.j2clib.wx;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 使用步骤：
 * 1.初始化此类 {@link #init(Context, String)}
 * 2.在需要的业务地方获取实例对象 {@link #getInstance()}
 * 3.调用拉起小程序方法  {@link #doOpenMiniProgram(Context, String, String, String, WXPayResultCallBack)}
 */
@SuppressWarnings("unused")
public class WXPay {

    public final static String SHARE_SCENE_TIMELINE = "1";//1朋友圈；0朋友
    public final static String SHARE_SCENE_SESSION = "0";//1朋友圈；0朋友

    private static final String TAG = "WXPay";
    public static final String NO_OR_LOW_WX_STR = "未安装微信或微信版本过低";
    /**
     * Codes are paired with the message strings above and passed to WXPayResultCallBack.onResped.
     */
    public static final int NO_OR_LOW_WX = 1;
    public static final String ERROR_PAY_PARAM_STR = "参数错误";
    public static final int ERROR_PAY_PARAM = 2;
    public static final String ERROR_PAY_STR = "交易失败";
    public static final int ERROR_PAY = 3;
    /**
     * Holds only one pending callback, so a second launch before a response replaces the first.
     */
    private WXPayResultCallBack mCallback;
    private IWXAPI mWXApi;
    private String mPayParam;

    private static WXPay mWXPay;

    public WXPay(Context context, String appId) {
        // The API is created without an app ID and then registered with the one given.
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(appId);
    }

    /**
     * 初始化此类,必须first call
     *
     * @param context
     * @param WxAppId 所用微信的appID
     */
    public static void init(Context context, String WxAppId) {
        // Only the first call creates the instance; later calls with a different app ID are
        // ignored.
        if (mWXPay == null) {
            mWXPay = new WXPay(context, WxAppId);
        }
    }

    /**
     * 获取微信支付实例
     */
    public static WXPay getInstance() {
        return mWXPay;
    }

    /**
     * @return
     */
    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * ==================
     * 拉起小程序
     * ==================
     *
     * @param userName      拉起的小程序的username
     * @param path          拉起小程序页面的可带参路径，不填默认拉起小程序首页
     * @param miniProgramID 小程序版本类型  正式版："RELEASE"；开发版："TEST"；体验版："PREVIEW"
     * @param callBack
     */
    public void doOpenMiniProgram(Context context, String userName, String path, String miniProgramID,  WXPayResultCallBack
            callBack) {
        // Stored before the install check because both branches may report through it.
        this.mCallback = callBack;
        if (checkInstall()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            // 非必须
            if (!TextUtils.isEmpty(path)) {
                req.path = path;
            }
            // 非必须
            if (!TextUtils.isEmpty(miniProgramID)) {
                // PREVIEW maps to 2, TEST to 1 and RELEASE to 0; any other non-empty value leaves
                // miniprogramType as Req sets it.
                if ("PREVIEW".equals(miniProgramID)) {
                    req.miniprogramType = 2;
                } else if ("TEST".equals(miniProgramID)) {
                    req.miniprogramType = 1;
                } else if ("RELEASE".equals(miniProgramID)) {
                    req.miniprogramType = 0;
                }
            } else {
                // No type given means the release build, type 0.
                req.miniprogramType = 0;
            }
            // The result is not returned here; it comes back later through onResp.
            mWXApi.sendReq(req);
        } else {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            if (mCallback != null) {
                mCallback.onResped(NO_OR_LOW_WX, NO_OR_LOW_WX_STR, null);
            }
        }
    }

    /**
     * 接收到微信返回码
     *
     * @param RespErrorCode
     * @param Result
     */
    public void onResp(int RespErrorCode, String Result, String ErrorMsg) {
        // With no pending callback, the response is dropped.
        if (mCallback == null) {
            return;
        }
        mCallback.onResped(RespErrorCode, Result, ErrorMsg);
        // Cleared so a repeated response cannot reach the same callback twice.
        mCallback = null;
    }

    private boolean check() {
        // Requires both installation and a supported API level at or above this fixed minimum.
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= 570425345;
    }

    private boolean checkInstall() {
        // Tests installation only, not the app's version.
        return mWXApi.isWXAppInstalled();
    }

    /**
     * 支付回调接口
     */
    public interface WXPayResultCallBack {
        /**
         * @param code
         * @param result
         */
        void onResped(final int code, String result, String ErrorMsg);
    }
}

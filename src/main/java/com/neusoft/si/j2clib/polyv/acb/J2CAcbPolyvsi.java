package com.neusoft.si.j2clib.polyv.acb;

import android.content.Context;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.neusoft.si.j2clib.polyv.polyvsdk.PolyvUserClient;

/**
 * 保利威视模块2C初始化类
 *
 */
public class J2CAcbPolyvsi {
    /**
     * 默认的appid和secret
     */
    private static final String DEMO_APP_KEY = "YOUR_APP_KEY";
    private static final String DEMO_APP_SECRET = "YOUR_APP_SECRET";

    /**
     * 是否使用投屏功能
     */
    public static boolean isScreencastUsed;

    /**
     * 使用保利威SDK云课堂功能,请先获取SDK的AppId、AppSecret和UserId
     *
     * @param context         Context
     * @param appId           应用的ID
     * @param appSecret       应用的密匙
     * @param userId          视频user_id(即视频来源账户id)
     * @param screencastKey   投屏验证的key
     * @param screencastIv    投屏验证的iv
     * @param isScreencastUse 是否使用投屏功能
     */
    public static void init(Context context, String appId, String appSecret, String userId, boolean isScreencastUse, String screencastKey, String screencastIv) {

        // 初始化实例
        initPolyvCilent(context, appId, appSecret, userId);

        // The flag is stored even when the key or iv is empty, so isScreencastUsed can be true
        // while the screencast setup is skipped.
        isScreencastUsed = isScreencastUse;
        if (isScreencastUsed) {
            // key和iv都不为空时才进行初始化
            if (!TextUtils.isEmpty(screencastKey) && !TextUtils.isEmpty(screencastIv)) {
                J2CAcbPolyvsi.initScreencast(context, screencastKey, screencastIv);
            }
        }
    }

    /**
     * 使用保利威SDK播放器初始化需要的参数
     *
     * @param context   Context
     * @param appId     应用的ID
     * @param appSecret 应用的密匙
     * @param userId    视频user_id(即视频来源账户id)
     */
    public static void initPolyvCilent(Context context, String appId, String appSecret, String userId) {
        // 使用实例
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        // 设置userId、appId、appSecret
        client.setConfig(userId, appId, appSecret, context);
        // setConfig is called before initSetting, and the download directory and queue count are
        // set only after both.
        client.initSetting(context);
        // 设置下载目录
        initDownloadDir(context);
        // 设置下载队列数为1
        PolyvDownloaderManager.setDownloadQueueCount(1);
    }

    /**
     * 设置下载目录
     */
    private static void initDownloadDir(Context context) {
        PolyvUserClient.getInstance().initDownloadDir(context);
    }

    /**
     * 初始化投屏的Key和Iv
     *
     * @param context    Context
     * @param screencastKey 验证的key
     * @param screencastIv  验证的iv
     */
    public static void initScreencast(Context context, String screencastKey, String screencastIv) {
        //TODO 尚未实现
    }

}

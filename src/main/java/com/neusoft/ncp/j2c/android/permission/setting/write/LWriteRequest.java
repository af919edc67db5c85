/*
 * A write-settings request that reports success on start, with no check and no user interaction.
 */
package com.neusoft.ncp.j2c.android.permission.setting.write;

import com.neusoft.ncp.j2c.android.permission.source.Source;

/**
 * Android 6.0以下：修改系统设置的权限在安装时已授予
 */
public class LWriteRequest extends BaseRequest {

    public LWriteRequest(Source source) {
        super(source);
    }

    @Override
    public void start() {
        callbackSucceed();
    }
}

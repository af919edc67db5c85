/*
 * Hands out write requests for a source. The request type is picked once per process: the static
 * block installs the M factory on API 23 and above and the L factory below that. Every write()
 * call then asks that shared factory for a new request bound to this instance's source.
 */
package com.neusoft.ncp.j2c.android.permission.setting;

import android.os.Build;

import com.neusoft.ncp.j2c.android.permission.setting.write.LWriteRequestFactory;
import com.neusoft.ncp.j2c.android.permission.setting.write.MWriteRequestFactory;
import com.neusoft.ncp.j2c.android.permission.setting.write.WriteRequest;
import com.neusoft.ncp.j2c.android.permission.source.Source;

public class Setting {
    private Source mSource;

    private static SettingRequestFactory SETTING_REQUEST_FACTORY;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SETTING_REQUEST_FACTORY = new MWriteRequestFactory();
        } else {
            SETTING_REQUEST_FACTORY = new LWriteRequestFactory();
        }
    }

    public Setting(Source source) {
        this.mSource = source;
    }

    public WriteRequest write() {
        return SETTING_REQUEST_FACTORY.create(mSource);
    }

    public interface SettingRequestFactory {
        WriteRequest create(Source source);
    }
}

/*
 * Factory that Setting picks below API 23; each call wraps the given source in a new
 * LWriteRequest.
 */
package com.neusoft.ncp.j2c.android.permission.setting.write;

import com.neusoft.ncp.j2c.android.permission.setting.Setting;
import com.neusoft.ncp.j2c.android.permission.source.Source;

public class LWriteRequestFactory implements Setting.SettingRequestFactory {

    @Override
    public WriteRequest create(Source source) {
        return new LWriteRequest(source);
    }
}

/*
 * Factory that Setting picks on API 23 and above; each call wraps the given source in a new
 * MWriteRequest.
 */
package com.neusoft.ncp.j2c.android.permission.setting.write;

import com.neusoft.ncp.j2c.android.permission.setting.Setting;
import com.neusoft.ncp.j2c.android.permission.source.Source;

public class MWriteRequestFactory implements Setting.SettingRequestFactory {

    @Override
    public WriteRequest create(Source source) {
        return new MWriteRequest(source);
    }
}

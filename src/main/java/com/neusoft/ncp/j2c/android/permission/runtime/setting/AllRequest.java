/*
 * Fulfils the setting-request contract by handing the stored source to a new SettingPage on each
 * start call and starting it with the caller's request code.
 */
package com.neusoft.ncp.j2c.android.permission.runtime.setting;

import com.neusoft.ncp.j2c.android.permission.source.Source;

public class AllRequest implements SettingRequest {
    private Source mSource;

    public AllRequest(Source source) {
        mSource = source;
    }

    @Override
    public void start(int requestCode) {
        SettingPage settingPage = new SettingPage(mSource);
        settingPage.start(requestCode);
    }

}

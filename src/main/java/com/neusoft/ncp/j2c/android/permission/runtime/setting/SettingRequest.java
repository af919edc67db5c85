/*
 * Contract for a request that opens a settings screen under a request code.
 */
package com.neusoft.ncp.j2c.android.permission.runtime.setting;

public interface SettingRequest {
    void start(int requestCode);
}

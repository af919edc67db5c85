/*
 * Declares the two ways to build a runtime permission request, from single permissions or from
 * whole groups, and a way to open a setting request.
 */
package com.neusoft.ncp.j2c.android.permission.runtime.option;

import android.support.annotation.NonNull;

import com.neusoft.ncp.j2c.android.permission.runtime.PermissionRequest;
import com.neusoft.ncp.j2c.android.permission.runtime.setting.SettingRequest;

public interface RuntimeOption {

    PermissionRequest permission(@NonNull String... permissions);

    PermissionRequest permission(@NonNull String[]... groups);

    SettingRequest setting();
}

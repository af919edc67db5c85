/*
 * Fluent contract for a write-setting request: set an optional rationale and result actions, each
 * returning the request, then call start.
 */
package com.neusoft.ncp.j2c.android.permission.setting.write;

import com.neusoft.ncp.j2c.android.permission.Action;
import com.neusoft.ncp.j2c.android.permission.Rationale;

public interface WriteRequest {

    WriteRequest rationale(Rationale<Void> rationale);

    WriteRequest onGranted(Action<Void> granted);

    WriteRequest onDenied(Action<Void> denied);

    void start();
}

package com.neusoft.ncp.j2c.android.permission;

import android.content.Context;

/**
 * <p> Authorization to request before the callback, remind the user why the permission is needed. </p>
 */
public interface Rationale<T> {

    /**
     * Start Rationale.
     *
     * @param context   context.
     * @param data      Authorization directive.
     * @param executor  The executor can perform a user's authorization behavior.
     */
    void showRationale(Context context, T data, RequestExecutor executor);
}

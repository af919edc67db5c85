package com.neusoft.ncp.j2c.android.permission;

/**
 * Implement the actual processing services.
 * <p> Now only limited to the authorization will be granted after receiving a callback. </p>
 */
public interface Action<T> {

    /**
     * Called with the request data once authorization has been granted.
     */
    void onAction(T data);
}

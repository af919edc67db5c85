package com.neusoft.ncp.j2c.android.permission;

/**
 * <p> Performer of the authorization request. </p>
 */
public interface RequestExecutor {

    /**
     * Perform authorization.
     */
    void execute();

    /**
     * Refused authorization.
     */
    void cancel();

}

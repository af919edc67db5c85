// Stand-in for the ICBC pay SDK, which no registry serves: the error handed to
// IPayEventHandler.onErr when a result cannot be read.
package com.icbc.paysdk.model;

public class ReqErr {

    private final String errorType;

    public ReqErr(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}

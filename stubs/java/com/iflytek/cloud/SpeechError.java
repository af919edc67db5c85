// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: a plain device stand-in.
package com.iflytek.cloud;

/** An error of the speech service. */
public class SpeechError extends Exception {
    private final int errorCode;
    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        super(errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}

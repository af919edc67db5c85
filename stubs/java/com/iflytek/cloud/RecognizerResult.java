// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: a plain device stand-in.
package com.iflytek.cloud;

/** A recognition result in the SDK JSON text. */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

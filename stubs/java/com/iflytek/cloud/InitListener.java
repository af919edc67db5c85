// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: a plain device stand-in.
package com.iflytek.cloud;

/** Told when the recognizer is ready; code 0 means success. */
public interface InitListener {
    void onInit(int code);
}

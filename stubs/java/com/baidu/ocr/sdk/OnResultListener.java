// Stand-in for the Baidu OCR SDK (com.baidu.ocr), which no registry serves: a plain device stand-in (no recognition engine).
package com.baidu.ocr.sdk;

/** Receives the result or the error of an OCR call. */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(com.baidu.ocr.sdk.exception.OCRError error);
}

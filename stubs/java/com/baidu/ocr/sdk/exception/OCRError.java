// Stand-in for the Baidu OCR SDK (com.baidu.ocr), which no registry serves: a plain device stand-in (no recognition engine).
package com.baidu.ocr.sdk.exception;

/** An error of the OCR service. */
public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}

/*
 * Checked exception that carries a user-facing description, which also serves as the exception
 * message.
 */
package com.neusoft.si.j2clib.bdspeech.core.exception;

/**
 * 语音识别的异常，getDes()为给用户看的说明
 */
public class BdspeechException extends Exception {
    private String des;

    public BdspeechException(String des) {
        super(des);
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}

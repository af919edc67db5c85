package com.neusoft.gopayyt.base.utils.AesUtil;

/**
 * Thrown when AES encryption fails; carries an error code.
 */
public class CryptException extends Exception {

    private final int code;

    public CryptException(int code) {
        // The message carries the code; for example, code 3 gives "Crypt error: 3".
        super("Crypt error: " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

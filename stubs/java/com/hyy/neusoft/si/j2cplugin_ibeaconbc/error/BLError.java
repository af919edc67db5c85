// Stand-in for the vendor iBeacon plugin (com.hyy.neusoft.si.j2cplugin_ibeaconbc), which no registry serves: a plain Bluetooth device stand-in.
package com.hyy.neusoft.si.j2cplugin_ibeaconbc.error;

/** An error code and message; code 0 means no error. */
public class BLError {
    private final int errorCode;
    private final String errorMessage;

    public BLError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BLError && ((BLError) o).errorCode == errorCode;
    }

    @Override
    public int hashCode() {
        return errorCode;
    }
}

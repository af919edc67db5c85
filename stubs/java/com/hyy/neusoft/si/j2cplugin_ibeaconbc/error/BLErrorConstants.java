// Stand-in for the vendor iBeacon plugin (com.hyy.neusoft.si.j2cplugin_ibeaconbc), which no registry serves: a plain Bluetooth device stand-in.
package com.hyy.neusoft.si.j2cplugin_ibeaconbc.error;

/** The known errors. */
public class BLErrorConstants {
    public static final BLError NO_ERROR = new BLError(0, "");
    public static final BLError NOT_SUPPORTED = new BLError(1, "本设备不支持iBeacon");
}

// Stand-in for the vendor iBeacon plugin (com.hyy.neusoft.si.j2cplugin_ibeaconbc), which no registry serves: a plain Bluetooth device stand-in.
package com.hyy.neusoft.si.j2cplugin_ibeaconbc.manager;

import android.content.Context;

import com.hyy.neusoft.si.j2cplugin_ibeaconbc.bean.OKBLEBeacon;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.common.MyLinkedHashMap;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.error.BLError;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.error.BLErrorConstants;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.inter.IbeaconScanResultListener;

import java.util.List;

/**
 * Advertising as a beacon and scanning for beacons. Both need the vendor Bluetooth plugin, which
 * this build does not have: they answer that the device does not support iBeacon.
 */
public class IbeaconManager {
    private static IbeaconManager instance;

    public static synchronized IbeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new IbeaconManager();
        }
        return instance;
    }

    /** @return "" when advertising started, else the error text */
    public String startIbeaconbc(String uuid, int major, int minor) {
        return BLErrorConstants.NOT_SUPPORTED.getErrorMessage();
    }

    public void stopIbeaconbc() {
    }

    public BLError startIbeaconScanWithUuids(List<String> uuids) {
        return BLErrorConstants.NOT_SUPPORTED;
    }

    public void stopIbeaconScan() {
    }

    public void registerIbeaconScanResultListener(IbeaconScanResultListener listener) {
        if (listener != null) {
            listener.onIbeaconScanResultChanged(BLErrorConstants.NOT_SUPPORTED, new MyLinkedHashMap<String, OKBLEBeacon>());
        }
    }

    public void release() {
    }
}

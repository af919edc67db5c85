// Stand-in for the vendor iBeacon plugin (com.hyy.neusoft.si.j2cplugin_ibeaconbc), which no registry serves: a plain Bluetooth device stand-in.
package com.hyy.neusoft.si.j2cplugin_ibeaconbc.inter;

import com.hyy.neusoft.si.j2cplugin_ibeaconbc.bean.OKBLEBeacon;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.common.MyLinkedHashMap;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.error.BLError;

/** Receives the beacons seen by a scan. */
public interface IbeaconScanResultListener {
    void onIbeaconScanResultChanged(BLError error, MyLinkedHashMap<String, OKBLEBeacon> beacons);
}

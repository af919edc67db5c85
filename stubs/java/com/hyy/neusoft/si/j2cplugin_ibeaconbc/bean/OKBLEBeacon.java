// Stand-in for the vendor iBeacon plugin (com.hyy.neusoft.si.j2cplugin_ibeaconbc), which no registry serves: a plain Bluetooth device stand-in.
package com.hyy.neusoft.si.j2cplugin_ibeaconbc.bean;

/** A beacon seen by a scan. */
public class OKBLEBeacon {
    private String uuid;
    private int major;
    private int minor;
    private double distance;
    private int rssi;

    public OKBLEBeacon(String uuid, int major, int minor, double distance, int rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.distance = distance;
        this.rssi = rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public double getDistance() {
        return distance;
    }

    public int getRssi() {
        return rssi;
    }
}

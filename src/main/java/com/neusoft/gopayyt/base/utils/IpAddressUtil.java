package com.neusoft.gopayyt.base.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's IP address, which pay requests carry. saveIpAddress looks it up and keeps it;
 * getIpAddress gives the kept one, or looks it up when none is kept.
 */
public class IpAddressUtil {

    private static final String PREF_NAME = "com.neusoft.gopayyt.ip";
    private static final String KEY_IP = "ip_address";

    /**
     * The kept address is never refreshed here; only saveIpAddress replaces it.
     */
    public static String getIpAddress(Context context) {
        String ip = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_IP, null);
        if (StrUtil.isEmpty(ip)) {
            ip = findIpAddress();
        }
        return ip;
    }

    public static void saveIpAddress(Context context) {
        String ip = findIpAddress();
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_IP, ip).commit();
    }

    /**
     * The first IPv4 address of an active, non-loopback interface; 127.0.0.1 when there is none.
     */
    private static String findIpAddress() {
        try {
            // A null interface list fails inside Collections.list and ends in the catch, which
            // gives 127.0.0.1.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(IpAddressUtil.class, "" + e.getMessage());
        }
        return "127.0.0.1";
    }
}

/*
 * Resolves host names for OkHttp with the system resolver, then reorders the result so IPv4
 * addresses come before all IPv6 ones, and a client that tries addresses in list order reaches
 * IPv4 first.
 */
package com.neusoft.si.j2clib.webview.inters;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class DnsForIPV6 implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        try {
            // IPv4 addresses are placed ahead of all others
            List<InetAddress> addresses = new ArrayList<>();
            for (InetAddress inetAddress : InetAddress.getAllByName(hostname)) {
                if (inetAddress instanceof Inet4Address) {
                    // Inserting at index 0 also reverses the IPv4 addresses among themselves:
                    // resolver order A, B, with v6 address C, gives B, A, C.
                    addresses.add(0, inetAddress);
                } else {
                    addresses.add(inetAddress);
                }
            }
            return addresses;
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour for dns");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}

// Stand-in for the vendor iBeacon plugin (com.hyy.neusoft.si.j2cplugin_ibeaconbc), which no registry serves: a plain Bluetooth device stand-in.
package com.hyy.neusoft.si.j2cplugin_ibeaconbc.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A LinkedHashMap whose values can also be read by position. */
public class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    public V get(int index) {
        return new ArrayList<V>(values()).get(index);
    }
}

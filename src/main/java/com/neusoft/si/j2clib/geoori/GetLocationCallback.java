/*
 * Receives one location as decimal strings, longitude first, or a failure message.
 */
package com.neusoft.si.j2clib.geoori;

public interface GetLocationCallback {
    void onSuccess(String longitude, String latitude);

    void onFail(String stateMsg);
}

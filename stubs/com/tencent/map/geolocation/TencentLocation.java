/*
 * Stand-in for the Tencent location SDK's TencentLocation (a device service that is not served):
 * one fix as TencentLocationManager reports it.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;

    String getAddress();

    double getLongitude();

    double getLatitude();
}

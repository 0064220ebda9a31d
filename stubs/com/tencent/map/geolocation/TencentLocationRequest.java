/*
 * Stand-in for the Tencent location SDK's TencentLocationRequest. The stand-in manager answers from
 * the last fix the device reports, so every request allows a cached fix.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }
}

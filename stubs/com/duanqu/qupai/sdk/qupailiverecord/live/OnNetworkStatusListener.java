/*
 * Stand-in for the live recorder SDK's (QuPai) stream network listener; connection status 1 is
 * connecting, 2 connected, 4 closed. A stand-in, not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

public interface OnNetworkStatusListener {
    void onNetworkBusy();

    void onNetworkFree();

    boolean onNetworkReconnect();

    void onConnectionStatusChange(int currStatus);
}

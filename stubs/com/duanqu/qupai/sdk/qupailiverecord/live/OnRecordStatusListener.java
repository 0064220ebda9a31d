/*
 * Stand-in for the live recorder SDK's (QuPai) device and session listener; a stand-in, not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

public interface OnRecordStatusListener {
    void onDeviceAttach();

    void onSessionAttach();

    void onDeviceDetach();

    void onDeviceAttachFailed(int code);

    void onSessionDetach();

    void onIllegalOutputResolution();
}

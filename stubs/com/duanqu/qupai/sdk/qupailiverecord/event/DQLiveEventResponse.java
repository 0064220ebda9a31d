/*
 * Stand-in for the live recorder SDK's (QuPai) event handler; a stand-in, not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.event;

public interface DQLiveEventResponse {
    void onEvent(DQLiveEvent event);
}

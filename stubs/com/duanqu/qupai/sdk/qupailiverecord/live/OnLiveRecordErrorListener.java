/*
 * Stand-in for the live recorder SDK's (QuPai) error listener; a stand-in, not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

public interface OnLiveRecordErrorListener {
    void onError(int errCode);
}

/*
 * Stand-in for the live recorder SDK's (QuPai) listener of live stream creation; a stand-in, not
 * the SDK.
 */
package com.duanqu.qupai.live;

public interface CreateLiveListener {
    void onCreateLiveError(int errorCode, String message);

    void onCreateLiveSuccess(String pushUrl, String playUrl);
}

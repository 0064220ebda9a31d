/*
 * Stand-in for the live recorder SDK's (QuPai) recorder factory; a stand-in, not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

public class DQLiveMediaRecorderFactory {

    public static DQLiveMediaRecorder createMediaRecorder() {
        return new DQLiveMediaRecorder();
    }
}

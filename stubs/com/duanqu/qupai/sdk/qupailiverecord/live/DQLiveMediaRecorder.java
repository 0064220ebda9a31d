/*
 * Stand-in for the live recorder SDK's (QuPai) camera recorder, a device that can't be had here:
 * a plain stand-in, not the SDK. It keeps the recorder's state (configuration, camera facing,
 * flags, the URL it streams to) and reports status to its listeners as the SDK would; it opens no
 * camera, draws no preview and sends no stream.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

import com.duanqu.qupai.sdk.qupailiverecord.event.DQLiveEvent;
import com.duanqu.qupai.sdk.qupailiverecord.event.DQLiveEventSubscriber;

import java.util.HashMap;
import java.util.Map;

/**
 * init, setPreviewSize, focusing, autoFocus and setZoom have empty bodies, and the listener given
 * to setOnRecordErrorListener is dropped, so no recorder error is ever reported. The SDK's
 * recorder acts on these calls and reports its errors through that listener.
 */
public class DQLiveMediaRecorder {

    private static final int EVENT_INIT_DONE = 4;
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 2;
    private static final int STATUS_CLOSED = 4;

    private final Map<Integer, DQLiveEventSubscriber> mSubscribers = new HashMap<Integer, DQLiveEventSubscriber>();
    private final DQLiveRecordReporter mReporter = new DQLiveRecordReporter();
    private OnRecordStatusListener mStatusListener;
    private OnNetworkStatusListener mNetworkListener;
    private Map<String, Object> mConfigure;
    private int mCameraFacing;
    private int mFlags;
    private String mRecordUrl;

    public void init(Context context) {
    }

    public DQLiveRecordReporter getRecordReporter() {
        return mReporter;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        mStatusListener = listener;
    }

    public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
        mNetworkListener = listener;
    }

    public void setOnRecordErrorListener(OnLiveRecordErrorListener listener) {
    }

    public void subscribeEvent(DQLiveEventSubscriber subscriber) {
        mSubscribers.put(subscriber.getEventType(), subscriber);
    }

    public void unSubscribeEvent(int eventType) {
        mSubscribers.remove(eventType);
    }

    public void prepare(Map<String, Object> configure, Surface surface) {
        mConfigure = configure;
        Object facing = configure.get("camera-facing");
        mCameraFacing = facing instanceof Integer ? (Integer) facing : 0;
        DQLiveEventSubscriber initDone = mSubscribers.get(EVENT_INIT_DONE);
        if (initDone != null) {
            initDone.getResponse().onEvent(new DQLiveEvent(new Bundle()));
        }
        if (mStatusListener != null) {
            mStatusListener.onDeviceAttach();
            mStatusListener.onSessionAttach();
        }
    }

    public void setPreviewSize(int width, int height) {
    }

    public void addFlag(int flag) {
        mFlags |= flag;
    }

    /** Turns to the other camera and answers its facing (1 = front). */
    public int switchCamera() {
        mCameraFacing = mCameraFacing == 1 ? 0 : 1;
        mFlags = 0;
        return mCameraFacing;
    }

    public void startRecord(String url) {
        if (url == null || url.equals(mRecordUrl)) {
            return;
        }
        mRecordUrl = url;
        if (mNetworkListener != null) {
            mNetworkListener.onConnectionStatusChange(STATUS_CONNECTING);
            mNetworkListener.onConnectionStatusChange(STATUS_CONNECTED);
        }
    }

    public void stopRecord() {
        if (mRecordUrl == null) {
            return;
        }
        mRecordUrl = null;
        if (mNetworkListener != null) {
            mNetworkListener.onConnectionStatusChange(STATUS_CLOSED);
        }
    }

    public void reset() {
        stopRecord();
        if (mConfigure != null && mStatusListener != null) {
            mStatusListener.onSessionDetach();
            mStatusListener.onDeviceDetach();
        }
        mConfigure = null;
    }

    public void release() {
        reset();
        mSubscribers.clear();
        mStatusListener = null;
        mNetworkListener = null;
    }

    public void focusing(float x, float y) {
    }

    public void autoFocus(float x, float y) {
    }

    public void setZoom(float scale) {
    }
}

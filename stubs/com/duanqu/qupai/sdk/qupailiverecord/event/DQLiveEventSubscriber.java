/*
 * Stand-in for the live recorder SDK's (QuPai) event subscription: an event type and its handler.
 * A stand-in, not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.event;

public class DQLiveEventSubscriber {

    private final int mEventType;
    private final DQLiveEventResponse mResponse;

    public DQLiveEventSubscriber(int eventType, DQLiveEventResponse response) {
        mEventType = eventType;
        mResponse = response;
    }

    public int getEventType() {
        return mEventType;
    }

    public DQLiveEventResponse getResponse() {
        return mResponse;
    }
}

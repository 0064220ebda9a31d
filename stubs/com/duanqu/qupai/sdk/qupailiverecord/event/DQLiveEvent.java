/*
 * Stand-in for the live recorder SDK's (QuPai) recorder event: its type and values. A stand-in,
 * not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.event;

import android.os.Bundle;

public class DQLiveEvent {

    private final Bundle mBundle;

    public DQLiveEvent(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}

/*
 * Stand-in for the chat SDK's (Hyphenate) connection listener; a stand-in, not the SDK.
 */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}

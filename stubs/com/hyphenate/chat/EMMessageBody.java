/*
 * Stand-in for the chat SDK's (Hyphenate) message body; a stand-in, not the SDK.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}

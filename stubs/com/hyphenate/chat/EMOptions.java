/*
 * Stand-in for the chat SDK's (Hyphenate) options; the app sets none. A stand-in, not the SDK.
 */
package com.hyphenate.chat;

public class EMOptions {
}

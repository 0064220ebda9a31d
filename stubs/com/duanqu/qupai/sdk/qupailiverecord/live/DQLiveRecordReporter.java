/*
 * Stand-in for the live recorder SDK's (QuPai) record statistics reporter; the app reads nothing
 * from it. A stand-in, not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

public class DQLiveRecordReporter {
}

/*
 * Stand-in for the live recorder SDK's (QuPai) watermark setting; the app sets none. A stand-in,
 * not the SDK.
 */
package com.duanqu.qupai.sdk.qupailiverecord.model;

public class DQLiveWatermark {
}

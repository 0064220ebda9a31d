/*
 * Stand-in for the WeChat SDK's request base class. WeChat sign-in and pay are outside
 * services and are not rebuilt here: this plain stand-in only lets the app's code run
 * (see openapi/WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

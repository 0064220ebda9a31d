/*
 * Stand-in for the WeChat SDK's pay request. WeChat pay is a billing service and is not
 * rebuilt here: the stand-in answers every pay request unpaid (see openapi/WXAPIFactory).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}

/*
 * Stand-in for the WeChat SDK's pay answer. WeChat pay is a billing service and is not
 * rebuilt here: the stand-in's answer is always unpaid (see openapi/WXAPIFactory).
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("wx_pay_prepay_id", prepayId);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString("wx_pay_prepay_id");
    }
}

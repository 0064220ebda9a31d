/*
 * Stand-in for the WeChat SDK's answer base class. WeChat sign-in and pay are outside
 * services and are not rebuilt here: this plain stand-in carries an answer in a Bundle,
 * the way the answer reaches the app inside an Intent (see openapi/WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public static final String KEY_TYPE = "wx_resp_type";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("wx_resp_err_code", errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_resp_err_code");
    }
}

/*
 * Stand-in for the WeChat SDK's API factory. WeChat sign-in and pay are outside services
 * (the WeChat app and its servers) and are not rebuilt here. This plain stand-in registers
 * the app (any non-empty app id) and accepts requests; a sign-in request gets no answer of
 * its own (WeChat's answer reaches the app as an Intent to <package>.wxapi.WXEntryActivity),
 * and every pay request is answered unpaid (ERR_COMM) through
 * <package>.wxapi.WXPayEntryActivity. Other requests (shares) are kept in SENT, so a run can
 * show them. handleIntent turns the answer an Intent carries back into the BaseResp the handler gets.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static final List<BaseReq> SENT = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext());
    }

    private static class StandInApi implements IWXAPI {
        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return !TextUtils.isEmpty(appId);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof PayReq) {
                PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_COMM;
                resp.prepayId = ((PayReq) req).prepayId;
                Bundle answer = new Bundle();
                resp.toBundle(answer);
                Intent intent = new Intent()
                        .setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtras(answer)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                SENT.add(req);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            int type = extras.getInt(BaseResp.KEY_TYPE);
            BaseResp[] answers = {new SendAuth.Resp(), new PayResp()};
            for (BaseResp resp : answers) {
                if (resp.getType() == type) {
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
            }
            return false;
        }
    }
}

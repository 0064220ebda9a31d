package com.sohu.kuaizhan.wrapper.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sohu.kuaizhan.wrapper.plugins.login.WeiXin;

/**
 * 微信支付回调页: 把微信带回的支付结果交给WeiXin处理, 然后关闭
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXin.getInstance(WeiXin.mAppId, this).handleIntent(getIntent());
        finish();
    }
}

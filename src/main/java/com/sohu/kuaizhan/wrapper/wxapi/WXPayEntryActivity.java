package com.sohu.kuaizhan.wrapper.wxapi;

/**
 * 微信支付回调页: 同WXEntryActivity, 把微信带回的支付结果交给WeiXin处理, 然后关闭
 */
public class WXPayEntryActivity extends WXEntryActivity {
}

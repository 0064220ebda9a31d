/*
 * Builds an immutable holder of the WeChat pay fields from a page's JSON, mapping the lowercase
 * keys such as "partnerid" onto the fields read through the getters.
 */
package com.sohu.kuaizhan.wrapper.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付参数, 由页面传来的支付JSON生成
 */
public class WeiXinPayBean {

    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    /**
     * Each getString throws JSONException on a missing key, so a partly filled bean is never
     * returned.
     */
    public static WeiXinPayBean createWeiXinBeanFromJson(JSONObject jsonObject) throws JSONException {
        WeiXinPayBean bean = new WeiXinPayBean();
        bean.appId = jsonObject.getString("appid");
        bean.partnerId = jsonObject.getString("partnerid");
        bean.prepayId = jsonObject.getString("prepayid");
        bean.nonceStr = jsonObject.getString("noncestr");
        bean.timeStamp = jsonObject.getString("timestamp");
        bean.sign = jsonObject.getString("sign");
        return bean;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}

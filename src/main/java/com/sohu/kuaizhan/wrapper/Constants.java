package com.sohu.kuaizhan.wrapper;

/**
 * 公用常量
 */
public class Constants {
    //开屏广告链接, 由LaunchActivity交给MainActivity加载
    public static final String EXTRA_AD_URL = "extra_ad_url";
}

package com.sohu.kuaizhan.wrapper.sdk.model;

/**
 * 开屏广告信息
 */
public class Advertise {
    //广告图片url
    public String adUrl;
    //点击广告打开的链接
    public String adLink;
    //跳过按钮位置: 1 上跳过, 其他 下跳过
    public int adType;
    //投放时间窗口 (毫秒)
    public long startTime;
    public long endTime;
}

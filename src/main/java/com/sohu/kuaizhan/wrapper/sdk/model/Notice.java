package com.sohu.kuaizhan.wrapper.sdk.model;

/**
 * 定时公告信息
 */
public class Notice {
    //公告图片url
    public String noticeUrl;
    //点击公告打开的链接
    public String notice_link;
    //显示时间窗口 (毫秒)
    public long startTime;
    public long endTime;
}

package com.sohu.kuaizhan.wrapper.sdk.service;

import com.sohu.kuaizhan.wrapper.sdk.model.Advertise;
import com.sohu.kuaizhan.wrapper.sdk.model.LoadingInfo;
import com.sohu.kuaizhan.wrapper.sdk.model.Notice;
import com.sohu.kuaizhan.wrapper.sdk.model.Version;
import com.sohu.kuaizhan.wrapper.share.ShareConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 应用配置接口 (FSApi), 响应体即模型本身的JSON
 */
public interface ApplicationService {

    //开屏广告
    @GET("/app/advertise")
    Call<Advertise> getAdvertise(@Query("site_id") String siteId);

    //定时公告
    @GET("/app/notice")
    Call<Notice> getNotice(@Query("site_id") String siteId);

    //最新版本
    @GET("/app/version")
    Call<Version> checkVersion(@Query("site_id") String siteId);

    //分享配置, type为"all"时取全部平台
    @GET("/app/share-config")
    Call<ShareConfig> getShareConfig(@Query("site_id") String siteId, @Query("type") String type);

    //加载动画
    @GET("/app/loading")
    Call<LoadingInfo> getLoadingInfo(@Query("site_id") String siteId);

    //推送点击回执, 响应为纯文本
    @GET("/app/push-ack")
    Call<String> ackPushClick(@Query("push_id") String pushId);
}

/*
 * Describes the configuration server for HttpClient: getHost passes a fixed host through
 * KZApplication.host, and getDefaultClient builds a client that sets the Host and User-Agent
 * headers and logs each call.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

/**
 * 应用配置服务器 (广告, 公告, 版本, 分享配置, 加载动画), 接口见ApplicationService
 */
public class FSApi extends BaseApi {

    private static final String FS_HOST = "fs.site-builder.example";

    //FSApi 单例
    final static FSApi FS_API = new FSApi();

    /**
     * Each call builds a new HttpClient, and with it a new Retrofit and OkHttpClient, because
     * HttpClient calls getDefaultClient in its constructor.
     */
    public static HttpClient getHttpClient() {
        return new HttpClient(FS_API);
    }

    @Override
    public OkHttpClient getDefaultClient() {
        return new OkHttpService.Builder()
                .addHost(getHost())
                .addUserAgent(NetworkUtils.getUserAgent())
                .addLogSupport()
                .build();
    }

    @Override
    public String getHost() {
        return KZApplication.host(FS_HOST);
    }
}

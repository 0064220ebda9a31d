/*
 * HttpClient reads the host from getHost to build its base URL and uses getDefaultClient as the
 * transport.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import okhttp3.OkHttpClient;

/**
 * 一组接口所在的服务器: 主机名和访问它的OkHttpClient
 */
public abstract class BaseApi {

    public abstract OkHttpClient getDefaultClient();

    public abstract String getHost();
}

/*
 * Same as HttpClient, except the base URL uses the https scheme.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import com.sohu.kuaizhan.wrapper.sdk.api.BaseApi;

/**
 * 以https访问BaseApi所指服务器的Retrofit
 */
public class HttpsClient extends HttpClient {

    public HttpsClient(BaseApi api) {
        super(api, "https://");
    }
}

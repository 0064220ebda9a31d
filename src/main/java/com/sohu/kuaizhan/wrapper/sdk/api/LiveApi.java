/*
 * Sets up the live backend the same way as the club API. A single LIVE_API instance backs
 * HttpClient and HttpsClient wrappers, obtained from static getters that fill volatile fields by
 * double-checked locking. getDefaultClient builds an OkHttpClient with host, user agent, cookie
 * support and logging, and getHost routes the constant through KZApplication.host.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class LiveApi extends BaseApi {

    private static final String KUAIZHAN_HOST = "live.backend.example";
    private static final String T1_HOST = "live.backend.example";

    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    //LiveApi 单例
    final static LiveApi LIVE_API = new LiveApi();

    public static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            synchronized (LiveApi.class) {
                if (mHttpClient == null) {
                    // The inner null check keeps a thread that waited on the lock from replacing
                    // the value already stored.
                    mHttpClient = new HttpClient(LIVE_API);
                }
            }
        }
        return new HttpClient(LIVE_API);
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (LiveApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(LIVE_API);
                }
            }
        }
        return new HttpsClient(LIVE_API);
    }

    @Override
    public OkHttpClient getDefaultClient() {
        // Each call returns a separately built client.
        return new OkHttpService.Builder().addHost(getHost()).addUserAgent(NetworkUtils.getUserAgent())
                .addCookie().addLogSupport().build();
    }

    @Override
    public String getHost() {
        return KZApplication.host(KUAIZHAN_HOST);
    }
}

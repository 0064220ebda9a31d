/*
 * Binds the club API to one host and an OkHttp setup. A single CLUB_API instance backs HttpClient
 * and HttpsClient wrappers. The static getters fill volatile fields under the class lock using
 * double-checked locking, then build and return a wrapper over CLUB_API. getDefaultClient
 * assembles an OkHttpClient with the host, user agent, cookie support and logging.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class ClubApi extends BaseApi {

    private static final String KUAIZHAN_HOST = "www.site-builder.example";
    private static final String T1_HOST = "www.staging.example";


    /**
     * volatile makes a field written inside the lock visible to threads that read it without the
     * lock in the outer null check.
     */
    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    //ClubApi 单例
    final static ClubApi CLUB_API = new ClubApi();

    public static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            synchronized (ClubApi.class) {
                // The second check stops a thread that waited on the lock from overwriting the
                // value set by the thread before it.
                if (mHttpClient == null) {
                    mHttpClient = new HttpClient(CLUB_API);
                }
            }
        }
        return new HttpClient(CLUB_API);
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (ClubApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(CLUB_API);
                }
            }
        }
        return new HttpsClient(CLUB_API);
    }


    @Override
    public OkHttpClient getDefaultClient() {
        // Builds a new OkHttpClient on every call, with getHost supplying the host.
        return new OkHttpService.Builder()
                .addHost(getHost())
                .addUserAgent(NetworkUtils.getUserAgent())
                .addCookie()
                .addLogSupport()
                .build();
    }

    @Override
    public String getHost() {
        // The constant goes through KZApplication.host instead of being used directly.
        return KZApplication.host(KUAIZHAN_HOST);
    }
}

/*
 * Sets up API access to the club host used for pictures. Static getters lazily fill volatile
 * wrapper fields around PIC_API with double-checked locking. getDefaultClient adds a
 * KZCookieManager cookie jar to every client. It applies addCookie only when the application holds
 * a non-empty account request token.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.KZCookieManager;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class PicApi extends BaseApi {

    private static final String CLUB_HOST = "club.site-builder.example";

    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    //PicApi 单例
    final static PicApi PIC_API = new PicApi();

    public static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            // The lock taken here is the ClubApi class object, the same lock ClubApi's getters
            // take.
            synchronized (ClubApi.class) {
                if (mHttpClient == null) {
                    mHttpClient = new HttpClient(PIC_API);
                }
            }
        }
        return new HttpClient(PIC_API);
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (ClubApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(PIC_API);
                }
            }
        }
        return new HttpsClient(PIC_API);
    }

    @Override
    public OkHttpClient getDefaultClient() {
        OkHttpService.Builder builder = new OkHttpService.Builder();
        // The cookie jar is attached before the token check, so it is present whether or not a
        // token exists.
        builder.addHost(getHost()).addUserAgent(NetworkUtils.getUserAgent()).addLogSupport()
                .addCookieJar(new KZCookieManager());
        String token = KZApplication.getInstance().getAccontRequestToken();
        // For example, a null or empty token skips addCookie, while any non-empty token adds it.
        if (!TextUtils.isEmpty(token)) {
            builder.addCookie();
        }
        return builder.build();
    }

    @Override
    public String getHost() {
        // The club host constant goes through KZApplication.host.
        return KZApplication.host(CLUB_HOST);
    }
}

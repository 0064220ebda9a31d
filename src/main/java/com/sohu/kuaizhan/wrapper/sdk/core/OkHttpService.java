/*
 * The Builder wraps one OkHttpClient.Builder, and each add method appends an application
 * interceptor; the chosen ones run in the order they were added. So with FSApi's order, the logger
 * sees the request after Host and User-Agent are set. The add methods return the builder for
 * chaining, and build creates the client.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;

import java.io.IOException;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 各服务器共用的OkHttpClient构建
 */
public class OkHttpService {

    public static class Builder {
        private final OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();

        /**
         * 请求头Host
         */
        public Builder addHost(final String host) {
            mBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // header() replaces any Host value already on the request instead of adding a
                    // second one.
                    return chain.proceed(chain.request().newBuilder().header("Host", host).build());
                }
            });
            return this;
        }

        public Builder addUserAgent(final String userAgent) {
            mBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The same replacement rule applies to User-Agent.
                    return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
                }
            });
            return this;
        }

        /**
         * 带上登录用户的Cookie: 页面的Cookie, 没有时用保存的access_token
         */
        public Builder addCookie() {
            mBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    KZApplication app = KZApplication.getInstance();
                    // The values are read on each request, so a login after the client is built
                    // still applies. A page cookie wins; the token is used only when it is empty,
                    // e.g. an empty cookie and a token "abc" send "access_token=abc".
                    String cookie = app.mCookie;
                    if (TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(app.getAccontRequestToken())) {
                        cookie = "access_token=" + app.getAccontRequestToken();
                    }
                    Request request = chain.request();
                    // With neither value set, the request goes on unchanged.
                    if (!TextUtils.isEmpty(cookie)) {
                        request = request.newBuilder().header("Cookie", cookie).build();
                    }
                    return chain.proceed(request);
                }
            });
            return this;
        }

        public Builder addLogSupport() {
            mBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    LogUtils.d(request.method() + " " + request.url() + " -> " + response.code());
                    return response;
                }
            });
            return this;
        }

        public Builder addCookieJar(CookieJar cookieJar) {
            // A cookie jar here works apart from addCookie's interceptor; the two can be combined
            // on one client.
            mBuilder.cookieJar(cookieJar);
            return this;
        }

        public OkHttpClient build() {
            return mBuilder.build();
        }
    }
}

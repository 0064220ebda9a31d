/*
 * Sends requests through one lazily built OkHttpClient that adds the user agent and the logged-in
 * cookie. Two call styles are offered: a blocking execute that turns network errors into null, and
 * enqueue for async use.
 */
package com.sohu.kuaizhan.wrapper.community.okhttp;

import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发送OkRequestFactory构造的请求，带登录用户的cookie
 */
public class OkHttpUtils {

    // 视频文件最大20M，上传超时放宽
    private static final int TIMEOUT_SECONDS = 120;

    private static OkHttpClient mClient;

    /**
     * Synchronized so concurrent first calls still build only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpService.Builder()
                    .addUserAgent(NetworkUtils.getUserAgent())
                    .addCookie()
                    .build()
                    .newBuilder()
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /**
     * 同步请求，网络错误时返回null，只在工作线程调用
     */
    public static Response execute(Request request) {
        try {
            return getClient().newCall(request).execute();
        } catch (IOException e) {
            // A null return means an IOException; on success the caller owns the Response and must
            // close it.
            return null;
        }
    }

    /**
     * 异步请求，回调在OkHttp的工作线程
     */
    public static void enqueue(Request request, Callback callback) {
        getClient().newCall(request).enqueue(callback);
    }
}

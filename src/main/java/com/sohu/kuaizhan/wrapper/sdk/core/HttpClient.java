/*
 * Wraps one Retrofit per instance built from a BaseApi: the base URL is the scheme plus the host
 * plus "/", and the transport is the API's default client. getService returns the typed interface,
 * and every callback is posted to the main looper through a Handler.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.sohu.kuaizhan.wrapper.sdk.api.BaseApi;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 以http访问BaseApi所指服务器的Retrofit, 回调在主线程执行
 */
public class HttpClient {

    private final Retrofit mRetrofit;

    public HttpClient(BaseApi api) {
        // Plain http by default; HttpsClient passes its own scheme through the protected
        // constructor.
        this(api, "http://");
    }

    protected HttpClient(BaseApi api, String scheme) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mRetrofit = new Retrofit.Builder()
                .baseUrl(scheme + api.getHost() + "/")
                .client(api.getDefaultClient())
                // String 响应为纯文本, 所以 scalars 要在 Gson 之前
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Callbacks go through the main looper's Handler, so ResultCallback code
                        // may touch views.
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    public <T> T getService(Class<T> service) {
        return mRetrofit.create(service);
    }
}

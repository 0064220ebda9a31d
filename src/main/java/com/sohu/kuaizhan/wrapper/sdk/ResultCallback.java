/*
 * The three hooks by default do nothing or log, so a subclass overrides only the outcomes it
 * needs; each Retrofit call ends in exactly one of them.
 */
package com.sohu.kuaizhan.wrapper.sdk;

import com.sohu.kuaizhan.wrapper.utils.LogUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求回调: 2xx 交给onSuccess (body可能为null), 其他状态码交给onResponseFailure,
 * 请求本身失败交给onRequestFailure. 回调在主线程执行.
 */
public abstract class ResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // A 2xx reply with no content, such as 204, arrives here as null.
            onSuccess(response.body());
        } else {
            onResponseFailure(response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onRequestFailure(t);
    }

    protected void onSuccess(T data) {
    }

    protected void onRequestFailure(Throwable t) {
        LogUtils.d("request failed: " + t);
    }

    protected void onResponseFailure(ResponseBody errorBody) {
        LogUtils.d("response failed");
    }
}

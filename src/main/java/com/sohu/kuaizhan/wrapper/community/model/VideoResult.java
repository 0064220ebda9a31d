/*
 * Gson-mapped video API response: a ret code, msg text, and the nested VideoInfo found under data.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * 视频接口返回的结果
 */

public class VideoResult {
    @SerializedName("ret")
    public int ret;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public VideoInfo data;
}

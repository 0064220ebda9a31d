/*
 * Gson-mapped video id and cover image address, read from the JSON keys id and thumbnail_v2.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * 优酷视频解析出来的需要用到的视频信息
 */

public class YoukuVideoInfo {
    @SerializedName("id")
    public String id;//视频vid
    @SerializedName("thumbnail_v2")
    public String imageUrl;//优酷显示的封面图地址
}

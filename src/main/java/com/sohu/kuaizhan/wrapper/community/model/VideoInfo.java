/*
 * Gson-mapped video details: type, play address and cover image. It is Serializable, so it can be
 * put into an Intent or Bundle.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    @SerializedName("type")
    public String type;
    @SerializedName("play_url")
    public String playUrl;
    @SerializedName("image")
    public String imageUrl;
}

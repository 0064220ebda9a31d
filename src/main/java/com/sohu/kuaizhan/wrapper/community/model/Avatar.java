/*
 * Gson maps the JSON keys large, mid and tiny onto three image address strings.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

public class Avatar {
    @SerializedName("large")
    public String large;
    @SerializedName("mid")
    public String mid;
    @SerializedName("tiny")
    public String tiny;
}

/*
 * A post tag that Gson fills from snake_case JSON keys. The static TAG_ORDINARY is skipped by
 * Gson's default rules. selected has no @SerializedName, so Gson uses the field name as its key.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 帖子标签信息
 */

public class Tag implements Serializable {

    public static final String TAG_ORDINARY = "ORDINARY";//普通标签

    @SerializedName("name")
    public String name;

    @SerializedName("title")
    public String title;

    @SerializedName("is_used")
    public boolean isUsed;

    @SerializedName("tag_id")
    public String tagId;

    @SerializedName("states")
    public int[] states;

    @SerializedName("is_default_tag")
    public boolean isDefault;

    @SerializedName("is_locked")
    public boolean isLocked;

    public boolean selected;//是否选中
}

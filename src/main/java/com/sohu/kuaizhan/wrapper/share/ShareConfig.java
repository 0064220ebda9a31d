/*
 * Share settings that convert to and from org.json objects by going through Gson, so JSON keys
 * must match the field names platforms and wxAppId.
 */
package com.sohu.kuaizhan.wrapper.share;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 站点分享配置: 分享面板中显示的平台 (按顺序) 及微信分享用的appId
 */
public class ShareConfig {
    public static final String PLATFORM_WECHAT = "wechat";
    public static final String PLATFORM_MOMENTS = "moments";
    public static final String PLATFORM_LINK = "link";
    public static final String PLATFORM_MORE = "more";

    /**
     * List order sets the panel order. A null list makes ShareUtils use all four known platforms.
     */
    public List<String> platforms;
    public String wxAppId;

    public static ShareConfig fromJson(JSONObject json) throws JSONException {
        return new Gson().fromJson(json.toString(), ShareConfig.class);
    }

    public static JSONObject toJson(ShareConfig config) throws JSONException {
        return new JSONObject(new Gson().toJson(config));
    }
}

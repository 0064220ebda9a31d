/*
 * Gson model of site information: each SerializedName names its JSON key, and siteName, which has
 * none, is read from a key spelled exactly siteName.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class SiteInfo {


    public String siteName;
    @SerializedName("siteUrl")
    public String siteUrl;
    @SerializedName("logo")
    public String logo;    //站点logo url
    @SerializedName("kz_ad")
    public String kzAd;

    //私有域名 做为webView顶栏 可能需要展示为域名
    @SerializedName("private_domain")
    public String privateSiteUrl;

    //是否显示右角广告, true为隐藏, false为不隐藏
    @SerializedName("remove_ad")
    public boolean removeAd;

    // 是否显示自定义导航条
    @SerializedName("custom_navi")
    public boolean customNavi;

}

/*
 * The site navigation returned in NaviInfo.data: site name, home URL (ending in "/"), logo, the
 * icon font to download, the theme colours (#RRGGBB) and the layout detail.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class NaviData {
    public String siteName;

    public String siteUrl;

    public String logoUrl;

    public String fontUrl;

    public Theme theme;

    public NaviDataDetail navaDataDetail;

    public static class Theme {
        // 主题色, 导航栏与状态栏背景
        public String themeColor;

        // 导航栏文字颜色
        public String textNormalColor;
    }
}

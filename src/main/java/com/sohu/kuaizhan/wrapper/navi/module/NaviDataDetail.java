/*
 * The layout part of the site navigation: the navi type (0 old toolbar, 1 left drawer, 2 right
 * drawer, 3 right drawer without top bar, 4 bottom bar, 5 top grid, 6 top list), the menu items and
 * what the top bar and drawer show. Gson keeps the defaults below for keys the server leaves out.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

import java.util.List;

public class NaviDataDetail {
    private int naviType;

    public List<MenuItem> menuItemList;

    // 导航栏透明度, 默认不透明
    public float alpha = 1f;

    // 顶栏logo位置: left 或 center
    public String headerAlign = "center";

    public boolean shouldShowLogo;

    public boolean shouldShowTitle;

    public boolean shouldShowIcon;

    public boolean shouldShowLogin;

    public int getNaviType() {
        return naviType;
    }
}

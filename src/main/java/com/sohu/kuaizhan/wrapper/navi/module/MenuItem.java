/*
 * One navigation menu entry of the site: its title, its icon-font glyph and the URL it loads.
 * selected is not sent by the server; the menus set it to highlight the entry of the shown page.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class MenuItem {
    public String title;

    // 图标字体中的字符, 为空或是http地址时不显示图标
    public String icon;

    public String jumpUrl;

    public boolean selected;
}

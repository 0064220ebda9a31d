/*
 * Ids of the native pop menu entries; PopupMenuBuilder and the toolbar menu dispatch on them.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

public class PopupMenuConstants {
    public static final String ID_MENU_SHARE = "share";

    public static final String ID_MENU_REFRESH = "refresh";

    public static final String ID_MENU_GO_HOME = "go_home";

    public static final String ID_MENU_SETTING = "setting";

    public static final String ID_MENU_PERSONAL_CENTER = "personal_center";
}

/*
 * A native pop menu entry: id (a PopupMenuConstants id), name and the drawable of its icon.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class KZPopMenuItem extends KZMenuItem {
    public int iconRes;
}

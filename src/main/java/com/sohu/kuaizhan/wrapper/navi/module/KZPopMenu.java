/*
 * The entries of the old toolbar's pop menu.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

import java.util.List;

public class KZPopMenu {
    public List<KZPopMenuItem> menus;
}

/*
 * A menu entry given by the page script: an id and a display name.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class KZMenuItem {
    public String id;

    public String name;
}

/*
 * A menu item chosen in the top grid or top list; both have closed themselves when it is called.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

public interface OnSelectListener {
    void onSelected(int position);
}

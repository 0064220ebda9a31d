/*
 * A bottom bar cell or "more" popup row: shows a menu item and redraws it when its selection
 * changes. Implementors are Views.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

public interface SelectableView {
    void bindData(MenuItem data, boolean shouldShowIcon);

    void notifyDataChanged();
}

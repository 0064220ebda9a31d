/*
 * Receives the entry chosen in a popup built by PopupMenuBuilder, one method per entry id.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

public interface PopupMenuListener {
    void onShare();

    void onPersonCenter();

    void onRefresh();

    void onGoHome();

    void onSetting();
}

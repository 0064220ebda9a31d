/*
 * The old toolbar (navi type 0, and the fallback without navi data): a back button, the page
 * title and a "more" button that opens the native pop menu. Taps go to the KZToolBarEventHandler
 * given to init.
 */
package com.sohu.kuaizhan.wrapper.plugins.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuBuilder;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuConstants;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuListener;

import java.util.List;

public class KZToolBar extends RelativeLayout {

    private TextView mTitleView;

    private View mMoreView;

    /**
     * Null until init; until then taps on back and on the menu are ignored.
     */
    private KZToolBarEventHandler mHandler;

    /**
     * Null until setNativePopMenu, so the more button does nothing before a menu is set.
     */
    private KZPopupMenuWindow mPopMenu;

    /**
     * The list passed to setNativePopMenu, kept so a menu id can be mapped back to its item.
     */
    private List<KZPopMenuItem> mMenus;

    public KZToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.navi_kz_toolbar, this);
        mTitleView = (TextView) findViewById(R.id.kz_toolbar_title);
        mMoreView = findViewById(R.id.kz_toolbar_more);
        findViewById(R.id.kz_toolbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.onActionBack();
                }
            }
        });
        mMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopMenu == null) {
                    return;
                }
                // The more button toggles: a second tap closes the menu that is already open.
                if (mPopMenu.isShowing()) {
                    mPopMenu.dismiss();
                } else {
                    mPopMenu.showBelow(mMoreView);
                }
            }
        });
    }

    public void init(KZToolBarEventHandler handler) {
        mHandler = handler;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Does nothing when no menu has been built or the menu is not showing.
     */
    public void dissmissPopMenu() {
        if (mPopMenu != null && mPopMenu.isShowing()) {
            mPopMenu.dismiss();
        }
    }

    public void setNativePopMenu(List<KZPopMenuItem> menus) {
        // The old window is closed before it is replaced; otherwise it would stay open with no
        // reference left to dismiss it.
        dissmissPopMenu();
        mMenus = menus;
        // Each listener method passes its fixed id constant to onMenuClicked, which turns the id
        // back into a menu item for the handler.
        mPopMenu = new PopupMenuBuilder()
            .with(getContext())
            .below(mMoreView)
            .data(menus)
            .listener(new PopupMenuListener() {
                @Override
                public void onShare() {
                    onMenuClicked(PopupMenuConstants.ID_MENU_SHARE);
                }

                @Override
                public void onPersonCenter() {
                    onMenuClicked(PopupMenuConstants.ID_MENU_PERSONAL_CENTER);
                }

                @Override
                public void onRefresh() {
                    onMenuClicked(PopupMenuConstants.ID_MENU_REFRESH);
                }

                @Override
                public void onGoHome() {
                    onMenuClicked(PopupMenuConstants.ID_MENU_GO_HOME);
                }

                @Override
                public void onSetting() {
                    onMenuClicked(PopupMenuConstants.ID_MENU_SETTING);
                }
            }).build();
    }

    /**
     * 把菜单id交回对应的菜单项; 个人中心是弹出菜单自带的一行, 不在菜单列表中
     */
    private void onMenuClicked(String id) {
        KZPopMenuItem clicked = null;
        // The whole list is scanned, so if two items share an id the last one wins.
        for (KZPopMenuItem item : mMenus) {
            if (id.equals(item.id)) {
                clicked = item;
            }
        }
        // With no match the handler gets a new item that carries only the id, as for the personal
        // center row.
        if (clicked == null) {
            clicked = new KZPopMenuItem();
            clicked.id = id;
        }
        if (mHandler != null) {
            mHandler.onNativePopMenuItemClicked(clicked);
        }
    }

    /**
     * Set through init; gets back-button taps and the chosen pop menu item.
     */
    public interface KZToolBarEventHandler {
        void onActionBack();

        void onNativePopMenuItemClicked(KZPopMenuItem item);
    }
}

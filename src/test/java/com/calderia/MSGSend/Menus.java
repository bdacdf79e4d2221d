package com.calderia.MSGSend;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

/** Opens an activity's options menu or a view's context menu as the window does, and picks an item. */
final class Menus {

    private Menus() {
    }

    static MenuBuilder options(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    static void pickOption(Activity activity, String title) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, find(options(activity), title));
    }

    static ContextMenuBuilder context(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    static void pickContext(Activity activity, View view, String title) {
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, find(context(view), title));
    }

    static MenuItem find(MenuBuilder menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}

package com.calderia.MSGSend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.calderia.MSGSend.database.AppDatabase;

import java.util.function.BooleanSupplier;

/** Menus opened as the window opens them, and waiting for work handed to the main thread. */
final class Ui {

    private Ui() {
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

    /** AppDatabase keeps its instance in a static field, which outlives each test's application. */
    static void forgetDatabase() throws Exception {
        java.lang.reflect.Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Clicks, then runs what the click handed to the main Looper (dialog buttons do). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants a permission that the activity asked for, as the permission screen answers. */
    static void grantRequested(Activity activity, String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
        answerRequested(activity, permission, PackageManager.PERMISSION_GRANTED);
    }

    static void answerRequested(Activity activity, String permission, int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** Runs the main Looper until the condition holds, while background threads work. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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

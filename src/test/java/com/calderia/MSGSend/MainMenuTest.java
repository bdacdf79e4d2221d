/*
 * Checks MainActivity's first-run seeding, premium detection, back-key confirmation and options
 * menu. It also checks the About, Settings and logs screens of MenuActivity that the menu opens,
 * all against the same PreferenceStore the activities use. openFromMenu picks a menu title on a
 * fresh MainActivity and asserts that the started intent targets MenuActivity. It then builds that
 * MenuActivity from the same intent, so each screen is reached the way the menu would reach it.
 * Settings tests seed preferences, press OK or Cancel, and read the stored values back, including
 * the SMS halt derived from the enhanced-delivery checkbox.
 */
package com.calderia.MSGSend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.calderia.MSGSend.activities.MainActivity;
import com.calderia.MSGSend.activities.MenuActivity;
import com.calderia.MSGSend.billing.BillingHelper;
import com.calderia.MSGSend.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Tests write and read the same preferences the activities use through this store.
     */
    private final PreferenceStore prefs = new PreferenceStore().getInstance(RuntimeEnvironment.getApplication());

    private MenuActivity openFromMenu(String title) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Ui.pickOption(main, title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartSeedsTemplatesOnceAndKeepsEdits() {
        // Seeding happens on the first MainActivity start and clears the first-install flag. A
        // later start must leave an edited template alone.
        assertTrue(prefs.isFirstInstall());
        Robolectric.setupActivity(MainActivity.class);
        // Each template is stored as header and body joined by a comma.
        assertEquals("Header 1,Template 1", prefs.getTemplate1());
        assertEquals("Header 5,Template 5", prefs.getTemplate5());
        assertFalse(prefs.isFirstInstall());

        prefs.setTemplate1("Hi,Edited");
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("Hi,Edited", prefs.getTemplate1());
    }

    @Test
    public void premiumOnlyWhenTheStoreHoldsThePurchase() {
        Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper lets the purchase check deliver its result before the static flag
        // and the stored preference are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.premium);
        assertFalse(prefs.isPremium());

        // The purchase is registered before the second start, so that start finds it and sets both
        // the static flag and the stored preference.
        BillingHelper.addPurchaseForTest("com.calderia.msgsend");
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.premium);
        assertTrue(prefs.isPremium());
    }

    @Test
    public void backKeyAsksBeforeClosing() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close App?", shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog, whereas the positive button below
        // finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsMenuOpensEachScreen() {
        MenuBuilder menu = Ui.options(Robolectric.setupActivity(MainActivity.class));
        // The main menu has exactly these three items in this order. Later checks show that About
        // and Show Logs offer a single Clear Logs item, while Settings has none.
        assertEquals(3, menu.size());
        assertEquals("Settings", menu.getItem(0).getTitle());
        assertEquals("About", menu.getItem(1).getTitle());
        assertEquals("Show Logs", menu.getItem(2).getTitle());

        MenuActivity about = openFromMenu("About");
        assertEquals("MSGSend", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals("Clear Logs", Ui.options(about).getItem(0).getTitle());

        assertEquals(0, Ui.options(openFromMenu("Settings")).size());
        MenuActivity logs = openFromMenu("Show Logs");
        assertTrue(logs.findViewById(R.id.logs_list) != null);
        assertEquals("Clear Logs", Ui.options(logs).getItem(0).getTitle());
    }

    @Test
    public void settingsShowsAndSavesTheValues() {
        // These seeds show up in the fields, with enhanced delivery unchecked while the halt is
        // 3000.
        prefs.setDelay(4);
        prefs.setDelayTime(30);
        prefs.setSmsHalt(3000);
        MenuActivity settings = openFromMenu("Settings");
        assertEquals("4", text(settings, R.id.delaySMS));
        assertEquals("30", text(settings, R.id.delayTime));
        assertFalse(((CheckBox) settings.findViewById(R.id.enhanceDelivery)).isChecked());
        assertEquals("Header 3", text(settings, R.id.temp_head3));
        assertEquals("Template 3", text(settings, R.id.temp_data3));

        ((EditText) settings.findViewById(R.id.delaySMS)).setText("2");
        ((EditText) settings.findViewById(R.id.temp_data2)).setText("See you, Bob");
        ((CheckBox) settings.findViewById(R.id.enhanceDelivery)).setChecked(true);
        // OK saves every field, shows a toast and finishes the screen.
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("Setting Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // With enhanced delivery checked, saving stores a halt of 5000. Unchecked, it stores 3000,
        // so the halt is derived from the checkbox on each save.
        assertEquals(5000, (int) prefs.getSmsHalt());

        MenuActivity again = openFromMenu("Settings");
        assertEquals("2", text(again, R.id.delaySMS));
        assertEquals("See you, Bob", text(again, R.id.temp_data2));
        assertTrue(((CheckBox) again.findViewById(R.id.enhanceDelivery)).isChecked());
        ((CheckBox) again.findViewById(R.id.enhanceDelivery)).setChecked(false);
        again.findViewById(R.id.btnOk).performClick();
        assertEquals(3000, (int) prefs.getSmsHalt());
    }

    @Test
    public void settingsRejectsEmptyFieldsAndCancelSavesNothing() {
        MenuActivity settings = openFromMenu("Settings");
        EditText head4 = settings.findViewById(R.id.temp_head4);
        // Whitespace-only text counts as empty. The error stops the save and the screen stays
        // open.
        head4.setText("  ");
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("Empty", head4.getError().toString());
        assertFalse(settings.isFinishing());

        head4.setText("Four");
        EditText delay = settings.findViewById(R.id.delayTime);
        delay.setText("");
        settings.findViewById(R.id.btnOk).performClick();
        // Numeric fields report Field Empty, unlike template fields, which report Empty.
        assertEquals("Field Empty", delay.getError().toString());
        assertFalse(settings.isFinishing());
        // A rejected save writes nothing, so template 4 keeps its seeded value although its header
        // was already corrected.
        assertEquals("Header 4,Template 4", prefs.getTemplate4());

        delay.setText("9");
        settings.findViewById(R.id.btnCancel).performClick();
        assertTrue(settings.isFinishing());
        // Cancel finishes without saving, so the delay time stays at the 0 the store held.
        assertEquals(0, (int) prefs.getDelayTime());
    }

    private static String text(MenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Main screen: a three-tab pager holding the connection, number-entry and SMS-sending fragments,
 * plus an options menu that opens MenuActivity. On creation it keeps the screen on and starts
 * in-app billing setup. It then seeds five default templates on the first run and builds the
 * pager. Billing answers through callbacks: once setup succeeds the inventory is queried, and its
 * result sets the static premium flag and stores it in the preferences. The back key is
 * intercepted to ask for confirmation before the activity closes.
 */
package com.calderia.MSGSend.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.adapter.SectionsPagerAdapter;
import com.calderia.MSGSend.billing.BillingHelper;
import com.calderia.MSGSend.billing.BillingResult;
import com.calderia.MSGSend.billing.Inventory;
import com.calderia.MSGSend.fragment.AddNumbersFragment;
import com.calderia.MSGSend.fragment.DeviceConnectionFragment;
import com.calderia.MSGSend.fragment.SendSmsFragment;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it can be read without a reference to this activity; it stays false until a
     * successful inventory query finds the purchase.
     */
    public static boolean premium = false;
    /**
     * Static and assigned in setupPager; hideKeyboard relies on it, so it must be set before any
     * page change can fire.
     */
    public static InputMethodManager inputMethodManager;

    private BillingHelper billing;
    private BillingHelper.OnInventoryListener purchaseListener =
            new BillingHelper.OnInventoryListener() {

                @Override
                public void onInventoryReceived(BillingResult result, Inventory inventory) {

                    // On failure, both the flag and the stored value are left as they were.
                    if (result.isFailure()) {
                        Log.d("InAppBilling", "isFailure");
                    } else {
                        // True only if the inventory holds a purchase for this product id; it is
                        // also persisted so the value survives a restart.
                        premium = inventory.hasPurchase("com.calderia.msgsend");
                        prefs.setPremium(premium);
                    }
                }
            };

    /**
     * Each template is one string with header and body separated by a comma, for example "Header
     * 1,Template 1". markInstalled runs last, so isFirstInstall turns false and these defaults are
     * written only once.
     */
    private void loadTemplates() {

        prefs.setTemplate1("Header 1,Template 1");
        prefs.setTemplate2("Header 2,Template 2");
        prefs.setTemplate3("Header 3,Template 3");
        prefs.setTemplate4("Header 4,Template 4");
        prefs.setTemplate5("Header 5,Template 5");
        prefs.markInstalled();
    }

    private void setupPager() {

        ViewPager viewPager = findViewById(R.id.view_pager);
        // With three pages, a limit of three keeps every fragment alive while swiping, so their
        // state is not rebuilt.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DeviceConnectionFragment(), "Connection");
        adapter.addFragment(new AddNumbersFragment(), "Add Numbers");
        adapter.addFragment(new SendSmsFragment(), "Send SMS");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Registered after the adapter is set; each page change then reaches onPageSelected, which
        // hides the keyboard.
        viewPager.addOnPageChangeListener(this);
    }

    private void confirmExit() {

        AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so neither a tap outside nor another back press dismisses it; only Yes
        // or No closes it.
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setTitle("Close App?");
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the screen through the default back handling, since onKeyDown
                        // consumes the back key itself.
                        onBackPressed();
                    }
                });
        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        exitDialog.show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        hideKeyboard();
    }

    /**
     * Does nothing when no view has focus or when the input method is not accepting text.
     */
    public void hideKeyboard() {

        if (getCurrentFocus() != null) {

            IBinder windowToken = getCurrentFocus().getWindowToken();

            if (inputMethodManager.isAcceptingText()) {

                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        billing = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup completes asynchronously, and the inventory query is issued from inside the
        // callback because it needs a finished setup.
        billing.startSetup(new BillingHelper.BillingSetupListener() {

            @Override
            public void onSetupFinished(BillingResult result) {

                if (!result.isSuccess()) {

                    Log.d("InAppBilling", "In-app Billing setup failed: " + result);
                } else {

                    Log.d("InAppBilling", "In-app Billing is set up OK");
                    billing.queryInventoryAsync(purchaseListener);
                }
            }
        });

        // Defaults to true, so on a fresh install the templates are seeded before the pager
        // creates the fragments.
        if (prefs.isFirstInstall()) {
            loadTemplates();
        }

        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the key, so the default back action runs only when the dialog's
        // Yes is chosen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, MenuActivity.class);
        String menuName = "";
        // Matches on the item's text; each known entry passes that same text to MenuActivity as
        // menu_name, which chooses the fragment to show.
        switch (item.toString()) {
            case "Settings":
                menuName = item.toString();
                intent.putExtra("menu_name", menuName);
                break;
            case "About":
                menuName = item.toString();
                intent.putExtra("menu_name", menuName);
                break;
            case "Show Logs":
                menuName = item.toString();
                intent.putExtra("menu_name", menuName);
                break;
        }
        // Starts MenuActivity for every item, including ones not matched above, which carry no
        // menu_name extra.
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }
}

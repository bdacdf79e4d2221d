/*
 * Hosts one menu screen, chosen by the menu_name extra from MainActivity: settings, about or logs.
 * onCreate maps the name to a new fragment and adds it to the container. The options menu offers a
 * clear action, which reaches the logs fragment only when that screen was opened.
 */
package com.calderia.MSGSend.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.fragment.AboutUsFragment;
import com.calderia.MSGSend.fragment.LogsFragment;
import com.calderia.MSGSend.fragment.SettingsFragment;

public class MenuActivity extends BaseActivity {

    /**
     * Kept apart from currentFragment so clearLogs can be called without a cast; null unless "Show
     * Logs" was chosen.
     */
    private LogsFragment logFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Bundle bundle = getIntent().getExtras();
        String menuName = "";
        if (bundle != null) {
            if (!bundle.getString("menu_name").isEmpty()) {
                menuName = bundle.getString("menu_name");
                // Names not listed below leave currentFragment as null.
                switch (menuName) {
                    case "Settings":
                        currentFragment = new SettingsFragment();
                        break;
                    case "About":
                        currentFragment = new AboutUsFragment();
                        break;
                    case "Show Logs":
                        logFragment = new LogsFragment();
                        currentFragment = logFragment;
                        break;
                }
            }
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, currentFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The log menu is inflated for every screen hosted here, not only the logs one.
        getMenuInflater().inflate(R.menu.log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String menuName = item.toString();
        int id = -1;
        // "Clear Logs" is the only recognised item and sets id to 0; any other title keeps -1 and
        // does nothing here.
        switch (menuName) {
            case "Clear Logs":
                id = 0;
                break;
        }
        // the logs fragment only exists when "Show Logs" was opened
        if (id == 0 && logFragment != null) {
            logFragment.clearLogs();
        }
        return super.onOptionsItemSelected(item);
    }
}

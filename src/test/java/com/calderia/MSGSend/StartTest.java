/*
 * Checks the app's start and tab paging under Robolectric. The splash must open MainActivity and
 * finish, and MainActivity must show three titled tabs and keep the screen on. Tapping a tab must
 * switch the visible page and notify page listeners once.
 */
package com.calderia.MSGSend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.TextView;

import com.calderia.MSGSend.activities.MainActivity;
import com.calderia.MSGSend.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashEndsInMainActivityWithThreeTabs() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // The splash opens the next activity after a delay that 2500 ms covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The TabLayout stub makes each tab a direct child, so three children means three tabs.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Connection", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Add Numbers", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Send SMS", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void tappingATabShowsItsPageAndTellsTheListeners() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.view_pager);
        final List<Integer> selected = new ArrayList<>();
        // Records each selected page position so that the count of notifications can be checked.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float offset, int pixels) {}
            public void onPageSelected(int position) { selected.add(position); }
        });
        // Page 0, Connection, is shown first and Add Numbers is hidden.
        assertTrue(main.findViewById(R.id.connect_device).isShown());
        assertTrue(!main.findViewById(R.id.add_recipient).isShown());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        assertTrue(main.findViewById(R.id.add_recipient).isShown());
        assertTrue(!main.findViewById(R.id.connect_device).isShown());
        // Exactly one onPageSelected, for page 1.
        assertEquals(List.of(1), selected);
    }
}

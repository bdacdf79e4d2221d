// Stand-in for the design library's TabLayout: a row of tabs. setupWithViewPager puts one tab per
// page, titled by the adapter, that shows its page when tapped, and marks the tab of the page shown.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Here a tab is a TextView and a direct child of the layout; in the design library Tab is not
     * a View and tabs sit in an inner strip.
     */
    public static class Tab extends TextView {
        Tab(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(8, 24, 8, 24);
        }
    }

    public Tab newTab() {
        return new Tab(getContext());
    }

    public void addTab(Tab tab) {
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setupWithViewPager(final ViewPager pager) {
        removeAllViews();
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            Tab tab = newTab();
            tab.setText(pager.getAdapter().getPageTitle(position));
            final int page = position;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                    select(page);
                }
            });
            addTab(tab);
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            Tab tab = (Tab) getChildAt(i);
            tab.setTextColor(i == position ? Color.WHITE : Color.rgb(200, 220, 255));
            tab.setBackgroundColor(i == position ? Color.rgb(21, 101, 192) : Color.rgb(25, 118, 210));
        }
    }
}

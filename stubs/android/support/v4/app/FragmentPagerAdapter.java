// Stand-in for the support FragmentPagerAdapter: ViewPager adds each page's fragment to its own
// container through the fragment manager.
package android.support.v4.app;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Puts the page's fragment into the container with the given id. */
    public void instantiateItem(int containerViewId, int position) {
        manager.beginTransaction().add(containerViewId, getItem(position)).commit();
    }
}

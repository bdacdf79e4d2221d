// Stand-in for the support FragmentPagerAdapter (shrunk name r): ViewPager adds each page's
// fragment to its own container through the fragment manager.
package android.support.v4.app;

public abstract class r {

    private final FragmentManager manager;

    public r(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Puts the page's fragment into the container with the given id. */
    public void instantiateItem(int containerViewId, int position) {
        manager.a().a(containerViewId, getItem(position)).c();
    }
}

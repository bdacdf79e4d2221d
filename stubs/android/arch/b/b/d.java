// Stand-in for Room's InvalidationTracker (shrunk name d): nothing in the app observes the
// tables, so it tracks nothing.
package android.arch.b.b;

public class d {

    public d(f database, String... tables) {
    }
}

// Stand-in for Room's InvalidationTracker (shrunk name d): holds the observed tables; nothing
// in the app observes them.
package android.arch.b.b;

public class d {

    private final String[] tables;

    public d(f database, String... tables) {
        this.tables = tables;
    }
}

// Stand-in for Room's EntityDeletionOrUpdateAdapter (shrunk name b_2): a shared statement for
// one entity type; the app only declares it.
package android.arch.b.b;

public abstract class b_2<T> extends j {

    public b_2(f database) {
        super(database);
    }
}

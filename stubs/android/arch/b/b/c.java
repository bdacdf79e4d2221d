// Stand-in for Room's EntityInsertionAdapter (shrunk name c): a(stmt, value) binds one value,
// a(List) inserts them all with the shared statement.
package android.arch.b.b;

import java.util.List;

public abstract class c<T> extends j {

    public c(f database) {
        super(database);
    }

    public abstract void a(android.arch.b.a.f stmt, T value);

    public final void a(List<? extends T> values) {
        android.arch.b.a.f stmt = c();
        try {
            for (T value : values) {
                a(stmt, value);
                stmt.executeInsert();
            }
        } finally {
            a(stmt);
        }
    }
}

// Stand-in for Room's RoomDatabase (shrunk name f) on the framework's SQLite: a is the open
// database, c_3 the callbacks, b(config) creates the open helper and c() the invalidation
// tracker; a(db) initialises after opening, a(i) runs a query, f(), h() and g() begin, mark
// successful and end a transaction.
package android.arch.b.b;

import android.arch.b.a.c;
import android.database.Cursor;

import java.util.List;

public abstract class f {

    protected volatile android.arch.b.a.b_2 a;
    protected List<b_2> c_3;
    private c openHelper;

    protected abstract c b(a_2 configuration);

    protected abstract d c();

    /** Builds the open helper and tracker from the configuration, as Room's init does. */
    void init(a_2 configuration) {
        openHelper = b(configuration);
        c();
    }

    /** Called once the database is open. */
    protected void a(android.arch.b.a.b_2 db) {
    }

    /** The open database, opening it (and creating its tables) on first use. */
    public android.arch.b.a.b_2 getOpenDatabase() {
        openHelper.getWritableDatabase();
        return a;
    }

    public Cursor a(i query) {
        return getOpenDatabase().query(query.sql, query.arguments);
    }

    public android.arch.b.a.f compileStatement(String sql) {
        return getOpenDatabase().compileStatement(sql);
    }

    public void f() {
        getOpenDatabase().getDatabase().beginTransaction();
    }

    public void h() {
        getOpenDatabase().getDatabase().setTransactionSuccessful();
    }

    public void g() {
        getOpenDatabase().getDatabase().endTransaction();
    }

    /** Callback on the database: a(db) when created, b(db) when opened. */
    public abstract static class b_2 {
        public void a(android.arch.b.a.b_2 db) {
        }

        public void b(android.arch.b.a.b_2 db) {
        }
    }
}

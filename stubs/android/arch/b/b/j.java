// Stand-in for Room's SharedSQLiteStatement (shrunk name j): a() gives the SQL, c() acquires the
// compiled statement, a(stmt) releases it. One compiled statement is kept and shared.
package android.arch.b.b;

public abstract class j {

    private final f database;
    private android.arch.b.a.f statement;

    public j(f database) {
        this.database = database;
    }

    public abstract String a();

    public synchronized android.arch.b.a.f c() {
        android.arch.b.a.f acquired = statement != null ? statement : database.compileStatement(a());
        statement = null;
        return acquired;
    }

    public synchronized void a(android.arch.b.a.f stmt) {
        statement = stmt;
    }
}

// Stand-in for Room's SupportSQLiteStatement (shrunk name f) on the framework's SQLiteStatement:
// a(int, long), a(int) and a(int, String) bind; a() runs an update or delete.
package android.arch.b.a;

import android.database.sqlite.SQLiteStatement;

public class f {

    private final SQLiteStatement statement;

    public f(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    public void a(int index) {
        statement.bindNull(index);
    }

    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    public int a() {
        return statement.executeUpdateDelete();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }
}

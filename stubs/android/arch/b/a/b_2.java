// Stand-in for Room's SupportSQLiteDatabase (shrunk name b_2) on the framework's SQLiteDatabase:
// c(sql) executes a statement.
package android.arch.b.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class b_2 {

    private final SQLiteDatabase database;

    public b_2(SQLiteDatabase database) {
        this.database = database;
    }

    public void c(String sql) {
        database.execSQL(sql);
    }

    /** Runs a query; a null argument is bound as SQL NULL. */
    public Cursor query(String sql, final String[] args) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table,
                                    SQLiteQuery query) {
                for (int i = 0; args != null && i < args.length; i++) {
                    if (args[i] == null) {
                        query.bindNull(i + 1);
                    } else {
                        query.bindString(i + 1, args[i]);
                    }
                }
                return new SQLiteCursor(driver, table, query);
            }
        }, sql, null, null);
    }

    public f compileStatement(String sql) {
        return new f(database.compileStatement(sql));
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}

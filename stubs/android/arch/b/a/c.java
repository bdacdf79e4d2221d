// Stand-in for Room's SupportSQLiteOpenHelper (shrunk name c) on the framework's
// SQLiteOpenHelper. c.b_2 is its configuration, built by c.b_2.a(Context).a(name).a(callback).a();
// c.a_2 the callback that creates, upgrades and opens the database; c.c_2 makes a helper.
package android.arch.b.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class c {

    private final SQLiteOpenHelper helper;

    public c(final b_2 configuration) {
        helper = new SQLiteOpenHelper(configuration.context, configuration.name, null,
                configuration.callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                configuration.callback.onCreate(new android.arch.b.a.b_2(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                configuration.callback.onUpgrade(new android.arch.b.a.b_2(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                configuration.callback.onOpen(new android.arch.b.a.b_2(db));
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public abstract static class a_2 {
        public final int version;

        public a_2(int version) {
            this.version = version;
        }

        public abstract void onCreate(android.arch.b.a.b_2 db);

        public abstract void onUpgrade(android.arch.b.a.b_2 db, int oldVersion, int newVersion);

        public abstract void onOpen(android.arch.b.a.b_2 db);
    }

    public static class b_2 {
        final Context context;
        final String name;
        final a_2 callback;

        b_2(Context context, String name, a_2 callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        public static Builder a(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private String name;
            private a_2 callback;

            Builder(Context context) {
                this.context = context;
            }

            public Builder a(String name) {
                this.name = name;
                return this;
            }

            public Builder a(a_2 callback) {
                this.callback = callback;
                return this;
            }

            public b_2 a() {
                return new b_2(context, name, callback);
            }
        }
    }

    public interface c_2 {
        c a(b_2 configuration);
    }
}

package com.calderia.MSGSend.database;

import android.arch.b.b.e;
import android.arch.b.b.f;
import android.content.Context;

public abstract class AppDatabase extends f {

    public abstract SmsLogsDao getSmsLogsDao();

    private static AppDatabase INSTANCE;

    // Lazily builds the single shared database instance.
    public static synchronized AppDatabase getInstance(Context context) {
        // Synchronized so two threads calling this first cannot build two instances. After that
        // the same object is returned, whatever context is passed.
        if (null == INSTANCE) {
            INSTANCE = buildDatabase(context);
        }
        return INSTANCE;
    }


    private static AppDatabase buildDatabase(final Context context) {
        return (AppDatabase) e.a(context, AppDatabase.class, "AppDatabase.db").a();
    }

}

/*
 * Gives the app one Room database, stored in the file AppDatabase.db, and reaches its only table
 * through the SmsLogsDao accessor.
 */
package com.calderia.MSGSend.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class AppDatabase extends RoomDatabase {

    public abstract SmsLogsDao getSmsLogsDao();

    private static AppDatabase INSTANCE;

    // Lazily builds the single shared database instance.
    public static synchronized AppDatabase getInstance(Context context) {
        // Only the first caller's context builds the database, and later contexts are ignored.
        if (null == INSTANCE) {
            INSTANCE = buildDatabase(context);
        }
        return INSTANCE;
    }


    private static AppDatabase buildDatabase(final Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, "AppDatabase.db").build();
    }

}

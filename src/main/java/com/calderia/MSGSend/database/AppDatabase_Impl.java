/*
 * Room-side implementation of AppDatabase for a single SmsLogsTable at schema version 1.
 * createOpenHelper gives Room a delegate that creates or drops the table and checks an existing
 * table against the expected columns. On open, the delegate stores the handle and starts
 * invalidation tracking before it runs the registered callbacks. The DAO is created lazily, once
 * per database object, and shared across threads.
 */
package com.calderia.MSGSend.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked read in getSmsLogsDao sees a DAO that another thread has fully
   * built.
   */
  private volatile SmsLogsDao smsLogsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version, and the first hash string after the delegate
    // is the same value written into room_master_table below.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SmsLogsTable`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id autoincrements and time is NOT NULL, while the four text columns accept NULL, which
        // matches the null checks in the DAO's bind code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SmsLogsTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `message` TEXT, `time` INTEGER NOT NULL, `report` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"19e037ad95fa5d12e21407aba056411e\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker set up before any callback in
        // mCallbacks is notified, so those callbacks see the finished setup.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Checks that the table on disk matches the expected schema.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gets a name, a type, whether it is NOT NULL, and its position in the primary
        // key, where 0 means not part of it; only id is 1.
        final HashMap<String, TableInfo.Column> _columnsSmsLogsTable = new HashMap<String, TableInfo.Column>(6);
        _columnsSmsLogsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSmsLogsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSmsLogsTable.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsSmsLogsTable.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsSmsLogsTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsSmsLogsTable.put("report", new TableInfo.Column("report", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmsLogsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmsLogsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmsLogsTable = new TableInfo("SmsLogsTable", _columnsSmsLogsTable, _foreignKeysSmsLogsTable, _indicesSmsLogsTable);
        final TableInfo _existingSmsLogsTable = TableInfo.read(_db, "SmsLogsTable");
        // Any difference from the disk in columns, foreign keys or indices aborts the open, and
        // the message holds both descriptions.
        if (! _infoSmsLogsTable.equals(_existingSmsLogsTable)) {
          throw new IllegalStateException("Migration didn't properly handle SmsLogsTable(com.calderia.MSGSend.database.SmsLogs).\n"
                  + " Expected:\n" + _infoSmsLogsTable + "\n"
                  + " Found:\n" + _existingSmsLogsTable);
        }
      }
    }, "19e037ad95fa5d12e21407aba056411e", "69b9e5138c8fefd97aa6c1f262cbf0e8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory from the Room configuration builds the real SQLite helper, with the Room helper
    // as its callback so that the delegate methods above run.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "SmsLogsTable");
  }

  @Override
  public void clearAllTables() {
    // Clears the rows by delegating to the DAO's deleteAll, so the table stays and only its
    // contents go.
    getSmsLogsDao().deleteAll();
  }

  @Override
  public SmsLogsDao getSmsLogsDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check under the lock stops two threads from each creating one.
    if (smsLogsDao != null) {
      return smsLogsDao;
    } else {
      synchronized(this) {
        if(smsLogsDao == null) {
          smsLogsDao = new SmsLogsDaoImpl(this);
        }
        return smsLogsDao;
      }
    }
  }
}

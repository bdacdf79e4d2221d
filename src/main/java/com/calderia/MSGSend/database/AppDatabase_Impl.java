package com.calderia.MSGSend.database;

import android.arch.b.b.f;
import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile SmsLogsDao smsLogsDao;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    final h _openHelper = new h(configuration, new h.a_2(1) {
      @Override
      public void a(android.arch.b.a.b_2 _db) {
        // Drops SmsLogsTable outright, so every stored log row is lost when this runs.
        _db.c("DROP TABLE IF EXISTS `SmsLogsTable`");
      }

      @Override
      public void b(android.arch.b.a.b_2 _db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. time is NOT NULL because
        // SmsLogs.time is a primitive long that always has a value.
        _db.c("CREATE TABLE IF NOT EXISTS `SmsLogsTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `message` TEXT, `time` INTEGER NOT NULL, `report` TEXT)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string is the same as the first string passed after this callback. Keep the
        // two identical whenever the table definition changes.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"19e037ad95fa5d12e21407aba056411e\")");
      }

      @Override
      public void c(android.arch.b.a.b_2 _db) {
        // The handle is stored and a(_db) runs before any entry in c_3 is notified, so those
        // entries see the finished setup.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            ((f.b_2) AppDatabase_Impl.this.c_3.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void d(android.arch.b.a.b_2 _db) {
        if (AppDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            ((f.b_2) AppDatabase_Impl.this.c_3.get(_i)).a(_db);
          }
        }
      }

      // Checks that the table on disk matches the expected schema.
      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        // Each column is given by name, declared type, a not-null flag and a primary key position.
        // These match the CREATE statement: only id and time are not-null, and id is key position
        // 1.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsSmsLogsTable = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
        _columnsSmsLogsTable.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsSmsLogsTable.put("name", new android.arch.b.b.b.a_2.a_3("name", "TEXT", false, 0));
        _columnsSmsLogsTable.put("number", new android.arch.b.b.b.a_2.a_3("number", "TEXT", false, 0));
        _columnsSmsLogsTable.put("message", new android.arch.b.b.b.a_2.a_3("message", "TEXT", false, 0));
        _columnsSmsLogsTable.put("time", new android.arch.b.b.b.a_2.a_3("time", "INTEGER", true, 0));
        _columnsSmsLogsTable.put("report", new android.arch.b.b.b.a_2.a_3("report", "TEXT", false, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysSmsLogsTable = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d> _indicesSmsLogsTable = new HashSet<android.arch.b.b.b.a_2.d>(0);
        final android.arch.b.b.b.a_2 _infoSmsLogsTable = new android.arch.b.b.b.a_2("SmsLogsTable", _columnsSmsLogsTable, _foreignKeysSmsLogsTable, _indicesSmsLogsTable);
        final android.arch.b.b.b.a_2 _existingSmsLogsTable = android.arch.b.b.b.a_2.a(_db, "SmsLogsTable");
        // Any difference from the expected table, such as a changed type, nullability or extra
        // column, throws here rather than letting queries run against the mismatched table.
        if (! _infoSmsLogsTable.equals(_existingSmsLogsTable)) {
          throw new IllegalStateException("Migration didn't properly handle SmsLogsTable(com.calderia.MSGSend.database.SmsLogs).\n"
                  + " Expected:\n" + _infoSmsLogsTable + "\n"
                  + " Found:\n" + _existingSmsLogsTable);
        }
      }
    }, "19e037ad95fa5d12e21407aba056411e", "69b9e5138c8fefd97aa6c1f262cbf0e8");
    final android.arch.b.a.c.b_2 _sqliteConfig = android.arch.b.a.c.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openHelper)
        .a();
    final android.arch.b.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d c() {
    // SmsLogsTable is the only table name passed. It must match the name used in the CREATE
    // statement.
    return new android.arch.b.b.d(this, "SmsLogsTable");
  }

  @Override
  public SmsLogsDao getSmsLogsDao() {
    // This is a double-checked lazy init. The volatile field lets the unlocked read see a fully
    // built SmsLogsDaoImpl, and the lock keeps two threads from each creating one.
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

/*
 * Implements the SMS log operations on a Room database with hand-bound SQLite statements. Each
 * read binds its argument once, when the method is called, and returns an Observable. On every
 * subscription that Observable runs the query and maps each cursor row to a new SmsLogs, on
 * whatever thread subscribes. Writes run synchronously inside a transaction that commits only if
 * no step throws, and the shared statements are taken and returned around each use. The four
 * readers copy the same six columns in the same order, so a schema change must be applied to each
 * of them.
 */
package com.calderia.MSGSend.database;

import io.reactivex.Observable;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SmsLogsDaoImpl implements SmsLogsDao {
  /**
   * Used for every query and transaction, and passed to each adapter below.
   */
  private final RoomDatabase database;
  /**
   * Prepared INSERT used by insertAll; its bind fills the six placeholders from one SmsLogs.
   */
  private final EntityInsertionAdapter<SmsLogs> insertionAdapter;
  /**
   * Binds only the id, so a delete through it removes the one row with that id, whatever its other
   * fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<SmsLogs> deletionAdapter;
  /**
   * Shared statements reused across calls: each caller acquires one and must release it in
   * finally, as updateReport and deleteAll do.
   */
  private final SharedSQLiteStatement updateAdapter;
  private final SharedSQLiteStatement deleteAllAdapter;

  public SmsLogsDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SmsLogs>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that SQLite picks a new id. For example, id 0
        // inserts a fresh row, while id 7 replaces any existing row 7 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `SmsLogsTable`(`id`,`name`,`number`,`message`,`time`,`report`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsLogs value) {
        // Placeholder positions follow the column list in createQuery: 1 id, 2 name, 3 number, 4
        // message, 5 time, 6 report.
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL, which the nullable text columns accept.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        // time is a primitive long and its column is NOT NULL, so it is bound without a null
        // check, and an unset time is stored as 0.
        stmt.bindLong(5, value.getTime());
        if (value.getReport() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReport());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SmsLogs>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SmsLogsTable` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsLogs value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Matches on time, not on id, so every row with that exact time gets the report. For
        // example, two logs both at time 1000 are updated together, and nothing changes if no row
        // has that time.
        return "UPDATE SmsLogsTable SET report =? WHERE time = ?";
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SmsLogsTable";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<SmsLogs>> getAll() {
    final String _sql = "SELECT * FROM SmsLogsTable";
    // Acquired with zero arguments and held by the callable until the callable is finalized, so
    // repeated subscriptions rerun the same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // fromCallable emits one list per subscription and then completes, so later changes to the
    // table are not pushed to existing subscribers.
    return Observable.fromCallable(new Callable<List<SmsLogs>>() {
      @Override
      public List<SmsLogs> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          // Column indices are looked up by name once per run, and a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          // Presized to the row count; an empty table yields an empty list rather than null.
          final List<SmsLogs> _result = new ArrayList<SmsLogs>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLogs _item;
            _item = new SmsLogs();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            // getString returns null for NULL cells, which brings back the nulls that were bound
            // on insert.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping throws, while the statement stays open for the
          // next subscription.
          _cursor.close();
        }
      }

      // The same _statement serves every call(), so it is released here rather than after a
      // single run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<SmsLogs>> getLogsByName(String name) {
    // The name is used as a LIKE pattern, so callers supply any % or _ wildcards themselves. For
    // example, "Ann%" matches names that start with Ann, while "Ann" with no wildcard matches only
    // that name.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE name LIKE ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The argument is bound here, when getLogsByName is called, so every subscription to the
    // returned Observable searches for this same name.
    int _argIndex = 1;
    // A null name binds NULL, and LIKE NULL is never true, so the result is an empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return Observable.fromCallable(new Callable<List<SmsLogs>>() {
      @Override
      public List<SmsLogs> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          final List<SmsLogs> _result = new ArrayList<SmsLogs>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLogs _item;
            _item = new SmsLogs();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<SmsLogs> sms) {
    // setTransactionSuccessful() is reached only if the whole list was inserted without
    // throwing. endTransaction() runs in finally either way.
    database.beginTransaction();
    try {
      // Each element is bound and executed in turn. An empty list commits a transaction that
      // changes nothing, and a failure partway through rolls back the rows already inserted by the
      // same call.
      insertionAdapter.insert(sms);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateReport(String report, long time) {
    // Acquired before the transaction so that the finally block can always release it.
    final SupportSQLiteStatement _stmt = updateAdapter.acquire();
    database.beginTransaction();
    try {
      if (report == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, report);
      }
      _stmt.bindLong(2, time);
      // The count of changed rows is discarded, so a time that matches no row passes silently.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      // The transaction is ended, committed or rolled back, before the statement goes back to the
      // shared adapter.
      database.endTransaction();
      updateAdapter.release(_stmt);
    }
  }

  @Override
  public Observable<List<SmsLogs>> getLogsByNumber(String number) {
    // Works like the name search but has no COLLATE clause on number, and a null number again
    // yields no rows.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE number LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    return Observable.fromCallable(new Callable<List<SmsLogs>>() {
      @Override
      public List<SmsLogs> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          final List<SmsLogs> _result = new ArrayList<SmsLogs>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLogs _item;
            _item = new SmsLogs();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAll() {
    // The statement is taken before the try and released in finally, so this happens even if the
    // delete throws.
    final SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
    database.beginTransaction();
    try {
      // Removes every row in one statement; with AUTOINCREMENT, new rows still get ids higher than
      // any deleted one.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllAdapter.release(_stmt);
    }
  }

  @Override
  public Observable<List<SmsLogs>> getLogsByReport(String report) {
    // Pattern search on the report text; the argument is bound once here, so each subscription
    // repeats the same search, and a null report matches nothing.
    final String _sql = "SELECT * FROM SmsLogsTable WHERE report LIKE ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (report == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, report);
    }
    return Observable.fromCallable(new Callable<List<SmsLogs>>() {
      @Override
      public List<SmsLogs> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfReport = _cursor.getColumnIndexOrThrow("report");
          final List<SmsLogs> _result = new ArrayList<SmsLogs>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmsLogs _item;
            _item = new SmsLogs();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            _item.setNumber(_tmpNumber);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpReport;
            _tmpReport = _cursor.getString(_cursorIndexOfReport);
            _item.setReport(_tmpReport);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally like the other readers, while the statement itself is released only
          // when the callable is finalized.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}

/*
 * Concrete ExamDataBase that Room instantiates. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops, opens and validates the ExamDB table, and createInvalidationTracker
 * watches that table. getExamDao lazily builds one shared ExamDao_Impl. clearAllTables empties the
 * table and compacts the file.
 */
package com.sellatia.cpa.db.exam;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class ExamDataBase_Impl extends ExamDataBase {
  private volatile ExamDao _examDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version; the two hash strings are handed to
    // RoomOpenHelper, which checks them against the stored schema identity on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The DDL mirrors ExamDB: examId is TEXT NOT NULL and the primary key, jsonStr is the only
        // nullable column, and the int and long fields are INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ExamDB` (`examId` TEXT NOT NULL, `costTime` INTEGER NOT NULL, `jsonStr` TEXT, `lastUpDateTime` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`examId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1f8a6071b409e55c5e59d9fdb8f377b3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ExamDB`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before the user callbacks
        // run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of the table after a migration: each Column takes a name, a type, a
        // not-null flag and a primary-key position, so examId is key column 1; any difference from
        // what TableInfo.read finds throws and stops the open.
        final HashMap<String, TableInfo.Column> _columnsExamDB = new HashMap<String, TableInfo.Column>(5);
        _columnsExamDB.put("examId", new TableInfo.Column("examId", "TEXT", true, 1));
        _columnsExamDB.put("costTime", new TableInfo.Column("costTime", "INTEGER", true, 0));
        _columnsExamDB.put("jsonStr", new TableInfo.Column("jsonStr", "TEXT", false, 0));
        _columnsExamDB.put("lastUpDateTime", new TableInfo.Column("lastUpDateTime", "INTEGER", true, 0));
        _columnsExamDB.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExamDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExamDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExamDB = new TableInfo("ExamDB", _columnsExamDB, _foreignKeysExamDB, _indicesExamDB);
        final TableInfo _existingExamDB = TableInfo.read(_db, "ExamDB");
        if (! _infoExamDB.equals(_existingExamDB)) {
          throw new IllegalStateException("Migration didn't properly handle ExamDB(com.sellatia.cpa.db.exam.ExamDB).\n"
                  + " Expected:\n" + _infoExamDB + "\n"
                  + " Found:\n" + _existingExamDB);
        }
      }
    }, "1f8a6071b409e55c5e59d9fdb8f377b3", "eb126d4baa3be086f57217f7e07531af");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration chooses the SQLite helper; the callback built above handles
    // create, open and version checks.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "ExamDB");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete and the VACUUM below block on
    // disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ExamDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint writes the WAL back into the main file. VACUUM runs only outside a
      // transaction, because SQLite rejects it inside one, so when this call is nested in a
      // caller's transaction the file is not compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ExamDao getExamDao() {
    // Double-checked locking: the volatile field lets later calls skip the lock once the DAO is
    // set, and the second null check inside the lock stops two threads from creating two DAOs.
    if (_examDao != null) {
      return _examDao;
    } else {
      synchronized(this) {
        if(_examDao == null) {
          _examDao = new ExamDao_Impl(this);
        }
        return _examDao;
      }
    }
  }
}

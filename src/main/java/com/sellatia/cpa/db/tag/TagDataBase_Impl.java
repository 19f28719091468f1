/*
 * Concrete RoomDatabase behind TagDataBase: it tells Room how to create, drop and check the TagDB
 * table, which table to watch for changes and how to empty it, and it lazily hands out a single
 * TagDao_Impl. For a new file the open callback runs createAllTables; after an upgrade it runs
 * validateMigration; onOpen then wires up change tracking.
 */
package com.sellatia.cpa.db.tag;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class TagDataBase_Impl extends TagDataBase {
  /**
   * volatile, so the unlocked first check in getTagDao sees a fully built DAO.
   */
  private volatile TagDao _tagDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version. On open, Room compares the stored value
    // in room_master_table with the two hash strings and throws on a mismatch, rather than opening
    // a changed schema under the same version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree with the TableInfo built in
        // validateMigration and with the binds in TagDao_Impl.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TagDB` (`tagId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fs_id` INTEGER NOT NULL, `thumb64` TEXT, `time` INTEGER NOT NULL, `content` TEXT, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `imgUrl` TEXT, `jsonStr` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema hash under a fixed row id so that later opens can check it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eb603de97c9ec67fa06884567e2309b8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `TagDB`");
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
        // mDatabase must be set before internalInitInvalidationTracker, which prepares change
        // tracking on this connection.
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
        // Expected shape of TagDB: in each Column the boolean is the NOT NULL flag and the last
        // number is the primary-key position, so tagId alone is key column 1.
        final HashMap<String, TableInfo.Column> _columnsTagDB = new HashMap<String, TableInfo.Column>(9);
        _columnsTagDB.put("tagId", new TableInfo.Column("tagId", "INTEGER", true, 1));
        _columnsTagDB.put("fs_id", new TableInfo.Column("fs_id", "INTEGER", true, 0));
        _columnsTagDB.put("thumb64", new TableInfo.Column("thumb64", "TEXT", false, 0));
        _columnsTagDB.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsTagDB.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTagDB.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsTagDB.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsTagDB.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0));
        _columnsTagDB.put("jsonStr", new TableInfo.Column("jsonStr", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTagDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTagDB = new TableInfo("TagDB", _columnsTagDB, _foreignKeysTagDB, _indicesTagDB);
        final TableInfo _existingTagDB = TableInfo.read(_db, "TagDB");
        // Any difference between this shape and the migrated table in columns, types, nullability,
        // keys, foreign keys or indices throws and stops the database from opening.
        if (! _infoTagDB.equals(_existingTagDB)) {
          throw new IllegalStateException("Migration didn't properly handle TagDB(com.sellatia.cpa.db.tag.TagDB).\n"
                  + " Expected:\n" + _infoTagDB + "\n"
                  + " Found:\n" + _existingTagDB);
        }
      }
    }, "eb603de97c9ec67fa06884567e2309b8", "7e660ec4bf9bc4a4653fa6b5fdf03955");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "TagDB");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread. Deletion runs in a transaction, and the checkpoint and VACUUM in
    // the finally block then shrink the file on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TagDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call is nested inside
      // an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TagDao getTagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      // Double-checked creation: only the first caller builds the DAO, and later calls return the
      // cached one without locking.
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }
}

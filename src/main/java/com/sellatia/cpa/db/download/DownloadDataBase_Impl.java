/*
 * Room-generated subclass that supplies the database behind DownloadDataBase. It creates, drops
 * and validates the CourseDB and SectionDB tables, wires up the open helper, invalidation tracker
 * and callbacks, and lazily builds the two DAO implementations. On open, RoomOpenHelper compares
 * the stored identity hash with the ones passed here and calls createAllTables, validateMigration
 * or onOpen as needed. The tables and columns in createAllTables, validateMigration and the
 * tracker must agree with the entities.
 */
package com.sellatia.cpa.db.download;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDataBase_Impl extends DownloadDataBase {
  // volatile lets getCourseDao return an already built DAO without locking, while other threads
  // see a fully constructed object.
  private volatile CourseDao _courseDao;

  private volatile SectionDao _sectionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the @Database version. RoomOpenHelper
    // compares the two hash strings passed after the delegate with the value stored in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets the statement run on a file where the table already exists. Only
        // courseName may hold NULL; every other column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CourseDB` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseId` INTEGER NOT NULL, `examType` INTEGER NOT NULL, `subjectType` INTEGER NOT NULL, `courseName` TEXT, `lastUpDateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `isSelect` INTEGER NOT NULL)");
        // fileSize is the only INTEGER column without NOT NULL; the TEXT columns chapterName,
        // sectionName, url, path and fileName are nullable too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SectionDB` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sectionPosition` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `chapterPosition` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `chapterName` TEXT, `courseDBId` INTEGER NOT NULL, `sectionName` TEXT, `type` INTEGER NOT NULL, `url` TEXT, `path` TEXT, `fileName` TEXT, `fileSize` INTEGER, `studyDuration` INTEGER NOT NULL, `isSelect` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores this schema's identity hash, replacing any old value, so later opens can
        // check the file against the compiled schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"533e0b60998c913628622d743d21a530\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `CourseDB`");
        _db.execSQL("DROP TABLE IF EXISTS `SectionDB`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Each callback registered on the builder is told about creation after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the tracker setup and the callbacks that follow work with the
        // open database.
        mDatabase = _db;
        // This sets up what the InvalidationTracker needs to notice writes to the tracked tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected column is given as name, SQL type, NOT NULL flag and primary key position:
        // 1 marks id as the first and only key column, and 0 means the column is not part of the
        // key.
        final HashMap<String, TableInfo.Column> _columnsCourseDB = new HashMap<String, TableInfo.Column>(8);
        _columnsCourseDB.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCourseDB.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0));
        _columnsCourseDB.put("examType", new TableInfo.Column("examType", "INTEGER", true, 0));
        _columnsCourseDB.put("subjectType", new TableInfo.Column("subjectType", "INTEGER", true, 0));
        _columnsCourseDB.put("courseName", new TableInfo.Column("courseName", "TEXT", false, 0));
        _columnsCourseDB.put("lastUpDateTime", new TableInfo.Column("lastUpDateTime", "INTEGER", true, 0));
        _columnsCourseDB.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsCourseDB.put("isSelect", new TableInfo.Column("isSelect", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseDB = new TableInfo("CourseDB", _columnsCourseDB, _foreignKeysCourseDB, _indicesCourseDB);
        // TableInfo.read takes the actual table shape from the file. Any difference in columns,
        // foreign keys or indices throws, with both shapes in the message.
        final TableInfo _existingCourseDB = TableInfo.read(_db, "CourseDB");
        if (! _infoCourseDB.equals(_existingCourseDB)) {
          throw new IllegalStateException("Migration didn't properly handle CourseDB(com.sellatia.cpa.db.download.CourseDB).\n"
                  + " Expected:\n" + _infoCourseDB + "\n"
                  + " Found:\n" + _existingCourseDB);
        }
        final HashMap<String, TableInfo.Column> _columnsSectionDB = new HashMap<String, TableInfo.Column>(16);
        _columnsSectionDB.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSectionDB.put("sectionPosition", new TableInfo.Column("sectionPosition", "INTEGER", true, 0));
        _columnsSectionDB.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0));
        _columnsSectionDB.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsSectionDB.put("chapterPosition", new TableInfo.Column("chapterPosition", "INTEGER", true, 0));
        _columnsSectionDB.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsSectionDB.put("chapterName", new TableInfo.Column("chapterName", "TEXT", false, 0));
        _columnsSectionDB.put("courseDBId", new TableInfo.Column("courseDBId", "INTEGER", true, 0));
        _columnsSectionDB.put("sectionName", new TableInfo.Column("sectionName", "TEXT", false, 0));
        _columnsSectionDB.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsSectionDB.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsSectionDB.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsSectionDB.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsSectionDB.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", false, 0));
        _columnsSectionDB.put("studyDuration", new TableInfo.Column("studyDuration", "INTEGER", true, 0));
        _columnsSectionDB.put("isSelect", new TableInfo.Column("isSelect", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSectionDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSectionDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSectionDB = new TableInfo("SectionDB", _columnsSectionDB, _foreignKeysSectionDB, _indicesSectionDB);
        // SectionDB is checked the same way, against its 16 expected columns.
        final TableInfo _existingSectionDB = TableInfo.read(_db, "SectionDB");
        if (! _infoSectionDB.equals(_existingSectionDB)) {
          throw new IllegalStateException("Migration didn't properly handle SectionDB(com.sellatia.cpa.db.download.SectionDB).\n"
                  + " Expected:\n" + _infoSectionDB + "\n"
                  + " Found:\n" + _existingSectionDB);
        }
      }
    }, "533e0b60998c913628622d743d21a530", "54594577d05b5a2134f66e29d55da94e");
    // The helper gets the file name from the configuration, and this callback drives creation,
    // validation and opening.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the concrete SQLite helper is chosen
    // there, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these two tables are watched, so observers hear of changes to them and nothing else.
    return new InvalidationTracker(this, "CourseDB","SectionDB");
  }

  @Override
  public void clearAllTables() {
    // Clearing every table can be slow, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both DELETEs share one transaction: either both tables are emptied or neither is.
      _db.execSQL("DELETE FROM `CourseDB`");
      _db.execSQL("DELETE FROM `SectionDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file,
      // and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped when
      // the caller is already inside an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CourseDao getCourseDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock stops two threads from each building a CourseDao_Impl.
    if (_courseDao != null) {
      return _courseDao;
    } else {
      synchronized(this) {
        if(_courseDao == null) {
          _courseDao = new CourseDao_Impl(this);
        }
        return _courseDao;
      }
    }
  }

  @Override
  public SectionDao getSectionDao() {
    // Uses the same double-checked pattern as getCourseDao, for the SectionDB DAO.
    if (_sectionDao != null) {
      return _sectionDao;
    } else {
      synchronized(this) {
        if(_sectionDao == null) {
          _sectionDao = new SectionDao_Impl(this);
        }
        return _sectionDao;
      }
    }
  }
}

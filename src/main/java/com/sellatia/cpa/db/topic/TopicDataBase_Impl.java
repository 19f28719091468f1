/*
 * Builds the Room-backed SQLite database that holds the TopicDB and QuestionDB tables, and hands
 * out one lazily created DAO for each. createOpenHelper wires a RoomOpenHelper delegate that
 * creates or drops the tables and checks their shape after migrations. On open, the delegate
 * stores the database and starts invalidation tracking before running any registered callbacks.
 * The invalidation tracker watches the same two tables, and clearAllTables empties both in one
 * transaction before reclaiming space.
 */
package com.sellatia.cpa.db.topic;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TopicDataBase_Impl extends TopicDataBase {
  // Written once, under the lock in getTopicDao; volatile so that the unlocked first read sees a
  // fully built DAO.
  private volatile TopicDao _topicDao;

  private volatile QuestionDao _questionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash passed after the delegate must equal the value stored in
    // room_master_table, or Room refuses to open the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TopicDB` (`topicId` TEXT NOT NULL, `isFlag` INTEGER NOT NULL, `costTime` INTEGER NOT NULL, `jsonStr` TEXT, `answerStr` TEXT, `examId` TEXT, PRIMARY KEY(`topicId`))");
        // Unlike TopicDB, topicId here is nullable and not the key; rows are keyed by questionId,
        // and this table has no isFlag column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QuestionDB` (`topicId` TEXT, `questionId` TEXT NOT NULL, `costTime` INTEGER NOT NULL, `jsonStr` TEXT, `answerStr` TEXT, `examId` TEXT, PRIMARY KEY(`questionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a3591146c9c4e4d9296f06663b2448dd\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two app tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `TopicDB`");
        _db.execSQL("DROP TABLE IF EXISTS `QuestionDB`");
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
        // mDatabase is set before the tracker is initialised and before callbacks run, so both see
        // the open database.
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
        // The last Column argument is the primary-key position: topicId (1) is the only key
        // column, and every other column (0) is outside the key.
        final HashMap<String, TableInfo.Column> _columnsTopicDB = new HashMap<String, TableInfo.Column>(6);
        _columnsTopicDB.put("topicId", new TableInfo.Column("topicId", "TEXT", true, 1));
        _columnsTopicDB.put("isFlag", new TableInfo.Column("isFlag", "INTEGER", true, 0));
        _columnsTopicDB.put("costTime", new TableInfo.Column("costTime", "INTEGER", true, 0));
        _columnsTopicDB.put("jsonStr", new TableInfo.Column("jsonStr", "TEXT", false, 0));
        _columnsTopicDB.put("answerStr", new TableInfo.Column("answerStr", "TEXT", false, 0));
        _columnsTopicDB.put("examId", new TableInfo.Column("examId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopicDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopicDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopicDB = new TableInfo("TopicDB", _columnsTopicDB, _foreignKeysTopicDB, _indicesTopicDB);
        final TableInfo _existingTopicDB = TableInfo.read(_db, "TopicDB");
        // Any difference in columns, types, nullability or key position from the live table
        // throws, printing both shapes.
        if (! _infoTopicDB.equals(_existingTopicDB)) {
          throw new IllegalStateException("Migration didn't properly handle TopicDB(com.sellatia.cpa.db.topic.TopicDB).\n"
                  + " Expected:\n" + _infoTopicDB + "\n"
                  + " Found:\n" + _existingTopicDB);
        }
        final HashMap<String, TableInfo.Column> _columnsQuestionDB = new HashMap<String, TableInfo.Column>(6);
        _columnsQuestionDB.put("topicId", new TableInfo.Column("topicId", "TEXT", false, 0));
        _columnsQuestionDB.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 1));
        _columnsQuestionDB.put("costTime", new TableInfo.Column("costTime", "INTEGER", true, 0));
        _columnsQuestionDB.put("jsonStr", new TableInfo.Column("jsonStr", "TEXT", false, 0));
        _columnsQuestionDB.put("answerStr", new TableInfo.Column("answerStr", "TEXT", false, 0));
        _columnsQuestionDB.put("examId", new TableInfo.Column("examId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionDB = new TableInfo("QuestionDB", _columnsQuestionDB, _foreignKeysQuestionDB, _indicesQuestionDB);
        final TableInfo _existingQuestionDB = TableInfo.read(_db, "QuestionDB");
        if (! _infoQuestionDB.equals(_existingQuestionDB)) {
          throw new IllegalStateException("Migration didn't properly handle QuestionDB(com.sellatia.cpa.db.topic.QuestionDB).\n"
                  + " Expected:\n" + _infoQuestionDB + "\n"
                  + " Found:\n" + _existingQuestionDB);
        }
      }
    }, "a3591146c9c4e4d9296f06663b2448dd", "701fa0fcdb87e4ae7767c2d20067b7ef");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created tables; a table left out would not notify observers when
    // its rows change.
    return new InvalidationTracker(this, "TopicDB", "QuestionDB");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the database was built to allow them, because the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together; if one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TopicDB`");
      _db.execSQL("DELETE FROM `QuestionDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the deletes fail; the checkpoint flushes the write-ahead log, and its
      // cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so this step is skipped when the caller still
      // holds an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TopicDao getTopicDao() {
    // The fast path skips the lock once the DAO exists; the second null check inside the lock
    // stops two threads from each building one.
    if (_topicDao != null) {
      return _topicDao;
    } else {
      synchronized(this) {
        if(_topicDao == null) {
          _topicDao = new TopicDao_Impl(this);
        }
        return _topicDao;
      }
    }
  }

  @Override
  public QuestionDao getQuestionDao() {
    if (_questionDao != null) {
      return _questionDao;
    } else {
      synchronized(this) {
        if(_questionDao == null) {
          _questionDao = new QuestionDao_Impl(this);
        }
        return _questionDao;
      }
    }
  }
}

/*
 * Runs the TopicDao methods on a RoomDatabase. The constructor builds three write adapters, and
 * each binds a TopicDB's getters into numbered placeholders. insert, delete and update run a whole
 * batch inside one transaction, so it commits or rolls back as a unit. The three reads share one
 * pattern: acquire a pooled query, bind the optional ID, and resolve column indexes once. Each
 * cursor row is then copied into a new TopicDB, and the cursor and query are freed in finally.
 * Placeholder order in each SQL string must match the order its bind routine fills.
 */
package com.sellatia.cpa.db.topic;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TopicDao_Impl implements TopicDao {
  // The database that every transaction and query in this class runs on.
  private final RoomDatabase __db;

  // Inserts one row per TopicDB, using the column order of its INSERT string.
  private final EntityInsertionAdapter __insertionAdapterOfTopicDB;

  // Deletes by topicId only.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTopicDB;

  // Rewrites every column of the row whose topicId matches.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTopicDB;

  public TopicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopicDB = new EntityInsertionAdapter<TopicDB>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is topicId, the primary key. With OR ABORT, a second insert of the same
        // topicId throws instead of replacing the stored row.
        return "INSERT OR ABORT INTO `TopicDB`(`topicId`,`isFlag`,`costTime`,`jsonStr`,`answerStr`,`examId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopicDB value) {
        // NULL is bound only when the @NonNull topicId was never set, and the NOT NULL key column
        // then rejects the row.
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
        // isFlag and costTime are ints, so they are bound directly as longs with no null branch.
        stmt.bindLong(2, value.getIsFlag());
        stmt.bindLong(3, value.getCostTime());
        if (value.getJsonStr() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJsonStr());
        }
        if (value.getAnswerStr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAnswerStr());
        }
        if (value.getExamId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExamId());
        }
      }
    };
    this.__deletionAdapterOfTopicDB = new EntityDeletionOrUpdateAdapter<TopicDB>(__db) {
      @Override
      public String createQuery() {
        // Only the key is used, so an object whose other fields differ from the stored row still
        // deletes that row.
        return "DELETE FROM `TopicDB` WHERE `topicId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopicDB value) {
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
      }
    };
    this.__updateAdapterOfTopicDB = new EntityDeletionOrUpdateAdapter<TopicDB>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 6 overwrite every column. Position 7 picks the row by topicId.
        return "UPDATE OR ABORT `TopicDB` SET `topicId` = ?,`isFlag` = ?,`costTime` = ?,`jsonStr` = ?,`answerStr` = ?,`examId` = ? WHERE `topicId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopicDB value) {
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
        stmt.bindLong(2, value.getIsFlag());
        stmt.bindLong(3, value.getCostTime());
        if (value.getJsonStr() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJsonStr());
        }
        if (value.getAnswerStr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAnswerStr());
        }
        if (value.getExamId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExamId());
        }
        // Position 7 reuses getTopicId, the same value as position 1. So the key is rewritten with
        // its own value, and update cannot rename a topic. An object whose topicId is not stored
        // updates nothing.
        if (value.getTopicId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTopicId());
        }
      }
    };
  }

  @Override
  public void insert(TopicDB... topics) {
    // One transaction per call. A clash on any topic in the batch throws before
    // setTransactionSuccessful, so endTransaction rolls back the topics already inserted. For
    // example, inserting T1 and T2 where T2 already exists leaves T1 absent too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopicDB.insert(topics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TopicDB... topics) {
    __db.beginTransaction();
    try {
      // Runs the DELETE once per topic inside the transaction. The returned count of deleted rows
      // is dropped.
      __deletionAdapterOfTopicDB.handleMultiple(topics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(TopicDB... topics) {
    __db.beginTransaction();
    try {
      // An object with no stored row is skipped silently, and the rest of the batch still commits.
      __updateAdapterOfTopicDB.handleMultiple(topics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TopicDB> getAllTopics() {
    final String _sql = "SELECT * FROM TopicDB";
    // Zero bound arguments. The pooled query is released in finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects this call on the main thread, because TopicDataBase's builder does not allow
    // main-thread queries.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTopicId = _cursor.getColumnIndexOrThrow("topicId");
      final int _cursorIndexOfIsFlag = _cursor.getColumnIndexOrThrow("isFlag");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfAnswerStr = _cursor.getColumnIndexOrThrow("answerStr");
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      // Capacity comes from the cursor's row count. No rows gives an empty list.
      final List<TopicDB> _result = new ArrayList<TopicDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopicDB _item;
        _item = new TopicDB();
        final String _tmpTopicId;
        // This is read as a plain string, but the key column's NOT NULL keeps it from being null.
        _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        _item.setTopicId(_tmpTopicId);
        final int _tmpIsFlag;
        _tmpIsFlag = _cursor.getInt(_cursorIndexOfIsFlag);
        _item.setIsFlag(_tmpIsFlag);
        final int _tmpCostTime;
        _tmpCostTime = _cursor.getInt(_cursorIndexOfCostTime);
        _item.setCostTime(_tmpCostTime);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final String _tmpAnswerStr;
        _tmpAnswerStr = _cursor.getString(_cursorIndexOfAnswerStr);
        _item.setAnswerStr(_tmpAnswerStr);
        final String _tmpExamId;
        _tmpExamId = _cursor.getString(_cursorIndexOfExamId);
        _item.setExamId(_tmpExamId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TopicDB> getTopic(String id) {
    // topicId is the primary key, so the returned list has zero or one element.
    final String _sql = "SELECT * FROM TopicDB WHERE topicId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which "topicId=?" never matches, so the list is empty.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTopicId = _cursor.getColumnIndexOrThrow("topicId");
      final int _cursorIndexOfIsFlag = _cursor.getColumnIndexOrThrow("isFlag");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfAnswerStr = _cursor.getColumnIndexOrThrow("answerStr");
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      final List<TopicDB> _result = new ArrayList<TopicDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopicDB _item;
        _item = new TopicDB();
        final String _tmpTopicId;
        _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        _item.setTopicId(_tmpTopicId);
        final int _tmpIsFlag;
        _tmpIsFlag = _cursor.getInt(_cursorIndexOfIsFlag);
        _item.setIsFlag(_tmpIsFlag);
        final int _tmpCostTime;
        _tmpCostTime = _cursor.getInt(_cursorIndexOfCostTime);
        _item.setCostTime(_tmpCostTime);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final String _tmpAnswerStr;
        _tmpAnswerStr = _cursor.getString(_cursorIndexOfAnswerStr);
        _item.setAnswerStr(_tmpAnswerStr);
        final String _tmpExamId;
        _tmpExamId = _cursor.getString(_cursorIndexOfExamId);
        _item.setExamId(_tmpExamId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TopicDB> getTopicByExam(String id) {
    // examId is not a key, so any number of topics can come back for one exam.
    final String _sql = "SELECT * FROM TopicDB WHERE examId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null matches nothing here either. Topics stored with a NULL examId are not returned for a
    // null argument.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once by name, so the loop reads only by index.
      final int _cursorIndexOfTopicId = _cursor.getColumnIndexOrThrow("topicId");
      final int _cursorIndexOfIsFlag = _cursor.getColumnIndexOrThrow("isFlag");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfAnswerStr = _cursor.getColumnIndexOrThrow("answerStr");
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      final List<TopicDB> _result = new ArrayList<TopicDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopicDB _item;
        _item = new TopicDB();
        final String _tmpTopicId;
        _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        _item.setTopicId(_tmpTopicId);
        final int _tmpIsFlag;
        _tmpIsFlag = _cursor.getInt(_cursorIndexOfIsFlag);
        _item.setIsFlag(_tmpIsFlag);
        final int _tmpCostTime;
        _tmpCostTime = _cursor.getInt(_cursorIndexOfCostTime);
        _item.setCostTime(_tmpCostTime);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final String _tmpAnswerStr;
        _tmpAnswerStr = _cursor.getString(_cursorIndexOfAnswerStr);
        _item.setAnswerStr(_tmpAnswerStr);
        final String _tmpExamId;
        _tmpExamId = _cursor.getString(_cursorIndexOfExamId);
        _item.setExamId(_tmpExamId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs even if a setter throws during the loop, so the cursor and pooled query are
      // always freed.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Runs the QuestionDao methods against a RoomDatabase. Writes go through three adapters built once
 * in the constructor. Each adapter pairs an SQL string with a bind routine that copies a
 * QuestionDB's getters into numbered placeholders. insert, delete and update each wrap their whole
 * batch in one transaction. Reads work the same way each time: take a pooled RoomSQLiteQuery, bind
 * any ID argument, and walk the cursor. Each row's columns are copied into a new QuestionDB
 * through its setters. Then the cursor is closed and the query released. The placeholder order in
 * each SQL string must match the order its bind routine fills.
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
public final class QuestionDao_Impl implements QuestionDao {
  // Every adapter, transaction and query in this class uses this database.
  private final RoomDatabase __db;

  // Binds one QuestionDB per row into the INSERT text returned by createQuery.
  private final EntityInsertionAdapter __insertionAdapterOfQuestionDB;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQuestionDB;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfQuestionDB;

  // This only builds the adapters. No SQL runs until a DAO method is called.
  public QuestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestionDB = new EntityInsertionAdapter<QuestionDB>(__db) {
      @Override
      public String createQuery() {
        // Six placeholders in column order. bind must fill positions 1 to 6 in this same order, or
        // values land in the wrong columns.
        return "INSERT OR ABORT INTO `QuestionDB`(`topicId`,`questionId`,`costTime`,`jsonStr`,`answerStr`,`examId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionDB value) {
        // Nullable strings are bound as SQL NULL, because bindString rejects null.
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
        if (value.getQuestionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionId());
        }
        // costTime is a primitive int, so it needs no null branch and is widened to long for
        // binding.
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
    this.__deletionAdapterOfQuestionDB = new EntityDeletionOrUpdateAdapter<QuestionDB>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by questionId alone. The other fields of a passed object play no part,
        // and an object whose ID matches no row deletes nothing.
        return "DELETE FROM `QuestionDB` WHERE `questionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionDB value) {
        // A null questionId binds NULL, and "= NULL" is never true in SQL, so such an object
        // removes no row.
        if (value.getQuestionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuestionId());
        }
      }
    };
    this.__updateAdapterOfQuestionDB = new EntityDeletionOrUpdateAdapter<QuestionDB>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 6 overwrite every column. Position 7 selects the row to change by
        // questionId.
        return "UPDATE OR ABORT `QuestionDB` SET `topicId` = ?,`questionId` = ?,`costTime` = ?,`jsonStr` = ?,`answerStr` = ?,`examId` = ? WHERE `questionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionDB value) {
        if (value.getTopicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTopicId());
        }
        if (value.getQuestionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestionId());
        }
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
        // The WHERE key comes from the same getter as the SET value at position 2. So update
        // always writes a row's questionId back unchanged and cannot move a row to a new ID.
        // Changing the ID needs a delete and then an insert.
        if (value.getQuestionId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getQuestionId());
        }
      }
    };
  }

  @Override
  public void insert(QuestionDB... QuestionDBs) {
    // The transaction makes a batch all-or-nothing. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already written. For example, inserting A, B,
    // A aborts on the second A and stores none of the three.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionDB.insert(QuestionDBs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(QuestionDB... QuestionDBs) {
    __db.beginTransaction();
    try {
      // Runs the DELETE once per object. The count of removed rows that handleMultiple returns is
      // discarded.
      __deletionAdapterOfQuestionDB.handleMultiple(QuestionDBs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(QuestionDB... QuestionDBs) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per object. An object with no matching row is skipped without error.
      __updateAdapterOfQuestionDB.handleMultiple(QuestionDBs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuestionDB> getAllQuestions() {
    final String _sql = "SELECT * FROM QuestionDB";
    // Takes a pooled query with zero arguments. The finally block releases it after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects this call on the main thread unless the builder allows it, and TopicDataBase's
    // builder does not.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfTopicId = _cursor.getColumnIndexOrThrow("topicId");
      final int _cursorIndexOfQuestionId = _cursor.getColumnIndexOrThrow("questionId");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfAnswerStr = _cursor.getColumnIndexOrThrow("answerStr");
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      // The list is sized from the row count. An empty table gives an empty list, never null.
      final List<QuestionDB> _result = new ArrayList<QuestionDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuestionDB _item;
        _item = new QuestionDB();
        final String _tmpTopicId;
        // getString returns null for a NULL column, and the setter stores that null as it is.
        _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        _item.setTopicId(_tmpTopicId);
        final String _tmpQuestionId;
        _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        _item.setQuestionId(_tmpQuestionId);
        final int _tmpCostTime;
        // A NULL costTime reads as 0 here.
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
      // The cursor is closed first, so the pooled query goes back for reuse only once nothing
      // reads through it.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<QuestionDB> getByTopicID(String id) {
    final String _sql = "SELECT * FROM QuestionDB WHERE topicId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. "topicId = NULL" matches nothing in SQL, so the result is an empty
    // list, even when rows with a NULL topicId exist.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTopicId = _cursor.getColumnIndexOrThrow("topicId");
      final int _cursorIndexOfQuestionId = _cursor.getColumnIndexOrThrow("questionId");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfAnswerStr = _cursor.getColumnIndexOrThrow("answerStr");
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      // An unknown topic gives an empty list, which callers must handle rather than expect null.
      final List<QuestionDB> _result = new ArrayList<QuestionDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuestionDB _item;
        _item = new QuestionDB();
        final String _tmpTopicId;
        _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        _item.setTopicId(_tmpTopicId);
        final String _tmpQuestionId;
        _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        _item.setQuestionId(_tmpQuestionId);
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
  public List<QuestionDB> getByQuestionID(String id) {
    // Delete and update also select rows by questionId, so one ID is expected to give at most one
    // element.
    final String _sql = "SELECT * FROM QuestionDB WHERE questionId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL and never matches, so the result is empty.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTopicId = _cursor.getColumnIndexOrThrow("topicId");
      final int _cursorIndexOfQuestionId = _cursor.getColumnIndexOrThrow("questionId");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfAnswerStr = _cursor.getColumnIndexOrThrow("answerStr");
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      final List<QuestionDB> _result = new ArrayList<QuestionDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuestionDB _item;
        _item = new QuestionDB();
        final String _tmpTopicId;
        _tmpTopicId = _cursor.getString(_cursorIndexOfTopicId);
        _item.setTopicId(_tmpTopicId);
        final String _tmpQuestionId;
        _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        _item.setQuestionId(_tmpQuestionId);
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
      // This runs even if a setter throws during the loop, so the cursor and query are not left
      // open.
      _cursor.close();
      _statement.release();
    }
  }
}

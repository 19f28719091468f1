/*
 * Implements ExamDao on a RoomDatabase. The constructor builds three statement adapters, each
 * pairing an SQL string with a bind method that copies ExamDB getters into numbered placeholders.
 * Each write method runs one adapter over all the passed entities inside a single transaction. The
 * two queries read cursor rows back into new ExamDB objects through the setters. The database and
 * the three adapters are fixed at construction.
 */
package com.sellatia.cpa.db.exam;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ExamDao_Impl implements ExamDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfExamDB;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfExamDB;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfExamDB;

  public ExamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExamDB = new EntityInsertionAdapter<ExamDB>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a duplicate examId raise a constraint error instead of replacing
        // the stored row; placeholders 1 to 5 follow the column order bound below.
        return "INSERT OR ABORT INTO `ExamDB`(`examId`,`costTime`,`jsonStr`,`lastUpDateTime`,`status`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamDB value) {
        // Null strings go through bindNull; examId is NOT NULL in the table, so a null id makes
        // the insert fail, while a null jsonStr is stored as NULL.
        if (value.getExamId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExamId());
        }
        stmt.bindLong(2, value.getCostTime());
        if (value.getJsonStr() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJsonStr());
        }
        stmt.bindLong(4, value.getLastUpDateTime());
        stmt.bindLong(5, value.getStatus());
      }
    };
    this.__deletionAdapterOfExamDB = new EntityDeletionOrUpdateAdapter<ExamDB>(__db) {
      @Override
      public String createQuery() {
        // The delete matches on the primary key only, so the other fields of the passed entity do
        // not matter, and an id with no stored row affects nothing.
        return "DELETE FROM `ExamDB` WHERE `examId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamDB value) {
        if (value.getExamId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExamId());
        }
      }
    };
    this.__updateAdapterOfExamDB = new EntityDeletionOrUpdateAdapter<ExamDB>(__db) {
      @Override
      public String createQuery() {
        // examId appears twice: placeholder 1 sets the value and placeholder 6 selects the row,
        // and both read the same getter, so the key never changes and an id with no stored row
        // updates nothing.
        return "UPDATE OR ABORT `ExamDB` SET `examId` = ?,`costTime` = ?,`jsonStr` = ?,`lastUpDateTime` = ?,`status` = ? WHERE `examId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamDB value) {
        if (value.getExamId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExamId());
        }
        stmt.bindLong(2, value.getCostTime());
        if (value.getJsonStr() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJsonStr());
        }
        stmt.bindLong(4, value.getLastUpDateTime());
        stmt.bindLong(5, value.getStatus());
        if (value.getExamId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExamId());
        }
      }
    };
  }

  @Override
  public void insert(ExamDB... examDBS) {
    // One transaction covers every entity; if any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the whole batch, e.g. inserting A and then B, where B
    // duplicates a stored id, leaves A unsaved too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfExamDB.insert(examDBS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ExamDB... examDBS) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete statement once per entity, all inside this
      // transaction.
      __deletionAdapterOfExamDB.handleMultiple(examDBS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ExamDB... examDBS) {
    __db.beginTransaction();
    try {
      // As with insert, a failure on any entity rolls back the updates already applied in this
      // call.
      __updateAdapterOfExamDB.handleMultiple(examDBS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ExamDB> getAllExams() {
    final String _sql = "SELECT * FROM ExamDB";
    // The query takes no arguments; the statement comes from Room's pool and must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfLastUpDateTime = _cursor.getColumnIndexOrThrow("lastUpDateTime");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<ExamDB> _result = new ArrayList<ExamDB>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ExamDB _item;
        _item = new ExamDB();
        final String _tmpExamId;
        _tmpExamId = _cursor.getString(_cursorIndexOfExamId);
        _item.setExamId(_tmpExamId);
        final int _tmpCostTime;
        _tmpCostTime = _cursor.getInt(_cursorIndexOfCostTime);
        _item.setCostTime(_tmpCostTime);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final long _tmpLastUpDateTime;
        _tmpLastUpDateTime = _cursor.getLong(_cursorIndexOfLastUpDateTime);
        _item.setLastUpDateTime(_tmpLastUpDateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ExamDB> getExam(String examId) {
    final String _sql = "SELECT * FROM ExamDB WHERE examId=?";
    // examId is the primary key, so the list holds zero or one element; a null argument binds
    // NULL, and examId=NULL is never true in SQL, so the result is an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (examId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, examId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfExamId = _cursor.getColumnIndexOrThrow("examId");
      final int _cursorIndexOfCostTime = _cursor.getColumnIndexOrThrow("costTime");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfLastUpDateTime = _cursor.getColumnIndexOrThrow("lastUpDateTime");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final List<ExamDB> _result = new ArrayList<ExamDB>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ExamDB _item;
        _item = new ExamDB();
        final String _tmpExamId;
        _tmpExamId = _cursor.getString(_cursorIndexOfExamId);
        _item.setExamId(_tmpExamId);
        final int _tmpCostTime;
        _tmpCostTime = _cursor.getInt(_cursorIndexOfCostTime);
        _item.setCostTime(_tmpCostTime);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final long _tmpLastUpDateTime;
        _tmpLastUpDateTime = _cursor.getLong(_cursorIndexOfLastUpDateTime);
        _item.setLastUpDateTime(_tmpLastUpDateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

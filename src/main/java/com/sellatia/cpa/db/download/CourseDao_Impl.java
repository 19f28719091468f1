/*
 * Room-generated implementation of CourseDao that turns each interface method into SQL on the
 * shared RoomDatabase. The constructor builds three adapters once; they hold the insert, delete
 * and update statements and bind a CourseDB's fields to their placeholders. The write methods run
 * those adapters inside a transaction. The two queries map cursor columns back into new CourseDB
 * objects. In each bind, the field order must match the column order in that adapter's SQL.
 */
package com.sellatia.cpa.db.download;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseDao_Impl implements CourseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseDB> __insertionAdapterOfCourseDB;

  private final EntityDeletionOrUpdateAdapter<CourseDB> __deletionAdapterOfCourseDB;

  private final EntityDeletionOrUpdateAdapter<CourseDB> __updateAdapterOfCourseDB;

  public CourseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseDB = new EntityInsertionAdapter<CourseDB>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT key;
        // any other id is inserted as given. For example, a new CourseDB with id 0 gets the next
        // key, while one with id 5 aborts if row 5 exists. The generated key is not written back
        // into the object.
        return "INSERT OR ABORT INTO `CourseDB`(`id`,`courseId`,`examType`,`subjectType`,`courseName`,`lastUpDateTime`,`createTime`,`isSelect`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseDB value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCourseId());
        stmt.bindLong(3, value.getExamType());
        stmt.bindLong(4, value.getSubjectType());
        // courseName is the only nullable column here, so a null is bound explicitly rather than
        // passed to bindString.
        if (value.getCourseName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCourseName());
        }
        stmt.bindLong(6, value.getLastUpDateTime());
        stmt.bindLong(7, value.getCreateTime());
        final int _tmp;
        // SQLite has no boolean type, so isSelect is stored as 1 or 0.
        _tmp = value.isSelect ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    this.__deletionAdapterOfCourseDB = new EntityDeletionOrUpdateAdapter<CourseDB>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CourseDB` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseDB value) {
        // Delete matches on id alone; an object whose id is still 0 matches no row, since
        // AUTOINCREMENT keys start at 1.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCourseDB = new EntityDeletionOrUpdateAdapter<CourseDB>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CourseDB` SET `id` = ?,`courseId` = ?,`examType` = ?,`subjectType` = ?,`courseName` = ?,`lastUpDateTime` = ?,`createTime` = ?,`isSelect` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseDB value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCourseId());
        stmt.bindLong(3, value.getExamType());
        stmt.bindLong(4, value.getSubjectType());
        if (value.getCourseName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCourseName());
        }
        stmt.bindLong(6, value.getLastUpDateTime());
        stmt.bindLong(7, value.getCreateTime());
        final int _tmp;
        _tmp = value.isSelect ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // The ninth placeholder is the WHERE id. The SET clause rewrites id with the same value,
        // so an update never moves a row to another key.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public void insert(CourseDB... products) {
    // The transaction makes a varargs batch all-or-nothing: if one row aborts, endTransaction runs
    // without setTransactionSuccessful and rolls back the rows written before it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseDB.insert(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CourseDB... products) {
    // The delete batch uses the same transaction pattern as insert; handleMultiple runs the DELETE
    // once per object.
    __db.beginTransaction();
    try {
      __deletionAdapterOfCourseDB.handleMultiple(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(CourseDB... products) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCourseDB.handleMultiple(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CourseDB> getAllCourse() {
    final String _sql = "SELECT * FROM CourseDB";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs on the caller's thread. The finally block closes the cursor and releases the
    // pooled statement even if mapping throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, before the loop; getColumnIndexOrThrow fails if
      // the table lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("courseId");
      final int _cursorIndexOfExamType = _cursor.getColumnIndexOrThrow("examType");
      final int _cursorIndexOfSubjectType = _cursor.getColumnIndexOrThrow("subjectType");
      final int _cursorIndexOfCourseName = _cursor.getColumnIndexOrThrow("courseName");
      final int _cursorIndexOfLastUpDateTime = _cursor.getColumnIndexOrThrow("lastUpDateTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfIsSelect = _cursor.getColumnIndexOrThrow("isSelect");
      // getCount sizes the list up front, and an empty table yields an empty list rather than
      // null.
      final List<CourseDB> _result = new ArrayList<CourseDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CourseDB _item;
        _item = new CourseDB();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setCourseId(_cursor.getLong(_cursorIndexOfCourseId));
        _item.setExamType(_cursor.getInt(_cursorIndexOfExamType));
        _item.setSubjectType(_cursor.getInt(_cursorIndexOfSubjectType));
        // A NULL courseName comes back from getString as null.
        _item.setCourseName(_cursor.getString(_cursorIndexOfCourseName));
        _item.setLastUpDateTime(_cursor.getLong(_cursorIndexOfLastUpDateTime));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        final int _tmp;
        // Any nonzero stored value reads back as true.
        _tmp = _cursor.getInt(_cursorIndexOfIsSelect);
        _item.isSelect = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CourseDB getCourse(long courseId, int type, int subjectType) {
    final String _sql = "SELECT * FROM CourseDB WHERE courseId=? and examType=? and subjectType=?";
    // Three arguments are bound in placeholder order: courseId, then type for examType, then
    // subjectType.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, subjectType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("courseId");
      final int _cursorIndexOfExamType = _cursor.getColumnIndexOrThrow("examType");
      final int _cursorIndexOfSubjectType = _cursor.getColumnIndexOrThrow("subjectType");
      final int _cursorIndexOfCourseName = _cursor.getColumnIndexOrThrow("courseName");
      final int _cursorIndexOfLastUpDateTime = _cursor.getColumnIndexOrThrow("lastUpDateTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfIsSelect = _cursor.getColumnIndexOrThrow("isSelect");
      final CourseDB _result;
      // Only the first matching row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new CourseDB();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setCourseId(_cursor.getLong(_cursorIndexOfCourseId));
        _result.setExamType(_cursor.getInt(_cursorIndexOfExamType));
        _result.setSubjectType(_cursor.getInt(_cursorIndexOfSubjectType));
        _result.setCourseName(_cursor.getString(_cursorIndexOfCourseName));
        _result.setLastUpDateTime(_cursor.getLong(_cursorIndexOfLastUpDateTime));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelect);
        _result.isSelect = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Stores and loads SectionDB rows in a SQLite table through the Room runtime. Four statement
 * adapters are built once in the constructor from the shared database handle. Each write method
 * runs its whole batch inside one transaction, so a failure leaves no partial batch. Each read
 * method binds its arguments to a pooled query, maps every cursor row to a new SectionDB field by
 * field, and always closes the cursor and releases the query. Only a nullable fileSize and the
 * boolean isSelect need conversion; the other columns map directly.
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

/**
 * Implements SectionDao by pairing fixed SQL strings with manual column binding and reading, so
 * the column order written in each query must match the bind indexes below.
 */
@SuppressWarnings("unchecked")
public final class SectionDao_Impl implements SectionDao {
  /**
   * The one database handle that every adapter and query method uses, including for opening and
   * closing transactions.
   */
  private final RoomDatabase __db;

  /**
   * Plain insert whose statement aborts on a key conflict instead of overwriting the existing row.
   */
  private final EntityInsertionAdapter<SectionDB> __insertionAdapterOfSectionDB;

  /**
   * Insert that replaces any conflicting row; both insertOrReplace overloads use it.
   */
  private final EntityInsertionAdapter<SectionDB> __insertOrReplaceAdapterOfSectionDB;

  /**
   * Deletes by primary key only; it ignores every other field of the entity passed in.
   */
  private final EntityDeletionOrUpdateAdapter<SectionDB> __deletionAdapterOfSectionDB;

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<SectionDB> __updateAdapterOfSectionDB;

  /**
   * Builds each adapter once. Each adapter keeps one reusable statement built from its createQuery
   * text, so repeated calls do not re-parse the SQL.
   */
  public SectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSectionDB = new EntityInsertionAdapter<SectionDB>(__db) {
      @Override
      public String createQuery() {
        // The 16 placeholders follow the column list in order. nullif(?, 0) turns an id of 0 into
        // NULL, so an entity whose id is still 0 is never stored under key 0, while an id of 7 is
        // inserted as 7.
        return "INSERT OR ABORT INTO `SectionDB`(`id`,`sectionPosition`,`sectionId`,`createTime`,`chapterPosition`,`chapterId`,`chapterName`,`courseDBId`,`sectionName`,`type`,`url`,`path`,`fileName`,`fileSize`,`studyDuration`,`isSelect`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionDB value) {
        // Position 1 feeds the nullif, so 0 here is what requests a key chosen by the table
        // instead of an explicit one.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSectionPosition());
        stmt.bindLong(3, value.getSectionId());
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getChapterPosition());
        stmt.bindLong(6, value.getChapterId());
        // Text columns are bound as SQL NULL when the getter returns null; the same pattern
        // repeats for sectionName, url, path and fileName.
        if (value.getChapterName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChapterName());
        }
        stmt.bindLong(8, value.getCourseDBId());
        if (value.getSectionName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSectionName());
        }
        stmt.bindLong(10, value.getType());
        if (value.getUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFileName());
        }
        // fileSize is an object Long, unlike the other numeric fields, so a missing size is stored
        // as NULL rather than as 0.
        if (value.getFileSize() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getFileSize());
        }
        // studyDuration and isSelect are read as fields directly rather than through getters.
        stmt.bindLong(15, value.studyDuration);
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the read methods turn
        // any nonzero value back into true.
        _tmp = value.isSelect ? 1 : 0;
        stmt.bindLong(16, _tmp);
      }
    };
    this.__insertOrReplaceAdapterOfSectionDB = new EntityInsertionAdapter<SectionDB>(__db) {
      @Override
      public String createQuery() {
        // Same columns and id handling as the plain insert, but a row that clashes on a unique key
        // is deleted first and the new row takes its place, so a repeated save with the same id
        // overwrites instead of failing.
        return "INSERT OR REPLACE INTO `SectionDB`(`id`,`sectionPosition`,`sectionId`,`createTime`,`chapterPosition`,`chapterId`,`chapterName`,`courseDBId`,`sectionName`,`type`,`url`,`path`,`fileName`,`fileSize`,`studyDuration`,`isSelect`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionDB value) {
        // Binding is identical to the plain insert adapter; both SQL strings list the columns in
        // the same order, so the indexes must stay aligned with both.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSectionPosition());
        stmt.bindLong(3, value.getSectionId());
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getChapterPosition());
        stmt.bindLong(6, value.getChapterId());
        if (value.getChapterName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChapterName());
        }
        stmt.bindLong(8, value.getCourseDBId());
        if (value.getSectionName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSectionName());
        }
        stmt.bindLong(10, value.getType());
        if (value.getUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getFileSize());
        }
        stmt.bindLong(15, value.studyDuration);
        final int _tmp;
        _tmp = value.isSelect ? 1 : 0;
        stmt.bindLong(16, _tmp);
      }
    };
    this.__deletionAdapterOfSectionDB = new EntityDeletionOrUpdateAdapter<SectionDB>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone; an entity whose id has no row deletes nothing and raises no error.
        return "DELETE FROM `SectionDB` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionDB value) {
        // Only the key is bound, so any other changed fields on the entity have no effect on which
        // row is removed.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSectionDB = new EntityDeletionOrUpdateAdapter<SectionDB>(__db) {
      @Override
      public String createQuery() {
        // All 16 columns are set, id included, and the WHERE clause takes a 17th placeholder. OR
        // ABORT makes a constraint clash fail the statement rather than replace another row.
        return "UPDATE OR ABORT `SectionDB` SET `id` = ?,`sectionPosition` = ?,`sectionId` = ?,`createTime` = ?,`chapterPosition` = ?,`chapterId` = ?,`chapterName` = ?,`courseDBId` = ?,`sectionName` = ?,`type` = ?,`url` = ?,`path` = ?,`fileName` = ?,`fileSize` = ?,`studyDuration` = ?,`isSelect` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionDB value) {
        // Positions 1 to 16 carry the new values in the same order as the SET list.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSectionPosition());
        stmt.bindLong(3, value.getSectionId());
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getChapterPosition());
        stmt.bindLong(6, value.getChapterId());
        if (value.getChapterName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChapterName());
        }
        stmt.bindLong(8, value.getCourseDBId());
        if (value.getSectionName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSectionName());
        }
        stmt.bindLong(10, value.getType());
        if (value.getUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getFileSize());
        }
        stmt.bindLong(15, value.studyDuration);
        final int _tmp;
        _tmp = value.isSelect ? 1 : 0;
        stmt.bindLong(16, _tmp);
        // The 17th value selects the row to change; since it is the same getId() as position 1,
        // the id itself is never altered by this method.
        stmt.bindLong(17, value.getId());
      }
    };
  }

  @Override
  public void insert(SectionDB... sectionDBS) {
    // The batch runs in one transaction: setTransactionSuccessful is reached only after every row
    // is written, and endTransaction in the finally block commits in that case or rolls back if an
    // exception left the flag unset.
    __db.beginTransaction();
    try {
      // If any row hits a conflict, the abort throws here, the success flag is skipped, and the
      // rows already inserted in this call are rolled back too.
      __insertionAdapterOfSectionDB.insert(sectionDBS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(SectionDB... sectionDBS) {
    __db.beginTransaction();
    try {
      // Varargs form of insert-or-replace; conflicts replace rows instead of throwing, so this
      // batch fails only on other errors.
      __insertOrReplaceAdapterOfSectionDB.insert(sectionDBS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(List<SectionDB> sectionDBs) {
    __db.beginTransaction();
    try {
      // List form of the same operation, using the same adapter and the same all-or-nothing
      // transaction.
      __insertOrReplaceAdapterOfSectionDB.insert(sectionDBs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SectionDB... sectionDBS) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete statement once per entity inside this transaction, so a
      // failure partway restores every row deleted earlier in the call.
      __deletionAdapterOfSectionDB.handleMultiple(sectionDBS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<SectionDB> sectionDBs) {
    __db.beginTransaction();
    try {
      // Same per-entity delete as delete(), taking a List; an empty list runs no statement and
      // commits an empty transaction.
      __deletionAdapterOfSectionDB.handleMultiple(sectionDBs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SectionDB... sectionDBS) {
    __db.beginTransaction();
    try {
      // Each entity is updated by its own id within one transaction; entities without a matching
      // row are skipped without error.
      __updateAdapterOfSectionDB.handleMultiple(sectionDBS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SectionDB> getAllFiles() {
    // Newest first by createTime: a row with createTime 200 comes before one with 100. Rows with
    // equal createTime have no defined relative order.
    final String _sql = "SELECT * FROM SectionDB  order by  createTime DESC";
    // Takes a query object from a shared pool sized for 0 arguments; it must be released in the
    // finally block so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, and a column missing from the
      // result throws here instead of reading a wrong index per row.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionPosition = _cursor.getColumnIndexOrThrow("sectionPosition");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfChapterPosition = _cursor.getColumnIndexOrThrow("chapterPosition");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfCourseDBId = _cursor.getColumnIndexOrThrow("courseDBId");
      final int _cursorIndexOfSectionName = _cursor.getColumnIndexOrThrow("sectionName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfStudyDuration = _cursor.getColumnIndexOrThrow("studyDuration");
      final int _cursorIndexOfSelect = _cursor.getColumnIndexOrThrow("isSelect");
      // The row count presizes the list, so filling it does not resize the backing array.
      final List<SectionDB> _result = new ArrayList<SectionDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SectionDB _item;
        _item = new SectionDB();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setSectionPosition(_cursor.getLong(_cursorIndexOfSectionPosition));
        _item.setSectionId(_cursor.getLong(_cursorIndexOfSectionId));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setChapterPosition(_cursor.getLong(_cursorIndexOfChapterPosition));
        _item.setChapterId(_cursor.getLong(_cursorIndexOfChapterId));
        _item.setChapterName(_cursor.getString(_cursorIndexOfChapterName));
        _item.setCourseDBId(_cursor.getLong(_cursorIndexOfCourseDBId));
        _item.setSectionName(_cursor.getString(_cursorIndexOfSectionName));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        final Long _tmpFileSize;
        // Cursor.getLong has no way to signal NULL, so isNull is checked first to keep an unknown
        // size as null instead of turning it into a size of 0.
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        }
        _item.setFileSize(_tmpFileSize);
        _item.studyDuration = _cursor.getLong(_cursorIndexOfStudyDuration);
        // Reverses the 1/0 storage: any nonzero value, such as 1 or 2, becomes true, and only 0
        // becomes false.
        _item.isSelect = _cursor.getInt(_cursorIndexOfSelect) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even if a column
      // lookup or mapping throws; the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SectionDB> getSectionByCourseId(Long courseId) {
    // Returns every section stored under one course, in no defined order, since the query has no
    // ORDER BY.
    final String _sql = "SELECT * FROM SectionDB WHERE courseDBId=?  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null courseId binds SQL NULL, and courseDBId = NULL is never true in SQL, so this call
    // then returns an empty list rather than rows with a NULL course.
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, courseId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionPosition = _cursor.getColumnIndexOrThrow("sectionPosition");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfChapterPosition = _cursor.getColumnIndexOrThrow("chapterPosition");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfCourseDBId = _cursor.getColumnIndexOrThrow("courseDBId");
      final int _cursorIndexOfSectionName = _cursor.getColumnIndexOrThrow("sectionName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfStudyDuration = _cursor.getColumnIndexOrThrow("studyDuration");
      final int _cursorIndexOfSelect = _cursor.getColumnIndexOrThrow("isSelect");
      final List<SectionDB> _result = new ArrayList<SectionDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SectionDB _item;
        _item = new SectionDB();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setSectionPosition(_cursor.getLong(_cursorIndexOfSectionPosition));
        _item.setSectionId(_cursor.getLong(_cursorIndexOfSectionId));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setChapterPosition(_cursor.getLong(_cursorIndexOfChapterPosition));
        _item.setChapterId(_cursor.getLong(_cursorIndexOfChapterId));
        _item.setChapterName(_cursor.getString(_cursorIndexOfChapterName));
        _item.setCourseDBId(_cursor.getLong(_cursorIndexOfCourseDBId));
        _item.setSectionName(_cursor.getString(_cursorIndexOfSectionName));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        }
        _item.setFileSize(_tmpFileSize);
        _item.studyDuration = _cursor.getLong(_cursorIndexOfStudyDuration);
        _item.isSelect = _cursor.getInt(_cursorIndexOfSelect) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SectionDB getSectionByCourseIdAndSectionId(long courseId, long sectionId, int sectionType) {
    final String _sql = "SELECT * FROM SectionDB WHERE courseDBId=? and sectionId= ? and type=? ";
    // Three placeholders, bound in order as course id, section id and type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, sectionType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionPosition = _cursor.getColumnIndexOrThrow("sectionPosition");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfChapterPosition = _cursor.getColumnIndexOrThrow("chapterPosition");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfCourseDBId = _cursor.getColumnIndexOrThrow("courseDBId");
      final int _cursorIndexOfSectionName = _cursor.getColumnIndexOrThrow("sectionName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfStudyDuration = _cursor.getColumnIndexOrThrow("studyDuration");
      final int _cursorIndexOfSelect = _cursor.getColumnIndexOrThrow("isSelect");
      final SectionDB _result;
      // Only the first matching row is mapped; if several rows share this course, section and
      // type, the rest are ignored and which one comes first is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new SectionDB();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setSectionPosition(_cursor.getLong(_cursorIndexOfSectionPosition));
        _result.setSectionId(_cursor.getLong(_cursorIndexOfSectionId));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setChapterPosition(_cursor.getLong(_cursorIndexOfChapterPosition));
        _result.setChapterId(_cursor.getLong(_cursorIndexOfChapterId));
        _result.setChapterName(_cursor.getString(_cursorIndexOfChapterName));
        _result.setCourseDBId(_cursor.getLong(_cursorIndexOfCourseDBId));
        _result.setSectionName(_cursor.getString(_cursorIndexOfSectionName));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setPath(_cursor.getString(_cursorIndexOfPath));
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        }
        _result.setFileSize(_tmpFileSize);
        _result.studyDuration = _cursor.getLong(_cursorIndexOfStudyDuration);
        _result.isSelect = _cursor.getInt(_cursorIndexOfSelect) != 0;
      } else {
        // No matching row gives null rather than an empty object, so callers must check the result
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SectionDB> getFileById(int id) {
    // Filters on the primary key column; the result is still a list, empty when no row has this
    // id.
    final String _sql = "SELECT * FROM SectionDB WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for binding, so any int value matches the stored key
    // directly.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionPosition = _cursor.getColumnIndexOrThrow("sectionPosition");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfChapterPosition = _cursor.getColumnIndexOrThrow("chapterPosition");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
      final int _cursorIndexOfCourseDBId = _cursor.getColumnIndexOrThrow("courseDBId");
      final int _cursorIndexOfSectionName = _cursor.getColumnIndexOrThrow("sectionName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfStudyDuration = _cursor.getColumnIndexOrThrow("studyDuration");
      final int _cursorIndexOfSelect = _cursor.getColumnIndexOrThrow("isSelect");
      // The mapping below is identical to getAllFiles; a change to the column set has to be made
      // in all four read methods.
      final List<SectionDB> _result = new ArrayList<SectionDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SectionDB _item;
        _item = new SectionDB();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setSectionPosition(_cursor.getLong(_cursorIndexOfSectionPosition));
        _item.setSectionId(_cursor.getLong(_cursorIndexOfSectionId));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setChapterPosition(_cursor.getLong(_cursorIndexOfChapterPosition));
        _item.setChapterId(_cursor.getLong(_cursorIndexOfChapterId));
        _item.setChapterName(_cursor.getString(_cursorIndexOfChapterName));
        _item.setCourseDBId(_cursor.getLong(_cursorIndexOfCourseDBId));
        _item.setSectionName(_cursor.getString(_cursorIndexOfSectionName));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        }
        _item.setFileSize(_tmpFileSize);
        _item.studyDuration = _cursor.getLong(_cursorIndexOfStudyDuration);
        _item.isSelect = _cursor.getInt(_cursorIndexOfSelect) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup as the other reads: the cursor is closed and the pooled query returned on
      // both normal return and exception.
      _cursor.close();
      _statement.release();
    }
  }
}

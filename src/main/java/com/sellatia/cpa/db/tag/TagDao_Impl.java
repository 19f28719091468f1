/*
 * Implements TagDao over a RoomDatabase, using three prepared-statement adapters for writes and
 * cursor-to-object mapping for reads. The constructor builds every adapter once against the shared
 * database. Insert, delete and update each run their whole vararg batch inside one transaction, so
 * either every entity is written or none is. The three queries map rows to TagDB in the same way
 * and differ only in their WHERE clause and bound argument. Each query takes its own cursor and
 * pooled statement and releases both before returning.
 */
package com.sellatia.cpa.db.tag;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TagDao_Impl implements TagDao {
  /**
   * Database that every adapter and query runs against; it also supplies the transaction calls
   * used by the write methods.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTagDB;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTagDB;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTagDB;

  public TagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Adapters are created once per DAO and reused by every call; each holds its SQL text and its
    // field-to-placeholder binding.
    this.__insertionAdapterOfTagDB = new EntityInsertionAdapter<TagDB>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a tagId of 0 into NULL, so an entity that was never saved gets a
        // fresh AUTOINCREMENT key, while any nonzero tagId is inserted as given; OR ABORT makes a
        // duplicate key throw instead of replacing the row.
        return "INSERT OR ABORT INTO `TagDB`(`tagId`,`fs_id`,`thumb64`,`time`,`content`,`createTime`,`updateTime`,`imgUrl`,`jsonStr`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagDB value) {
        // Placeholder numbers follow the column list above, from 1 for tagId to 9 for jsonStr;
        // reordering one side without the other puts values into the wrong columns.
        stmt.bindLong(1, value.getTagId());
        stmt.bindLong(2, value.fs_id);
        // String fields may be null and are then bound as SQL NULL, matching their nullable TEXT
        // columns, while primitive fields are always bound as numbers.
        if (value.thumb64 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumb64);
        }
        stmt.bindLong(4, value.time);
        if (value.content == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.content);
        }
        stmt.bindLong(6, value.createTime);
        stmt.bindLong(7, value.updateTime);
        if (value.imgUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imgUrl);
        }
        if (value.jsonStr == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.jsonStr);
        }
      }
    };
    this.__deletionAdapterOfTagDB = new EntityDeletionOrUpdateAdapter<TagDB>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so the other fields of the passed entity play no part in which
        // row is removed.
        return "DELETE FROM `TagDB` WHERE `tagId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagDB value) {
        stmt.bindLong(1, value.getTagId());
      }
    };
    this.__updateAdapterOfTagDB = new EntityDeletionOrUpdateAdapter<TagDB>(__db) {
      @Override
      public String createQuery() {
        // tagId is both set at placeholder 1 and matched at placeholder 10 with the same value, so
        // the key never changes while every other column is overwritten, nulls included.
        return "UPDATE OR ABORT `TagDB` SET `tagId` = ?,`fs_id` = ?,`thumb64` = ?,`time` = ?,`content` = ?,`createTime` = ?,`updateTime` = ?,`imgUrl` = ?,`jsonStr` = ? WHERE `tagId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagDB value) {
        stmt.bindLong(1, value.getTagId());
        stmt.bindLong(2, value.fs_id);
        if (value.thumb64 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumb64);
        }
        stmt.bindLong(4, value.time);
        if (value.content == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.content);
        }
        stmt.bindLong(6, value.createTime);
        stmt.bindLong(7, value.updateTime);
        if (value.imgUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imgUrl);
        }
        if (value.jsonStr == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.jsonStr);
        }
        // Binds the WHERE key; an entity whose tagId matches no row updates nothing and raises no
        // error.
        stmt.bindLong(10, value.getTagId());
      }
    };
  }

  @Override
  public void insert(TagDB... tags) {
    // Room's beginTransaction refuses to run on the main thread unless the database allows it. If
    // any insert throws, for example on a duplicate tagId, setTransactionSuccessful is skipped and
    // endTransaction rolls back the rows already inserted from this batch.
    __db.beginTransaction();
    try {
      // Runs the INSERT once per entity; the method returns nothing and sets no field, so a new
      // tagId is visible only by querying again.
      __insertionAdapterOfTagDB.insert(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TagDB... tags) {
    __db.beginTransaction();
    try {
      // handleMultiple executes the DELETE for each entity in turn and counts the affected rows;
      // that count is dropped here, so missing rows go unnoticed.
      __deletionAdapterOfTagDB.handleMultiple(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(TagDB... tags) {
    __db.beginTransaction();
    try {
      // Uses the same per-entity loop as delete; under UPDATE OR ABORT, a constraint failure on
      // any entity throws, and the finally block then rolls back the whole batch.
      __updateAdapterOfTagDB.handleMultiple(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TagDB> getAllTags() {
    final String _sql = "SELECT * FROM TagDB";
    // The query has no placeholders, so the pooled statement is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the read outside any explicit transaction; Room's query also rejects main-thread calls
    // under its default settings.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; a column missing from the result
      // makes getColumnIndexOrThrow throw, and the finally block still cleans up.
      final int _cursorIndexOfTagId = _cursor.getColumnIndexOrThrow("tagId");
      final int _cursorIndexOfFsId = _cursor.getColumnIndexOrThrow("fs_id");
      final int _cursorIndexOfThumb64 = _cursor.getColumnIndexOrThrow("thumb64");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      // getCount sizes the list to the row count, so the list never has to grow.
      final List<TagDB> _result = new ArrayList<TagDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TagDB _item;
        _item = new TagDB();
        final long _tmpTagId;
        // tagId, fs_id, time, createTime and updateTime are NOT NULL columns, so reading them as
        // primitives never meets a NULL; the four TEXT fields come back as null wherever the
        // column holds NULL.
        _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
        _item.setTagId(_tmpTagId);
        final long _tmpFs_id;
        _tmpFs_id = _cursor.getLong(_cursorIndexOfFsId);
        _item.fs_id = _tmpFs_id;
        final String _tmpThumb64;
        _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        _item.thumb64 = _tmpThumb64;
        final int _tmpTime;
        _tmpTime = _cursor.getInt(_cursorIndexOfTime);
        _item.time = _tmpTime;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.updateTime = _tmpUpdateTime;
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.imgUrl = _tmpImgUrl;
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.jsonStr = _tmpJsonStr;
        // Every row becomes a fresh TagDB; an empty table yields an empty list, not null.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released back to Room's shared pool for
      // reuse, on success and on exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TagDB> getTagsByFSID(long fsId) {
    // Uses the same row mapping as getAllTags; only the WHERE clause and one bound argument
    // differ.
    final String _sql = "SELECT * FROM TagDB WHERE fs_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Argument slots start at 1, and fsId fills the single placeholder. The table has no index on
    // fs_id, so SQLite scans every row.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fsId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTagId = _cursor.getColumnIndexOrThrow("tagId");
      final int _cursorIndexOfFsId = _cursor.getColumnIndexOrThrow("fs_id");
      final int _cursorIndexOfThumb64 = _cursor.getColumnIndexOrThrow("thumb64");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final List<TagDB> _result = new ArrayList<TagDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TagDB _item;
        _item = new TagDB();
        final long _tmpTagId;
        _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
        _item.setTagId(_tmpTagId);
        final long _tmpFs_id;
        _tmpFs_id = _cursor.getLong(_cursorIndexOfFsId);
        _item.fs_id = _tmpFs_id;
        final String _tmpThumb64;
        _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        _item.thumb64 = _tmpThumb64;
        final int _tmpTime;
        _tmpTime = _cursor.getInt(_cursorIndexOfTime);
        _item.time = _tmpTime;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.updateTime = _tmpUpdateTime;
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.imgUrl = _tmpImgUrl;
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.jsonStr = _tmpJsonStr;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TagDB> getTagsByTagId(long id) {
    // tagId is the primary key, so the returned list holds at most one entity, or none when the id
    // is unknown.
    final String _sql = "SELECT * FROM TagDB WHERE tagId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTagId = _cursor.getColumnIndexOrThrow("tagId");
      final int _cursorIndexOfFsId = _cursor.getColumnIndexOrThrow("fs_id");
      final int _cursorIndexOfThumb64 = _cursor.getColumnIndexOrThrow("thumb64");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final List<TagDB> _result = new ArrayList<TagDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TagDB _item;
        _item = new TagDB();
        final long _tmpTagId;
        _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
        _item.setTagId(_tmpTagId);
        final long _tmpFs_id;
        _tmpFs_id = _cursor.getLong(_cursorIndexOfFsId);
        _item.fs_id = _tmpFs_id;
        final String _tmpThumb64;
        _tmpThumb64 = _cursor.getString(_cursorIndexOfThumb64);
        _item.thumb64 = _tmpThumb64;
        final int _tmpTime;
        _tmpTime = _cursor.getInt(_cursorIndexOfTime);
        _item.time = _tmpTime;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.updateTime = _tmpUpdateTime;
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.imgUrl = _tmpImgUrl;
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.jsonStr = _tmpJsonStr;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

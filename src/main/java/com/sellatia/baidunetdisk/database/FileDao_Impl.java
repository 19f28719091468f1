/*
 * Stores FileDB objects in the FileDB table and reads them back, copying each of the fifteen
 * columns to or from the matching FileDB getter or setter. The constructor builds four statement
 * adapters: insert that aborts on conflict, insert that replaces, delete by download_id, and
 * update by download_id. Each write method runs its adapter inside one transaction on __db. Each
 * read method binds its arguments into a pooled RoomSQLiteQuery, walks the Cursor into new FileDB
 * objects, and closes the cursor and releases the query in finally. The column order in the SQL
 * text must stay in step with the numeric bind indexes in each bind method.
 */
package com.sellatia.baidunetdisk.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDao_Impl implements FileDao {
  // Shared database handle. Every adapter compiles its statement against it, and every DAO method
  // opens its transaction or runs its query through it.
  private final RoomDatabase __db;

  // Used only by insert. Because of OR ABORT, a row that breaks a table constraint makes SQLite
  // abort the statement and the adapter throw.
  private final EntityInsertionAdapter __insertionAdapterOfFileDB;

  // Used by both insertOrReplace overloads. Because of OR REPLACE, an existing row that conflicts
  // with the new one is deleted and the new row is written in its place.
  private final EntityInsertionAdapter __insertionAdapterOfFileDB_1;

  // Matches rows by download_id alone, so the other fields of the FileDB passed in play no part in
  // a delete.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileDB;

  // Rewrites every column of the row whose download_id equals the object's own download_id.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileDB;

  public FileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileDB = new EntityInsertionAdapter<FileDB>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `FileDB`(`download_id`,`fid`,`createTime`,`status`,`statusStr`,`url`,`path`,`jsonStr`,`fileName`,`showName`,`fileSize`,`category`,`speed`,`downLoadedSize`,`quickDownload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDB value) {
        // Bind indexes 1 to 15 follow the column list in createQuery. Adding or reordering a
        // column means changing both together, or values land in the wrong columns.
        stmt.bindLong(1, value.getDownload_id());
        stmt.bindLong(2, value.getFid());
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getStatus());
        // Each nullable string is checked first and bound with bindNull when it is null. The read
        // methods then get null back from getString, so a null field survives a write and a read
        // unchanged.
        if (value.getStatusStr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStatusStr());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
        if (value.getJsonStr() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJsonStr());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFileName());
        }
        if (value.getShowName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShowName());
        }
        stmt.bindLong(11, value.getFileSize());
        stmt.bindLong(12, value.getCategory());
        stmt.bindLong(13, value.getSpeed());
        stmt.bindLong(14, value.getDownLoadedSize());
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers turn it back
        // with != 0, which means any nonzero value reads as true.
        final int _tmp;
        _tmp = value.getQuickDownload() ? 1 : 0;
        stmt.bindLong(15, _tmp);
      }
    };
    this.__insertionAdapterOfFileDB_1 = new EntityInsertionAdapter<FileDB>(__db) {
      @Override
      public String createQuery() {
        // Same columns and bind order as the OR ABORT adapter; the conflict clause is the only
        // difference.
        return "INSERT OR REPLACE INTO `FileDB`(`download_id`,`fid`,`createTime`,`status`,`statusStr`,`url`,`path`,`jsonStr`,`fileName`,`showName`,`fileSize`,`category`,`speed`,`downLoadedSize`,`quickDownload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDB value) {
        // Must bind exactly like the first insertion adapter, so a column change has to be made in
        // both places.
        stmt.bindLong(1, value.getDownload_id());
        stmt.bindLong(2, value.getFid());
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getStatus());
        if (value.getStatusStr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStatusStr());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
        if (value.getJsonStr() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJsonStr());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFileName());
        }
        if (value.getShowName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShowName());
        }
        stmt.bindLong(11, value.getFileSize());
        stmt.bindLong(12, value.getCategory());
        stmt.bindLong(13, value.getSpeed());
        stmt.bindLong(14, value.getDownLoadedSize());
        final int _tmp;
        _tmp = value.getQuickDownload() ? 1 : 0;
        stmt.bindLong(15, _tmp);
      }
    };
    this.__deletionAdapterOfFileDB = new EntityDeletionOrUpdateAdapter<FileDB>(__db) {
      @Override
      public String createQuery() {
        // A FileDB whose download_id matches no row deletes nothing and raises no error.
        return "DELETE FROM `FileDB` WHERE `download_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDB value) {
        stmt.bindLong(1, value.getDownload_id());
      }
    };
    this.__updateAdapterOfFileDB = new EntityDeletionOrUpdateAdapter<FileDB>(__db) {
      @Override
      public String createQuery() {
        // download_id is also in the SET list, but it gets the same value the WHERE clause matches
        // on. For example, an object with download_id 7 runs SET download_id=7 … WHERE
        // download_id=7, so the key never changes. If no row has id 7, nothing is updated.
        return "UPDATE OR ABORT `FileDB` SET `download_id` = ?,`fid` = ?,`createTime` = ?,`status` = ?,`statusStr` = ?,`url` = ?,`path` = ?,`jsonStr` = ?,`fileName` = ?,`showName` = ?,`fileSize` = ?,`category` = ?,`speed` = ?,`downLoadedSize` = ?,`quickDownload` = ? WHERE `download_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDB value) {
        stmt.bindLong(1, value.getDownload_id());
        stmt.bindLong(2, value.getFid());
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getStatus());
        if (value.getStatusStr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStatusStr());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPath());
        }
        if (value.getJsonStr() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJsonStr());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFileName());
        }
        if (value.getShowName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShowName());
        }
        stmt.bindLong(11, value.getFileSize());
        stmt.bindLong(12, value.getCategory());
        stmt.bindLong(13, value.getSpeed());
        stmt.bindLong(14, value.getDownLoadedSize());
        final int _tmp;
        _tmp = value.getQuickDownload() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // Parameter 16 is the WHERE argument. It comes after the 15 SET values because of where it
        // sits in the SQL.
        stmt.bindLong(16, value.getDownload_id());
      }
    };
  }

  @Override
  public void insert(FileDB... files) {
    // endTransaction in finally commits only if setTransactionSuccessful was reached. If any file
    // fails the OR ABORT insert, the whole call rolls back. For example, in insert(a, b) where b
    // conflicts, a is undone too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileDB.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(FileDB... files) {
    __db.beginTransaction();
    try {
      // A batch with two entries that share a key keeps the one written last, because each replace
      // deletes the row before it.
      __insertionAdapterOfFileDB_1.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(List<FileDB> files) {
    __db.beginTransaction();
    try {
      // Same as the varargs overload, but fed from a List; all entries share one transaction.
      __insertionAdapterOfFileDB_1.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FileDB... files) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entry. The count of affected rows it returns is
      // discarded here.
      __deletionAdapterOfFileDB.handleMultiple(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<FileDB> files) {
    __db.beginTransaction();
    try {
      // Deletes only the rows whose download_id matches an entry in the list; it does not clear
      // the table. An empty list commits an empty transaction.
      __deletionAdapterOfFileDB.handleMultiple(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(FileDB... files) {
    __db.beginTransaction();
    try {
      // Entries whose download_id is not in the table are skipped without error. The rest are
      // committed together.
      __updateAdapterOfFileDB.handleMultiple(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FileDB> getAllFiles() {
    // Newest first by createTime. Rows with equal createTime come back in an order the query does
    // not fix.
    final String _sql = "SELECT * FROM FileDB  order by  createTime DESC";
    // The second argument is the number of bind parameters, here 0. The query object comes from a
    // pool, so the finally block has to release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing, for example quickDownload on a table that
      // was never migrated.
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfStatusStr = _cursor.getColumnIndexOrThrow("statusStr");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfShowName = _cursor.getColumnIndexOrThrow("showName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfDownLoadedSize = _cursor.getColumnIndexOrThrow("downLoadedSize");
      final int _cursorIndexOfQuickDownload = _cursor.getColumnIndexOrThrow("quickDownload");
      // getCount sizes the list up front to avoid regrowth. On an empty table the result is an
      // empty list, not null.
      final List<FileDB> _result = new ArrayList<FileDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDB _item;
        _item = new FileDB();
        final int _tmpDownload_id;
        _tmpDownload_id = _cursor.getInt(_cursorIndexOfDownloadId);
        _item.setDownload_id(_tmpDownload_id);
        final long _tmpFid;
        _tmpFid = _cursor.getLong(_cursorIndexOfFid);
        _item.setFid(_tmpFid);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpStatusStr;
        // getString returns null for a SQL NULL, which matches what bind writes for a null field.
        _tmpStatusStr = _cursor.getString(_cursorIndexOfStatusStr);
        _item.setStatusStr(_tmpStatusStr);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpShowName;
        _tmpShowName = _cursor.getString(_cursorIndexOfShowName);
        _item.setShowName(_tmpShowName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final long _tmpSpeed;
        _tmpSpeed = _cursor.getLong(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final long _tmpDownLoadedSize;
        _tmpDownLoadedSize = _cursor.getLong(_cursorIndexOfDownLoadedSize);
        _item.setDownLoadedSize(_tmpDownLoadedSize);
        final boolean _tmpQuickDownload;
        final int _tmp;
        // Reads back the 1 or 0 that bind stored for the flag.
        _tmp = _cursor.getInt(_cursorIndexOfQuickDownload);
        _tmpQuickDownload = _tmp != 0;
        _item.setQuickDownload(_tmpQuickDownload);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool. This also runs when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileDB> getFileByDownloadId(int downloadId) {
    // Returns a list, which is empty, never null, when no row has this download_id.
    final String _sql = "SELECT * FROM FileDB WHERE download_id=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for bindLong.
    _statement.bindLong(_argIndex, downloadId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfStatusStr = _cursor.getColumnIndexOrThrow("statusStr");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfShowName = _cursor.getColumnIndexOrThrow("showName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfDownLoadedSize = _cursor.getColumnIndexOrThrow("downLoadedSize");
      final int _cursorIndexOfQuickDownload = _cursor.getColumnIndexOrThrow("quickDownload");
      final List<FileDB> _result = new ArrayList<FileDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDB _item;
        _item = new FileDB();
        final int _tmpDownload_id;
        _tmpDownload_id = _cursor.getInt(_cursorIndexOfDownloadId);
        _item.setDownload_id(_tmpDownload_id);
        final long _tmpFid;
        _tmpFid = _cursor.getLong(_cursorIndexOfFid);
        _item.setFid(_tmpFid);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpStatusStr;
        _tmpStatusStr = _cursor.getString(_cursorIndexOfStatusStr);
        _item.setStatusStr(_tmpStatusStr);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpShowName;
        _tmpShowName = _cursor.getString(_cursorIndexOfShowName);
        _item.setShowName(_tmpShowName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final long _tmpSpeed;
        _tmpSpeed = _cursor.getLong(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final long _tmpDownLoadedSize;
        _tmpDownLoadedSize = _cursor.getLong(_cursorIndexOfDownLoadedSize);
        _item.setDownLoadedSize(_tmpDownLoadedSize);
        final boolean _tmpQuickDownload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfQuickDownload);
        _tmpQuickDownload = _tmp != 0;
        _item.setQuickDownload(_tmpQuickDownload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileDB> getFileByFid(int fsId) {
    // fid is read as a long, but the argument is an int widened for binding. Only fid values
    // within int range can be asked for through this method.
    final String _sql = "SELECT * FROM FileDB WHERE fid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fsId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfStatusStr = _cursor.getColumnIndexOrThrow("statusStr");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfShowName = _cursor.getColumnIndexOrThrow("showName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfDownLoadedSize = _cursor.getColumnIndexOrThrow("downLoadedSize");
      final int _cursorIndexOfQuickDownload = _cursor.getColumnIndexOrThrow("quickDownload");
      // The list may hold several rows if more than one shares the same fid; no ordering is
      // applied.
      final List<FileDB> _result = new ArrayList<FileDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDB _item;
        _item = new FileDB();
        final int _tmpDownload_id;
        _tmpDownload_id = _cursor.getInt(_cursorIndexOfDownloadId);
        _item.setDownload_id(_tmpDownload_id);
        final long _tmpFid;
        _tmpFid = _cursor.getLong(_cursorIndexOfFid);
        _item.setFid(_tmpFid);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpStatusStr;
        _tmpStatusStr = _cursor.getString(_cursorIndexOfStatusStr);
        _item.setStatusStr(_tmpStatusStr);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _item.setJsonStr(_tmpJsonStr);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpShowName;
        _tmpShowName = _cursor.getString(_cursorIndexOfShowName);
        _item.setShowName(_tmpShowName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final long _tmpSpeed;
        _tmpSpeed = _cursor.getLong(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final long _tmpDownLoadedSize;
        _tmpDownLoadedSize = _cursor.getLong(_cursorIndexOfDownLoadedSize);
        _item.setDownLoadedSize(_tmpDownLoadedSize);
        final boolean _tmpQuickDownload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfQuickDownload);
        _tmpQuickDownload = _tmp != 0;
        _item.setQuickDownload(_tmpQuickDownload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileDB getFileByUrlAndPath(String url, String path) {
    // In SQL, comparing with NULL never matches. If url or path is null, it is bound as NULL, no
    // row is returned, and the method gives null.
    final String _sql = "SELECT * FROM FileDB WHERE url=? and path=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // Parameters are numbered by position in the SQL: url is 1, path is 2.
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfStatusStr = _cursor.getColumnIndexOrThrow("statusStr");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfJsonStr = _cursor.getColumnIndexOrThrow("jsonStr");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfShowName = _cursor.getColumnIndexOrThrow("showName");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfDownLoadedSize = _cursor.getColumnIndexOrThrow("downLoadedSize");
      final int _cursorIndexOfQuickDownload = _cursor.getColumnIndexOrThrow("quickDownload");
      final FileDB _result;
      // Only the first row is copied. With no ORDER BY, which row comes first among several with
      // the same url and path is not fixed. An empty cursor leads to the null below.
      if(_cursor.moveToFirst()) {
        _result = new FileDB();
        final int _tmpDownload_id;
        _tmpDownload_id = _cursor.getInt(_cursorIndexOfDownloadId);
        _result.setDownload_id(_tmpDownload_id);
        final long _tmpFid;
        _tmpFid = _cursor.getLong(_cursorIndexOfFid);
        _result.setFid(_tmpFid);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpStatusStr;
        _tmpStatusStr = _cursor.getString(_cursorIndexOfStatusStr);
        _result.setStatusStr(_tmpStatusStr);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpJsonStr;
        _tmpJsonStr = _cursor.getString(_cursorIndexOfJsonStr);
        _result.setJsonStr(_tmpJsonStr);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpShowName;
        _tmpShowName = _cursor.getString(_cursorIndexOfShowName);
        _result.setShowName(_tmpShowName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final long _tmpSpeed;
        _tmpSpeed = _cursor.getLong(_cursorIndexOfSpeed);
        _result.setSpeed(_tmpSpeed);
        final long _tmpDownLoadedSize;
        _tmpDownLoadedSize = _cursor.getLong(_cursorIndexOfDownLoadedSize);
        _result.setDownLoadedSize(_tmpDownLoadedSize);
        final boolean _tmpQuickDownload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfQuickDownload);
        _tmpQuickDownload = _tmp != 0;
        _result.setQuickDownload(_tmpQuickDownload);
      } else {
        // Callers must handle null when nothing matches, unlike the list queries, which return an
        // empty list.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

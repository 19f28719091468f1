/*
 * Stores download records in a single Room-backed SQLite table, FileDB, keyed by download_id. Each
 * row holds a download's URL, local path, sizes, speed and status. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates that table. When the database opens,
 * the delegate keeps the handle and starts invalidation tracking before running the registered
 * callbacks. clearAllTables empties the table, and getFileDao hands every caller one lazily built
 * FileDao_Impl.
 */
package com.sellatia.baidunetdisk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class FileDataBase_Impl extends FileDataBase {
    /**
     * Volatile so that the unlocked read in getFileDao sees an instance that was fully constructed
     * under the lock.
     */
    private volatile FileDao _fileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The argument 2 is the schema version. The first hash passed to RoomOpenHelper must equal
        // the one written into room_master_table below, because the stored hash is compared
        // against it when the database is opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Primitive fields become INTEGER NOT NULL and text fields stay nullable.
                // validateMigration must list exactly these columns with the same types and
                // nullability, or opening after a migration throws.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FileDB` (`download_id` INTEGER NOT NULL, `fid` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `status` INTEGER NOT NULL, `statusStr` TEXT, `url` TEXT, `path` TEXT, `jsonStr` TEXT, `fileName` TEXT, `showName` TEXT, `fileSize` INTEGER NOT NULL, `category` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `downLoadedSize` INTEGER NOT NULL, `quickDownload` INTEGER NOT NULL, PRIMARY KEY(`download_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 together with INSERT OR REPLACE keeps a single identity row,
                // however often tables are created.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1cb8ea74c98759d1db1cc13ba13f94d4\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only FileDB is dropped; room_master_table is left for the helper to rewrite.
                db.execSQL("DROP TABLE IF EXISTS `FileDB`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored before tracker setup and user callbacks, so both can
                // already query through this database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The capacity of 15 matches the column count. The Column arguments are name,
                // type, not-null and primary-key position; only download_id has position 1.
                final HashMap<String, TableInfo.Column> _columnsFileDB = new HashMap<String, TableInfo.Column>(15);
                _columnsFileDB.put("download_id", new TableInfo.Column("download_id", "INTEGER", true, 1));
                _columnsFileDB.put("fid", new TableInfo.Column("fid", "INTEGER", true, 0));
                _columnsFileDB.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
                _columnsFileDB.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsFileDB.put("statusStr", new TableInfo.Column("statusStr", "TEXT", false, 0));
                _columnsFileDB.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsFileDB.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                _columnsFileDB.put("jsonStr", new TableInfo.Column("jsonStr", "TEXT", false, 0));
                _columnsFileDB.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
                _columnsFileDB.put("showName", new TableInfo.Column("showName", "TEXT", false, 0));
                _columnsFileDB.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
                _columnsFileDB.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
                _columnsFileDB.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
                _columnsFileDB.put("downLoadedSize", new TableInfo.Column("downLoadedSize", "INTEGER", true, 0));
                _columnsFileDB.put("quickDownload", new TableInfo.Column("quickDownload", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFileDB = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFileDB = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFileDB = new TableInfo("FileDB", _columnsFileDB, _foreignKeysFileDB, _indicesFileDB);
                // The schema is read back from SQLite and compared on columns, foreign keys and
                // indices. Any difference throws, with both descriptions in the message.
                final TableInfo _existingFileDB = TableInfo.read(_db, "FileDB");
                if (! _infoFileDB.equals(_existingFileDB)) {
                    throw new IllegalStateException("Migration didn't properly handle FileDB(com.sellatia.baidunetdisk.database.FileDB).\n"
                            + " Expected:\n" + _infoFileDB + "\n"
                            + " Found:\n" + _existingFileDB);
                }
            }
        }, "1cb8ea74c98759d1db1cc13ba13f94d4", "3abeea12df0f5df2abccf859961a000a");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers can only be notified of changes to FileDB, the one table registered here.
        return new InvalidationTracker(this, "FileDB");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the delete and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `FileDB`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // These run after endTransaction. SQLite refuses VACUUM inside a transaction, so it is
            // skipped when an enclosing transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FileDao getFileDao() {
        // Double-checked locking: the common path skips synchronization, and the second null check
        // under the lock stops two threads from each building a DAO.
        if (_fileDao != null) {
            return _fileDao;
        } else {
            synchronized(this) {
                if(_fileDao == null) {
                    _fileDao = new FileDao_Impl(this);
                }
                return _fileDao;
            }
        }
    }
}

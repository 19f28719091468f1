/*
 * Gives the app one shared Room database holding the FileDB table at schema version 2. It is built
 * on the first getInstance call and brought up from version 1 by MIGRATION_1_2. Callers reach
 * FileDao through getFileDao.
 */
package com.sellatia.baidunetdisk.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Raising version needs a matching Migration added in create; without one, Room cannot open an
 * existing older database.
 */
@Database(
        entities = {FileDB.class},
        version = 2,
        exportSchema = false
)
public abstract class FileDataBase extends RoomDatabase {
    private static volatile FileDataBase instance;
    private static final String DB_NAME = "BaiduDB.db";

    // synchronized makes concurrent first calls build only one instance. The context passed in
    // later calls is ignored.
    public static synchronized FileDataBase getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    private static FileDataBase create(final Context context) {
        return Room.databaseBuilder(
                context,
                FileDataBase.class,
                DB_NAME)
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    //数据库升级
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        // NOT NULL DEFAULT 0 fills existing rows with 0, so after the upgrade they read as
        // quickDownload false.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // 在这里添加新的表列，如果出错，会引发崩溃
            database.execSQL("ALTER TABLE " + "FileDB" + "  ADD COLUMN "
                    + "quickDownload" + " INTEGER NOT NULL DEFAULT 0");
        }
    };

    public abstract FileDao getFileDao();
}

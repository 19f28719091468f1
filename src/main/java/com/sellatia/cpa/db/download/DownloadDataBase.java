/*
 * Room database that keeps the CourseDB and SectionDB tables in one file. A lazily created
 * singleton shares it across the app and hands out the two DAOs.
 */
package com.sellatia.cpa.db.download;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * <pre>
 *     @desc : 下载相关数据库
 * </pre>
 */
@Database(entities = {CourseDB.class, SectionDB.class},
        version = 1, exportSchema = true)
public abstract class DownloadDataBase extends RoomDatabase {
    private static final String DB_NAME = "DownloadDB.db";
    private static volatile DownloadDataBase instance;

    // Because the method is synchronized, concurrent first calls build a single instance; later
    // calls return that instance whatever Context they pass.
    public static synchronized DownloadDataBase getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    public abstract CourseDao getCourseDao();

    public abstract SectionDao getSectionDao();

    private static DownloadDataBase create(final Context context) {
        // The builder registers no migrations, so Room refuses to open a file written with another
        // schema version instead of converting it.
        return Room.databaseBuilder(
                context,
                DownloadDataBase.class,
                DB_NAME).build();
    }
}

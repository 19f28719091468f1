/*
 * Room database holding only the ExamDB table at schema version 1; getInstance hands out one
 * shared instance, and callers reach the rows through getExamDao.
 */
package com.sellatia.cpa.db.exam;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {ExamDB.class}, version =1 , exportSchema = false)
public abstract class ExamDataBase extends RoomDatabase {
    private static volatile ExamDataBase instance = null;

    private static final String DB_NAME = "ExamDB.db";

    // Synchronized so two threads cannot build two databases; the context from the first call is
    // the one kept.
    public static synchronized ExamDataBase getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    private static ExamDataBase create(final Context context) {
        return Room.databaseBuilder( context, ExamDataBase.class, DB_NAME).build();
    }

    public abstract ExamDao getExamDao();
}

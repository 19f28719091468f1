/*
 * Sets up the app's Room database over the TopicDB and QuestionDB entities in the file named by
 * DB_NAME, at schema version 1. A single lazily built instance hands out the two DAOs.
 */
package com.sellatia.cpa.db.topic;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {TopicDB.class, QuestionDB.class}, version = 1)
public abstract class TopicDataBase extends RoomDatabase {
    private static  final String DB_NAME = "TopicDB.db";
    private static volatile TopicDataBase instance;

    // Builds the database on the first call only. Later calls return the same instance and ignore
    // their context argument.
    public static synchronized TopicDataBase getInstance(Context context){
        if(instance == null){
            instance = create(context);
        }
        return instance;
    }

    private static TopicDataBase create(final Context context){
        // No main-thread or migration options are set, so DAO calls must run off the main thread.
        return Room.databaseBuilder(context, TopicDataBase.class, DB_NAME).build();
    }

    public abstract QuestionDao getQuestionDao();
    public abstract TopicDao getTopicDao();
}

/*
 * Room database over the single TagDB table at schema version 1, exposed as one lazily built
 * instance shared across the process.
 */
package com.sellatia.cpa.db.tag;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {TagDB.class}, version = 1, exportSchema = false)
public abstract class TagDataBase extends RoomDatabase {


    public abstract TagDao getTagDao();

    private static final String DB_NAME = "TagDB.db";
    private static volatile TagDataBase instance;

    // Synchronized, so concurrent first calls build only one database; Room's default builder
    // settings reject DAO calls on the main thread.
    public static synchronized TagDataBase getInstance(Context context){
        if (instance == null){
            instance = create(context);
        }
        return instance;
    }

    private static TagDataBase create(final Context context){
        return Room.databaseBuilder(
                context,TagDataBase.class,DB_NAME).build();
    }

}

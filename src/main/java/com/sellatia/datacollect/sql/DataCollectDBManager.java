package com.sellatia.datacollect.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sellatia.datacollect.Log;
import com.sellatia.datacollect.entry.DataEntry;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The queue of events waiting for upload, kept in SQLite (data_collect.db). DataCollectManager
 * adds events; DataSend takes the oldest ones in batches and reports each batch's result.
 */
public class DataCollectDBManager {

    private static final String TAG = "DataCollectDBManager";
    private static final String DB_NAME = "data_collect.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "collect_event";
    private static final String COL_ID = "_id";
    private static final String COL_TIME = "time_stamp";
    private static final String COL_CONTENT = "content";

    /** Most events sent in one upload. */
    public static final int MAX_BATCH = 50;
    /** Without a forced send, nothing is sent until this many events are waiting. */
    public static final int MIN_BATCH = 10;
    /** NetUtil's result when the collector could not be reached; the batch is kept. */
    public static final int CODE_NET_FAIL = -99;

    private static volatile DataCollectDBManager sInstance;

    private SQLiteOpenHelper mHelper;
    private Context mContext;
    /** Row ids of the entries handed out by getTopSizeEntry until their result comes. */
    private final Map<DataEntry, Long> mPendingIds = new IdentityHashMap<>();

    public static DataCollectDBManager getInstance() {
        if (sInstance == null) {
            synchronized (DataCollectDBManager.class) {
                if (sInstance == null) {
                    sInstance = new DataCollectDBManager();
                }
            }
        }
        return sInstance;
    }

    private DataCollectDBManager() {
    }

    /**
     * Opens the queue in the given application's database dir; a later call with another
     * application (a new test) reopens it there.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == mContext) {
            return;
        }
        if (mHelper != null) {
            mHelper.close();
        }
        mContext = app;
        mPendingIds.clear();
        mHelper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COL_TIME + " INTEGER NOT NULL, " + COL_CONTENT + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Queues one event (its JSON text). False if not initialized or the write failed.
     */
    public synchronized boolean insert(long timeStamp, String json) {
        if (mHelper == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_TIME, timeStamp);
            values.put(COL_CONTENT, json);
            return mHelper.getWritableDatabase().insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            Log.e(TAG, "insert failed: " + e.getMessage());
            return false;
        }
    }

    /** How many events are waiting; 0 when not initialized. */
    public synchronized long count() {
        if (mHelper == null) {
            return 0;
        }
        try {
            return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), TABLE);
        } catch (Exception e) {
            Log.e(TAG, "count failed: " + e.getMessage());
            return 0;
        }
    }

    /**
     * The oldest waiting events, at most MAX_BATCH. Unless isForceSend, an empty list while fewer
     * than MIN_BATCH are waiting.
     */
    public synchronized List<DataEntry> getTopSizeEntry(boolean isForceSend) {
        List<DataEntry> list = new ArrayList<>();
        if (mHelper == null) {
            return list;
        }
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            long count = DatabaseUtils.queryNumEntries(db, TABLE);
            if (count == 0 || (!isForceSend && count < MIN_BATCH)) {
                return list;
            }
            try (Cursor cursor = db.query(TABLE, new String[]{COL_ID, COL_TIME, COL_CONTENT}, null, null,
                    null, null, COL_ID + " ASC", String.valueOf(MAX_BATCH))) {
                while (cursor.moveToNext()) {
                    DataEntry entry = new DataEntry(cursor.getLong(1), cursor.getString(2));
                    list.add(entry);
                    mPendingIds.put(entry, cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read failed: " + e.getMessage());
            for (DataEntry entry : list) {
                mPendingIds.remove(entry);
            }
            list.clear();
        }
        return list;
    }

    /**
     * Result of sending a batch from getTopSizeEntry. CODE_NET_FAIL keeps the events for a later
     * try; any other code means the collector answered, so they leave the queue.
     */
    public synchronized void updateUploadState(int code, List<DataEntry> list) {
        if (mHelper == null || list == null) {
            return;
        }
        if (code != CODE_NET_FAIL) {
            try {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (DataEntry entry : list) {
                        Long id = mPendingIds.get(entry);
                        if (id != null) {
                            db.delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(id)});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Log.e(TAG, "delete failed: " + e.getMessage());
            }
        }
        for (DataEntry entry : list) {
            mPendingIds.remove(entry);
        }
    }
}

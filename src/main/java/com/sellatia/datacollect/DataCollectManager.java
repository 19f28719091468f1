package com.sellatia.datacollect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sellatia.datacollect.entry.DataEntry;
import com.sellatia.datacollect.net.DataSend;
import com.sellatia.datacollect.sql.DataCollectDBManager;

/**
 * Entry of the behaviour-analytics module: events go into the local queue
 * (DataCollectDBManager) and DataSend uploads them in batches. Until init, events are dropped.
 */
public class DataCollectManager {

    private static final String TAG = "DataCollectManager";
    private static volatile DataCollectManager sInstance;

    private volatile DataSend mDataSend;

    public static DataCollectManager getInstance() {
        if (sInstance == null) {
            synchronized (DataCollectManager.class) {
                if (sInstance == null) {
                    sInstance = new DataCollectManager();
                }
            }
        }
        return sInstance;
    }

    private DataCollectManager() {
    }

    /**
     * Fills the device and app values, opens the queue and, on the first call, starts the upload
     * thread.
     */
    public synchronized void init(Context context, String projectId) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DataCache.project_id = projectId == null ? "" : projectId;
        String deviceId = FileHelper.getDeviceId(app);
        DataCache.$device_id = deviceId;
        DataCache.distinct_id = deviceId;
        DataCache.anonymous_id = deviceId;
        DataCache.$brand = Build.BRAND;
        DataCache.$manufacturer = Build.MANUFACTURER;
        DataCache.$device_mode = Build.MODEL;
        DataCache.$os_version = Build.VERSION.RELEASE;
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        DataCache.$screen_width = metrics.widthPixels;
        DataCache.$screen_height = metrics.heightPixels;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            DataCache.$app_version = info.versionName == null ? "" : info.versionName;
            String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
            DataCache.$download_source = installer == null ? "" : installer;
        } catch (Exception e) {
            Log.e(TAG, "package info: " + e.getMessage());
        }
        DataCollectDBManager.getInstance().init(app);
        if (mDataSend == null) {
            mDataSend = new DataSend();
        }
        Log.d(TAG, "init project_id=" + DataCache.project_id);
    }

    /**
     * Sends everything waiting now, without waiting for a full batch.
     */
    public void mustUpload() {
        DataSend send = mDataSend;
        if (send != null) {
            send.updateForceSend(true);
            send.sendUpload();
        }
    }

    /**
     * Sets the login state every later event carries; returns the new state.
     */
    public boolean updateLogin(Context context, boolean isLogin, String userId) {
        DataCache.$isLogin = isLogin;
        DataCache.user_id = isLogin && userId != null ? userId : "";
        return DataCache.$isLogin;
    }

    /** Queues an event. False if it was not queued (not initialized or rejected by DataEntry). */
    public boolean track(DataEntry entry) {
        return save(entry, "track");
    }

    /** Queues user profile values. False if they were not queued. */
    public boolean profileSet(DataEntry entry) {
        return save(entry, "profileSet");
    }

    private boolean save(DataEntry entry, String type) {
        DataSend send = mDataSend;
        if (send == null || entry == null) {
            return false;
        }
        entry.updateType(type);
        String json = entry.toJsonString();
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        boolean saved = DataCollectDBManager.getInstance().insert(entry.mTimeStamp, json);
        // A parked upload thread is woken once a full batch is waiting. An earlier wake would find
        // nothing to send and park again, and could clear a force flag mustUpload set meanwhile.
        if (saved && !DataSend.mIsUpload && DataCollectDBManager.getInstance().count() >= DataCollectDBManager.MIN_BATCH) {
            send.sendUpload();
        }
        return saved;
    }
}

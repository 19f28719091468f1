/*
 * Keeps a process-wide list of open activities so they can be finished together before the process
 * is killed. getInstance creates the single instance lazily. addActivity, removeActivity and
 * exitApp all act on that one list. Each call is recorded through LogSaveManager and timed with
 * MonitorTime.
 */
package com.sellatia.cpa.util;

import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.sellatia.logsave.LogSaveManager;
import com.sellatia.logsave.monitor.MonitorTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理应用程序的Activity,进行销毁操作
 *
 * @ClassName: MyActivityManager
 */
public class MyActivityManager {
    private static MyActivityManager mMyActivityManager;
    /**
     * Holds at most one entry per activity instance, because addActivity drops any existing entry
     * before appending.
     */
    private List<AppCompatActivity> activityList = new ArrayList<>();

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyActivityManager", "method:getInstance");
        MonitorTime.start();
        if (mMyActivityManager == null)
            mMyActivityManager = new MyActivityManager();
        return mMyActivityManager;
    }
    
    public void addActivity(AppCompatActivity activity) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyActivityManager", "method:addActivity");
        MonitorTime.start();
        try {
            if (activityList.contains(activity)) {
                // If the activity is already listed, its entry is removed and finish() is called
                // on it before it is appended again at the end.
                activityList.remove(activityList.lastIndexOf(activity)).finish();
            }
            activityList.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MonitorTime.end("com/sellatia/cpa/util/MyActivityManager", "method:addActivity");
    }
    
    public void exitApp() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyActivityManager", "method:exitApp");
        MonitorTime.start();
        try {
            for (AppCompatActivity activity : activityList) {
                activity.finish();
            }
            // Every listed activity is finished before the process is killed; an exception from
            // either step is printed and the timing end is still recorded.
            AppUtils.killAppProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MonitorTime.end("com/sellatia/cpa/util/MyActivityManager", "method:exitApp");
    }
    
    public void removeActivity(AppCompatActivity activity) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyActivityManager", "method:removeActivity");
        MonitorTime.start();
        try {
            if (activityList.contains(activity))
                activityList.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MonitorTime.end("com/sellatia/cpa/util/MyActivityManager", "method:removeActivity");
    }
}

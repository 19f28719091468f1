/*
 * Decides when to ask the user to rate the app in an app market, and opens the market listing. A
 * lazily created singleton keeps a flag and the last prompt time in the "app_market"
 * SharedPreferences. showMarketDialog checks canShowDialog, records the time, clears the flag and
 * shows GoMarketCommentDialog. After that, the prompt stays off until setCanShowDialog(true) is
 * called and thirty days have passed.
 */
package com.sellatia.cpa.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import androidx.fragment.app.FragmentManager;

import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.util.dialog.GoMarketCommentDialog;

import java.util.List;

public class AppMarketUtil {
    private static AppMarketUtil mAppMarketUtil;

    public static final String MARKET_PREFERENCE_NAME = "app_market";
    public static final String CAN_SHOW_MARKET = "can_show_market";
    public static final String LAST_SHOWED_MARKET_TIME = "last_showed_market_time";
    public static final String OPEN_APP_TIMES = "open_app_times";
    public static final String OPEN_QUICK_NOTE_TIME = "open_quick_note_time";

    private SharedPreferences prefs = null;

    private AppMarketUtil() {
        // Reads the application context's private "app_market" preferences, and the instance keeps
        // this handle for its lifetime.
        prefs = MyApplication.Companion.getContext().getSharedPreferences(MARKET_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static AppMarketUtil getInstance() {
        if (mAppMarketUtil == null) {
            mAppMarketUtil = new AppMarketUtil();
        }
        return mAppMarketUtil;
    }

    /**
     * Finds this process in the running-process list by pid and returns its name, or "" if it is
     * not listed.
     */
    public static String getAppProcessName(Context context) {
        String processName = "";
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return processName;
    }

    /**
     * True when at least one installed activity can handle ACTION_VIEW for the uri.
     */
    public static boolean isIntentSafe(Activity activity, Uri uri) {
        Intent mapCall = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(mapCall, 0);

        return activities.size() > 0;
    }

    public static void startMarket(Activity activity) {
        String processName = getAppProcessName(activity);
        Uri uri = Uri.parse(String.format("market://details?id=%s", processName));
        try {
            if (isIntentSafe(activity, uri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                MyApplication.Companion.getContext().showToast("没有找到对应的应用市场");
            }
        } catch (Exception e) {
            MyApplication.Companion.getContext().showToast("没有找到对应的应用市场");
        }
    }

    private void save(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void save(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private long getLong(String key) {
        // Returns -1 when the key was never stored.
        return prefs.getLong(key, -1);
    }

    private String getString(String key) {
        return prefs.getString(key, "");
    }

    private Boolean getBoolean(String key, Boolean value) {
        return prefs.getBoolean(key, value);
    }

    public void showMarketDialog(FragmentManager fragmentManager) {
        if (canShowDialog()) {
            // The time and flag are saved before the dialog shows, so a second call right after
            // returns without showing it.
            setLastShowedTime(System.currentTimeMillis());
            setCanShowDialog(false);
            GoMarketCommentDialog goMarketCommentDialog = new GoMarketCommentDialog();
            goMarketCommentDialog.show(fragmentManager, "GoMarketCommentDialog");
        }
    }

    public boolean canShowDialog() {
        // Both conditions must hold: the flag defaults to false, and the last prompt must be more
        // than 30 days (2,592,000,000 ms) ago. With no stored time, last is -1, so the time check
        // passes.
        boolean canShowMarket = getBoolean(CAN_SHOW_MARKET, false);
        long last = getLastShowedTime();
        boolean can = System.currentTimeMillis() - last > (1000L * 3600 * 24 * 30);
        return can && canShowMarket;
    }

    public void setCanShowDialog(boolean canShow) {
        save(CAN_SHOW_MARKET, canShow);
    }

    public long getOpenQuickNoteTime() {
        return getLong(OPEN_QUICK_NOTE_TIME);
    }

    public void setOpenQuickNoteTime(long time) {
        save(OPEN_QUICK_NOTE_TIME, time);
    }

    public long getLastShowedTime() {
        return getLong(LAST_SHOWED_MARKET_TIME);
    }

    public void setLastShowedTime(long time) {
        // Recording a prompt time also clears the show flag.
        save(LAST_SHOWED_MARKET_TIME, time);
        save(CAN_SHOW_MARKET, false);
    }
}

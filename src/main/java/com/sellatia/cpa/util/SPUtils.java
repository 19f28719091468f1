/*
 * Stores one-time flags for guides, dialogs and calendar entries in the private "app_guide"
 * SharedPreferences file. A lazily created single instance opens the file once. Public methods
 * turn each check into a read with a default, and each mark into an apply() write. Keys come from
 * the constants, and each key must keep to one value type, because SharedPreferences fails when a
 * long, boolean or string is read from a key stored as another type.
 */
package com.sellatia.cpa.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;

public class SPUtils {
    public static final String GUIDE_HOME_COURSE = "guide_home_course";
    public static final String GUIDE_QUICK_NOTE = "guide_quick_note";
    public static final String GUIDE_QUICK_NOTE_SET_PLAN = "guide_quick_note_set_plan";
    public static final String GUIDE_HOME_TOPIC_MORE = "guide_home_topic_more";
    public static final String QUICK_NOTE_TOPIC_LEFT_RIGHT_SCROLL = "quick_note_topic_left_right_scroll";

    public static final String GUIDE_MY_BAIDU_NET_DISK = "guide_my_baidu_net_disk";
    public static final String GUIDE_MAIN_PRIVACY = "guide_main_privacy";
    public static final String GUIDE_MOCK_RACE_RESULT = "guide_mock_race_result";
    public static final String GUIDE_MOCK_RACE_RANK = "guide_mock_race_rank";

    public static final String DIALOG_HOME_ADV = "dialog_home_adv";

    public static final String DIALOG_NOTICE_PERMISSION = "dialog_notice_permission";
    public static final String DIALOG_MOCK_ANALYSIS = "dialog_mock_analysis";
    public static final String STUDY_PACKAGE_SET_PLAN = "study_package_set_plan";
    public static final String STUDY_MODIFY_PLAN = "study_modify_plan";
    public static final String QUICK_NOTE_TOPIC_ADD_MEMORY_CARD = "quick_note_topic_add_memory_card";
    public static final String QUICK_NOTE_RACE_DIALOG = "quick_note_race_dialog";
    public static final String VIP_CLASS_DIALOG = "vip_class_dialog";
    public static final String STUDY_TIME_CHALLENGE_NOTICE = "study_time_challenge_notice";
    public static final String BLESS_888_CHALLENGE_NOTICE = "bless_888_challenge_notice";
    public static final String CONTINUE_STUDY_CHALLENGE_NOTICE = "continue_study_challenge_notice";
    public static final String CALENDER_MOCK_RACE_CALENDAR = "calender_mock_race_calendar";
    public static final String SHOW_CALENDAR_SETTING_CONFIG_DIALOG = "show_calendar_setting_config_dialog";
    public static final String SET_USER_TAG = "set_user_tag";

    /**
     * File name passed to getSharedPreferences; every key lives in this one file.
     */
    public static final String GUIDE_PREFERENCE_NAME = "app_guide";


    private static SPUtils mSPUtils;
    private SharedPreferences prefs = null;

    private SPUtils() {
        // Uses the application context, so the instance holds no activity.
        prefs = MyApplication.getContext()
                .getSharedPreferences(GUIDE_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);

    }

    public static SPUtils getInstance() {
        if (mSPUtils == null) {
            mSPUtils = new SPUtils();
        }
        return mSPUtils;
    }

    private void save(String name, Boolean isShare) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, isShare);
        // apply() updates memory at once and writes the file in the background, so a later read in
        // the same process sees the new value.
        editor.apply();
    }

    private void save(String name, long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, time);
        editor.apply();
    }

    private void save(String name, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.apply();
    }

    private long getLong(String name) {
        // -1 means never set, so getLastShowTime also returns -1 for a new key.
        return prefs.getLong(name, -1);
    }

    private String getString(String name) {
        // A missing string reads as "", which the per-user checks treat as not shown.
        return prefs.getString(name, "");
    }

    private Boolean getBoolean(String name, Boolean defaultGet) {

        return prefs.getBoolean(name, defaultGet);
    }


    public Boolean isGuideShow(String name) {
        // An unset guide reads as false, so a guide counts as shown only after setGuideShow stores
        // true.
        return getBoolean(name, false);
    }

    public void setGuideShow(String name, Boolean isShow) {
        save(name, isShow);
    }

    /**
     * 弹窗或者一次性显示的toast
     *
     * @param name     存储键
     * @param currTime 时间标记
     * @return 已显示时为true
     */
    public Boolean isDialogShow(String name, long currTime) {
        // Counts as shown only when the stored mark equals currTime exactly; a different time, or
        // no value (-1), means the dialog should show again.
        if (getLong(name) == currTime) {
            return true;
        }
        return false;
    }

    public Boolean isDialogShow(String name, long currTime, long userId) {
        String dialogShow = getString(name);
        LogUtils.vTag("SPUtils", "value = " + dialogShow);
        // A stored value looks like "dialog_5_userid_7userid_8": the time prefix must match and
        // the user id must appear after it.
        if (dialogShow.startsWith("dialog_" + currTime + "_") && dialogShow.contains("userid_" + userId)
        ) {
            LogUtils.vTag("SPUtils", "value = " + dialogShow + "return true;");
            return true;
        }

        return false;
    }

    public void setDialogShow(String name, long currTime) {
        save(name, currTime);
    }

    /**
     * 弹窗或者一次性显示的toast
     *
     * @param name     存储键
     * @param currTime 时间标记
     * @param userId   用户id
     */
    public void setDialogShow(String name, long currTime, long userId) {
        String value = getString(name);
        // A new time replaces the whole value and drops users recorded for the old time, while the
        // same time appends this user. Example: (k, 5, 7) stores "dialog_5_userid_7", then (k, 5,
        // 8) makes "dialog_5_userid_7userid_8".
        if (StringUtils.isEmpty(value) || !value.startsWith("dialog_" + currTime + "_")) {
            save(name, "dialog_" + currTime + "_" + "userid_" + userId);
        } else {
            save(name, new StringBuilder(value).append("userid_").append(userId).toString());
        }
    }

    public void addCalendar(String key, long currTime, long userId) {
        // Each call appends one "_userid<id>_<time>_" record and keeps earlier ones, so an empty
        // key with user 7 and time 5 becomes "_userid7_5_".
        save(key, new StringBuilder(getString(key)).append("_").append("userid").append(userId)
                .append("_").append(currTime).append("_").toString());
    }

    public Boolean isCalendarAdd(String key, long currTime, long userId) {
        // Matches the whole record written by addCalendar, including the underscores around the
        // time.
        if (getString(key).contains("_userid" + userId + "_" + currTime + "_")
        ) {
            return true;
        }
        return false;
    }


    public long getLastShowTime(String name) {
        // Reads the same long written by setDialogShow(name, time) and setLastShowTime.
        return getLong(name);
    }

    public void setLastShowTime(String name, long currTime) {
        save(name, currTime);
    }

}

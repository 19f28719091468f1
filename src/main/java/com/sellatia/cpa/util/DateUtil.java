package com.sellatia.cpa.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts shown across the app. Times are epoch milliseconds unless a method says
 * seconds or minutes.
 */
public class DateUtil {

    /** yyyy.MM.dd, or "" for a null date. */
    public static String getDateDay(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(date);
    }

    public static String getDateString(long millis, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(millis));
    }

    /** yyyy.MM.dd HH:mm */
    public static String mill2DateMin(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** yyyy.MM.dd */
    public static String mill2DateDay(long millis) {
        return getDateDay(new Date(millis));
    }

    /** Comment time: MM-dd HH:mm within the current year, yyyy-MM-dd HH:mm otherwise. */
    public static String mill2CommentTime(long millis) {
        Date date = new Date(millis);
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        String format = calendar.get(Calendar.YEAR) == thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /** Player time of a position in milliseconds: "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatMinutesAndSeconds(long millis) {
        if (millis <= 0) {
            return "00:00";
        }
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }

    /** Seconds as minutes and seconds, e.g. 125 gives "2分钟5秒"; zero units are left out. */
    public static String sec2String(int sec) {
        if (sec <= 0) {
            return "0秒";
        }
        String text = "";
        if (sec / 60 > 0) text += sec / 60 + "分钟";
        if (sec % 60 > 0) text += sec % 60 + "秒";
        return text;
    }

    /** Seconds as hours, minutes and seconds, e.g. 3725 gives "1小时2分钟5秒". */
    public static String sec2HMSString(int sec) {
        if (sec <= 0) {
            return "0秒";
        }
        String text = "";
        if (sec / 3600 > 0) text += sec / 3600 + "小时";
        if (sec / 60 % 60 > 0) text += sec / 60 % 60 + "分钟";
        if (sec % 60 > 0) text += sec % 60 + "秒";
        return text;
    }

    /** Minutes as hours with at most one decimal, e.g. 90 gives "1.5小时" and 120 gives "2小时". */
    public static String min2H(int min) {
        if (min <= 0) {
            return "0小时";
        }
        if (min % 60 == 0) {
            return min / 60 + "小时";
        }
        return String.format(Locale.CHINA, "%.1f小时", min / 60f);
    }
}

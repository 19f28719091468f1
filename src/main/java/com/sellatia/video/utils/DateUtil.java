/*
 * Static helpers that turn millisecond timestamps, Date values and minute or second counts into
 * display strings, mostly with Chinese labels, and that parse and reformat date text. Each call
 * builds its own SimpleDateFormat with the CHINA locale and the default time zone, so calls share
 * no formatter state. The relative helpers compare a date with the current clock, so their output
 * depends on when they run.
 */
package com.sellatia.video.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;
    private static final long ONE_WEEK = 604800000L;

    //获取日期时间 yyyy.MM.dd HH:mm
    public static String getFullDate(Date date) {
        // A null date yields an empty string rather than an exception.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
        if (date != null) {
            return format.format(date);
        }
        return "";
    }

    //获取日期 yyyy.MM.dd
    public static String getDateDay(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        if (date != null) {
            return format.format(date);
        }
        return "";
    }

    /**
     * The argument is read as milliseconds. For 3725000, toSeconds gives 3725, toMinutes 62 and
     * toHours 1, so the result is "1:02:05". Below an hour the hour part is left out, so 65000
     * gives "01:05", and zero or negative input gives "00:00".
     */
    public static String formatMinutesAndSeconds(long seconds){
        if (seconds<=0){
            return "00:00";
        }
        String time="";
        long hour=toHours(seconds);
        long minute=toMinutes(seconds);
        long second=toSeconds(seconds)%60;
        if (hour>0)
            time+=hour+":";
        // Minutes are shown modulo 60 once there is an hour part; the else branch runs only when
        // total minutes are under 10, which means there is no hour part.
        if (minute>=10){
            if (minute%60>=10)
                time+=minute%60+":";
            else time+="0"+minute%60+":";
        } else {
            time+="0"+minute+":";
        }
        if (second>=10)
            time+=second;
        else time+="0"+second;
        return time;
    }

    /**
     * Each unit step truncates with integer division and builds on the previous unit.
     */
    private static long toSeconds(long duration) {
        return duration / 1000L;
    }

    private static long toMinutes(long duration) {
        return toSeconds(duration) / 60L;
    }

    private static long toHours(long duration) {
        return toMinutes(duration) / 60L;
    }

    @SuppressWarnings("unused")
    private static long toDays(long duration) {
        return toHours(duration) / 24L;
    }

    @SuppressWarnings("unused")
    private static long toMonths(long duration) {
        return toDays(duration) / 30L;
    }

    @SuppressWarnings("unused")
    private static long toYears(long duration) {
        return toMonths(duration) / 365L;
    }

    /**
     * Strips every non-digit character, so "a1b-2 3" returns "123".
     */
    public static String getStringNum(String num) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(num);
        return m.replaceAll("").trim();
    }

    public static String getDateString(long date_milsec, String date_format){
        Date date = new Date(date_milsec);
        return new SimpleDateFormat(date_format, Locale.CHINA).format(date);
    }

    public static String getDateString(String date_string, String date_format,
                                String target_format) {
        // Null or empty input comes back as it is, because TextUtils.isEmpty treats both as empty.
        if (TextUtils.isEmpty(date_string)) return date_string;
        SimpleDateFormat formatter = new SimpleDateFormat(date_format, Locale.CHINA);
        Date date;
        String format_string = "";
        try {
            date = formatter.parse(date_string);
            format_string = new SimpleDateFormat(target_format, Locale.CHINA).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            format_string = date_string;
        }
        return format_string;
    }

    /**
     * 比较两个calendar的年月日是否相同
     * @param calendar1
     * @param calendar2
     * @return
     */
    public static boolean siSameDay(Calendar calendar1, Calendar calendar2) {
        // Each field is read in its own calendar's time zone, and DATE is the day of the month.
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);

        int month1 = calendar1.get(Calendar.MONTH);
        int month2 = calendar2.get(Calendar.MONTH);

        int dat1 = calendar1.get(Calendar.DATE);
        int dat2 = calendar2.get(Calendar.DATE);

        return year1 == year2 && month1 == month2 && dat1 == dat2;
    }

    /**
     * 今天显示 HH:mm，昨天显示"昨天"，其余显示 MM-dd
     * @param data
     * @return
     */
    public static String getSimpleTime(Date data){

        SimpleDateFormat sdf;
        // A date is shown as today or yesterday only when it falls in the current year and its
        // DAY_OF_YEAR is equal to today's or exactly one less. So on the first day of a year the
        // previous day falls to MM-dd, as does any later day of this year.
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        Calendar todayCal = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            if (cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
                sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
            } else if (cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR) - 1) {
                return "昨天";
            } else {
                sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
            }
        } else {
            sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
        }
        return sdf.format(data);
    }

    /**
     * Uses the same today and yesterday test as getSimpleTime, but every branch keeps the clock
     * time; the Chinese characters in the pattern are not pattern letters, so they print
     * literally.
     */
    public static String getDayHHmm(Date data){

        SimpleDateFormat sdf;
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        Calendar todayCal = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            if (cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
                sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
            } else if (cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR) - 1) {
                sdf = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
            } else {
                sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.CHINA);
            }
        } else {
            sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.CHINA);
        }
        return sdf.format(data);
    }

    /**
     * 今天显示 HH:mm，昨天显示"昨天 HH:mm"，其余显示 yyyy/MM/dd
     * @param data
     * @return
     */
    public static String getMDorHHmm(Date data){

        // Uses the same branch test as getSimpleTime; only the pattern for older dates differs,
        // showing the year and no time.
        SimpleDateFormat sdf;
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        Calendar todayCal = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            if (cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)) {
                sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
            } else if (cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR) - 1) {
                sdf = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
            } else {
                sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
            }
        } else {
            sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        }
        return sdf.format(data);
    }

    /**
     * 分钟转为：1天1小时21分钟
     * @param min
     * @return
     */
    public static String min2String(int min) {
        // Days are split off first, then hours. 1521 gives 1 day, leaving 81, then 1 hour, leaving
        // 21, so the result is "1天1小时21分钟". Zero parts are left out, so 1440 gives only "1天".
        if (min <= 0) return "0分钟";
        String time = "";
        int day = min / 60 / 24;
        if (day > 0) min -= day * 60 * 24;
        int hour = min / 60;
        if (hour > 0) min -= hour * 60;
        if (day > 0) time += day + "天";
        if (hour > 0) time += hour + "小时";
        if (min > 0) time += min + "分钟";
        return time;
    }

    /**
     * 分钟转为：xx时xx分
     * @param min
     * @return
     */
    public static String min2Hm(int min) {
        // There is no day part: 1500 gives "25时", 125 gives "2时5分" and 120 gives "2时".
        if (min <= 0) return "0分钟";
        String time = "";
        int hour = min / 60;
        int minute = min % 60;
        if (hour > 0) time += hour + "时";
        if (minute > 0) time += minute + "分";
        return time;
    }

    public static String mill2DateMin(long mill){
        return getFullDate(new Date(mill));
    }

    /**
     * 评论时间
     * @param mill
     * @return yyyy-MM-dd HH:mm 或 MM-dd HH:mm
     */
    public static String mill2CommentTime(long mill){
        Date date = new Date(mill);
        String str2 = "yyyy.MM.dd HH:mm";
        SimpleDateFormat sdf2 = new SimpleDateFormat(str2, Locale.CHINA);
        Calendar c2 = Calendar.getInstance();
        // The current year must be read before setTime replaces the calendar's time with the
        // comment's time.
        int year = c2.get(Calendar.YEAR);
        c2.setTime(date);
        int year1 = c2.get(Calendar.YEAR);
        if (year != year1){
            str2 = "yyyy-MM-dd HH:mm";
        }
        else {
            str2 = "MM-dd HH:mm";
        }
        // A comment from another year keeps its year in the output, while one from the current
        // year drops it.
        sdf2 = new SimpleDateFormat(str2, Locale.CHINA);
        return sdf2.format(date);
    }

    //毫秒转"yyyy.MM.dd"
    public static String mill2DateDay(long mill){
        return getDateDay(new Date(mill));
    }

    //秒转string
    public static String sec2String(int sec) {
        // Minutes are not split into hours, so 3700 gives "61分钟40秒", and 120 gives "2分钟" because a
        // zero seconds part is left out.
        if (sec <= 0) return "0秒";
        String time = "";
        int min = sec / 60;
        int s = sec % 60;
        if (min > 0) time += min + "分钟";
        if (s > 0) time += s + "秒";
        return time;
    }

    public static String sec2HMSString(int sec) {
        if (sec <= 0) return "0秒";
        String time = "";
        // Whole hours are taken off first, so 3725 gives 1 hour, leaving 125, and the result is
        // "1小时2分钟5秒".
        int hour = sec / 60 / 60;
        if (hour > 0) time += hour + "小时";
        sec -= hour * 60 * 60;
        int min = sec / 60;
        int s = sec % 60;
        if (min > 0) time += min + "分钟";
        if (s > 0) time += s + "秒";
        return time;
    }

    /**
     *
     * @return 两个日期之间相差月份数
     */
    public static int betweenMonthByTwoCalendar(int startYear, int startMonth, int endYear, int endMonth){
        // Counts both end months, whichever pair comes first. Start month 11 of year Y and end
        // month 2 of Y+1 give 12+2-11+1 = 4, and equal months give 1.
        return (startYear>endYear || startYear==endYear && startMonth > endMonth) ?
                (startYear-endYear)*12+startMonth-endMonth+1:
                (endYear-startYear)*12+endMonth-startMonth+1;
    }
}

/*
 * Formats epoch timestamps and byte counts as short display strings.
 */
package com.sellatia.baidunetdisk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * The pattern depends on the year in the default time zone. A timestamp from the current year
     * gives "MM-dd HH:mm"; any other year gives "yyyy-MM-dd HH:mm".
     */
    public static String mill2CommentTime(long number) {
        Date date = new Date(number);
        SimpleDateFormat pattern = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
        Calendar currentDate = Calendar.getInstance();
        // The current year is read before setTime, because the same Calendar is then reused for
        // the target date.
        int nowYear = currentDate.get(Calendar.YEAR);
        currentDate.setTime(date);
        if (nowYear != currentDate.get(Calendar.YEAR)) {
            pattern = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        } else {
            pattern = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        }
        return pattern.format(date);
    }

    public static String second2CommentTime(long number) {
        // Takes seconds and multiplies by 1000 to get the milliseconds that mill2CommentTime
        // expects.
        return mill2CommentTime(number * 1000);
    }

    public static String getPrintSize(long size) {
        // 如果字节数少于1024，则直接以B为单位
        if (size < 1024) {
            return String.valueOf(size) + "B";
        }
        // 每一级取整数部分，余数换算成一位小数
        long kb = size / 1024;
        long kbRest = size % 1024;
        if (kb < 1024) {
            // The decimal digit is truncated, not rounded. For example, 1536 gives kb=1 and rest
            // 512, and 512*10/1024=5, so the result is "1.5KB".
            return String.valueOf(kb) + "." + kbRest * 10 / 1024 + "KB";
        }
        long mb = kb / 1024;
        long mbRest = kb % 1024;
        if (mb < 1024) {
            return String.valueOf(mb) + "." + String.valueOf(mbRest * 10 / 1024) + "MB";
        }
        long gb = mb / 1024;
        long gbRest = mb % 1024;
        // GB is the largest unit, so larger sizes keep growing the integer part.
        return String.valueOf(gb) + "." + String.valueOf(gbRest * 10 / 1024) + "GB";
    }
}

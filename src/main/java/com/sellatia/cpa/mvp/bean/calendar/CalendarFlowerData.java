/*
 * Pairs a study date with a flower image URL for the calendar.
 */
package com.sellatia.cpa.mvp.bean.calendar;

public class CalendarFlowerData {
    public String studyDate; // 学习日期
    public String seedsImg;  // 花朵url
}

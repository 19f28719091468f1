/*
 * Holds a chapter name with a clock-in progress percentage, read and written only through plain
 * getters and setters.
 */
package com.sellatia.cpa.mvp.bean.course;

public class ClockProgressBean {

    private String chapterName;
    /**
     * Primitive int, so it reads 0 until set, and the setter puts no bound on its range.
     */
    private int clockInSchedulePercent;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getClockInSchedulePercent() {
        return clockInSchedulePercent;
    }

    public void setClockInSchedulePercent(int clockInSchedulePercent) {
        this.clockInSchedulePercent = clockInSchedulePercent;
    }


}

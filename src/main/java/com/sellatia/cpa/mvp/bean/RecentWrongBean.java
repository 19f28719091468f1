/*
 * Plain data holder with public mutable fields and no logic; callers set and read each field
 * directly.
 */
package com.sellatia.cpa.mvp.bean;

public class RecentWrongBean {

    public int chapterId;
    public int correctTimes;
    public int optionType;
    public String title;
    public long topicId;
    public int topicType;
    public String typeContent;
    public long updateTime;
    public int wrongTimes;
    public int totalTimes;

}

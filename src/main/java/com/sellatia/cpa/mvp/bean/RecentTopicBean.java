/*
 * Plain data row for a recently practised topic, with attempts split into correct, wrong and total
 * counts.
 */
package com.sellatia.cpa.mvp.bean;

public class RecentTopicBean {

    public int chapterId;
    public int correctTimes;
    public int optionType;
    public String title;
    public long topicId;
    public int topicType;//1 客观  3 主观
    public String typeContent;
    public int totalTimes;
    public int wrongTimes;
    public long updateTime;
}

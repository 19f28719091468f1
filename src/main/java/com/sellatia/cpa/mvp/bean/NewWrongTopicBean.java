/*
 * New wrong-question summary for a user, exam and subject: count, id string and last study date.
 */
package com.sellatia.cpa.mvp.bean;

public class NewWrongTopicBean {

    public long userId;
    public int examType;
    public int subjectType;
    public int num;
    public String topicIds;
    public String recentlyWrongStudyDate;
}

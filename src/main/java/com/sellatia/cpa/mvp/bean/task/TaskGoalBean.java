/*
 * Holds an exam type plus three int targets: topics done, study minutes and a second topic count.
 */
package com.sellatia.cpa.mvp.bean.task;

/**
 * 每日目标设置
 */
public class TaskGoalBean {

    public int examType;
    public int doneTopicNum;
    public int studyMinutes;
    public int qtopicDoneTopicNum;
}

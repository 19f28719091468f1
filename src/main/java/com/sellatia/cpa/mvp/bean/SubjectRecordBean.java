/*
 * Plain data row for one submitted record: its title, kind, number of topics and submit time.
 */
package com.sellatia.cpa.mvp.bean;

public class SubjectRecordBean {

    /**
     * recordId : 43
     * title :
     * typeContent : 练习
     * totalTopic : 6
     * submitTime : 1531995248000
     */

    public int    recordId;
    public String title;
    public String typeContent;
    public int    totalTopic;
    public long   submitTime;
}

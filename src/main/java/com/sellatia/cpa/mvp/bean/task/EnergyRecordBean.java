/*
 * Holds one energy record: a boxed id that may be null, a long creation time, type and amount.
 */
package com.sellatia.cpa.mvp.bean.task;

public class EnergyRecordBean {

    public Long id;
    public long createTime;
    public int type;
    public int num;
    public int examType;
    public String typeContent;


}

/*
 * Serializable request holder whose fields are all reference types, so any field left unset stays
 * null rather than 0.
 */
package com.sellatia.cpa.mvp.bean.task;

import java.io.Serializable;

public class PlanDetailRequestBean implements Serializable {
    public Integer planId;
    public String planName;
    public Integer packageId;
    public String packageName;
    //考试类型
    public Integer examType;

    //是否今天
    public Integer isToday;

    public Integer studyTimeHour;



}

/*
 * Whether the user has a daily plan, with its plan id, a VIP flag and the plan package.
 */
package com.sellatia.cpa.mvp.bean.my;

import com.sellatia.cpa.mvp.bean.study.PlanPackageBean;

public class MyTaskPlanBean {

    public int hasDailyPlan;
    public int planId;
    public int isVip;
    public PlanPackageBean planPakcages;

}

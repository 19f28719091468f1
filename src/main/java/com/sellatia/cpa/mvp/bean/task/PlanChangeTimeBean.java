/*
 * Holds an int modify flag and two day values kept as strings.
 */
package com.sellatia.cpa.mvp.bean.task;

public class PlanChangeTimeBean {

    /**
     * 是否可以更改
     */
    public int isModify;

    public String generateDay;

    /**
     * 上一次修改时间
     */
    public String modifyDay;
}

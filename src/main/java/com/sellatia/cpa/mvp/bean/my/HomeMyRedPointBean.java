package com.sellatia.cpa.mvp.bean.my;

/**
 * Pairs a type code with a count of reminders.
 */
public class HomeMyRedPointBean {

    public int type;
    public int reminderNum;

}

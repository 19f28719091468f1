package com.sellatia.cpa.mvp.bean;

/**
 * One selectable error type; enable is kept as an int flag, not a boolean.
 */
public class ReportErrorTypeListBean {


    /**
     * id : 1
     * content : ss1
     * enable : 1
     */

    public int id;
    public String content;
    public int enable;


}

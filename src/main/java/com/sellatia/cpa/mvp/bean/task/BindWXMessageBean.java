/*
 * Plain holder for an int bind flag and a uuid string.
 */
package com.sellatia.cpa.mvp.bean.task;

public class BindWXMessageBean {

    /**
     * 是否绑定
     */
    public int isBind;
    public String bindUuid;

}

/*
 * Holds one rank row; continuousDay and userId are boxed and may be null.
 */
package com.sellatia.cpa.mvp.bean.task.challenge;

public class RankListBean {

    public String avatar;
    public int isVip;
    public String userName;
    public Integer continuousDay;
    public Long userId;
}

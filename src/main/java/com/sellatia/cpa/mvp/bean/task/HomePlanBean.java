/*
 * Serializable holder for a plan's id and name, a senior's id, name and avatar, and a study count.
 */
package com.sellatia.cpa.mvp.bean.task;

import java.io.Serializable;

public class HomePlanBean implements Serializable {

    public int planId;
    public String planName;
    public String seniorName;
    public int seniorId;
    public String seniorAvatar;
    public int studyNumber;

}

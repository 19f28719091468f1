/*
 * Serializable code record holding a type, status, start and end time, exam type, code string and
 * a list of SelectExamSubjectBean class types.
 */
package com.sellatia.cpa.mvp.bean.vip;

import java.io.Serializable;
import java.util.List;

public class VerVipCodeBean implements Serializable {

    public int type;
    public int objectId;
    public long endTime;
    public int id;
    public int examType;
    public long startTime;
    public int status;
    public List<SelectExamSubjectBean> classTypes;
    public String code;
    public int collectId;

}

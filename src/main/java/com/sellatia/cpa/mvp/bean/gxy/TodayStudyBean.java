package com.sellatia.cpa.mvp.bean.gxy;

/**
 * A user's daily study total for an exam and subject, with an average scoring rate percent.
 */
public class TodayStudyBean {

    public int userId;
    public int examType;
    public int subjectType;
    public int totalNum;
    public int averageScoringRatePercent;

}

package com.sellatia.cpa.mvp.bean.gxy;

/**
 * Daily activity entry for an exam and subject, with a title, an image, and a forward target given
 * by id, content and type.
 */
public class TodayActivityBean {

    public int id;
    public int subjectType;
    public int examType;
    public String pushDate;
    public int forwardId;
    public String forwardContent;
    public int forwardType;
    public String title;
    public String imgUrl;


}

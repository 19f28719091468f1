package com.sellatia.cpa.mvp.bean.course;

/**
 * A user's mark at a point in a section's video, with a picture URL and note.
 */
public class VideoMarkBean {

    public long id;
    public int userId;
    public String picUrl;
    public int sectionId;
    public int pointTime;
    public String content;
    public String createTime;
    public String updateTime;

}

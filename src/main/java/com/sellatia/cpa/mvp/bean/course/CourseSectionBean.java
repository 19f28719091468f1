package com.sellatia.cpa.mvp.bean.course;

/**
 * Playback state for one course section: media paths, progress, study time, percent and finish
 * flag.
 */
public class CourseSectionBean {

    public Long studyProgress;
    public String appVideo;
    public int isFinished;
    public int studyTime;
    public int mediaType;
    public String appAudio;
    public int type;
    public long id;
    // 作为解析讲解用的
    public boolean isPlayExplanation = false;
    public int studyPercent;
}

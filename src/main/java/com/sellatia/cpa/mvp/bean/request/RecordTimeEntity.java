package com.sellatia.cpa.mvp.bean.request;

import java.io.Serializable;

/**
 * Playback progress report for a course section.
 */
public class RecordTimeEntity implements Serializable {
    // 传输参数：
    public long studyTime;//播放上报 播放状态上报 本次播放持续了多长时间（毫秒）
    /**
     * Example: last progress 60000 plus 5000 ms played gives 65000; after a jump, add the skipped
     * time as well.
     */
    public long studyProgress;//递增式：每次广播本次播放的位置 （毫秒） 所以每次 studyProgress = 上次sectionPlayEvent.studyProgress + studyTime
    // 如果是从头播放的：直接更新即可，如果是从其他的时间戳跳转播放的: studyProgress =  上次的studyProgress + studyTime + 中间跳跃的时间。

    public long sectionId;//必填
    /**
     * Defaults to 3 unless the caller sets another value.
     */
    public Integer examType=3;//考试类型 1:法考,2:司法考试卷二,3:综合,4:经济法,5:自学考试（当examType=1,2,3的时候，更新到典训的学习进度中，当examType=4的时候，学习进度另外单独开接口）
    public int mediaType=1;//默认值为1 1:视频，2：音频(研究生)
    public Long courseId; // 课程id
    public Integer courseType; // 课程类型 1：课程 2：辅导书
    public long lastUpdateTime; // 课程更新时间
    public Long packageId;
    public Long planId;
    public Long totalTime;
    public int studyPercent;

    /**
     * Must have the form userId-courseId-courseType; getUserId reads the first part.
     */
    public String key; //  userId-courseId-courseType


    /** 互动课堂所需 字段 start **/
    public Long newBdpanCourseId; // 课程id
    public String newBdpanCourseName; // 课程名字
    /** 互动课堂所需 字段 end **/


    // userId-courseId-courseType
    public Long getUserId(){
        // Throws NullPointerException if key is null, and NumberFormatException if the first part
        // is not a number; a key without "-" is parsed whole.
        String[] split = key.split("-");
        return Long.parseLong(split[0]);
    }

}

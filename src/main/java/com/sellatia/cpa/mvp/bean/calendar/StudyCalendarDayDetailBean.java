/*
 * Holds one calendar day's study details: progress against the plan, per-subject data broken down
 * into courses and chapters, clock-in information with energy entries, and BaiduPanInfo study
 * minutes. StudyDetail, SubjectData, StudyClockInInfo and BaiduPanInfo are non-static inner
 * classes, while SubjectDataCourse, SubjectDataChapter and ClockEnergy are static.
 */
package com.sellatia.cpa.mvp.bean.calendar;

import java.io.Serializable;
import java.util.List;

public class StudyCalendarDayDetailBean implements Serializable {
    public String studyDate; // 学习日期
    public StudyDetail studyProgress;
    public List<SubjectData> studyData; // 科目数据
    public StudyClockInInfo studyClockInInfo; // 打卡信息
    public BaiduPanInfo bdPanInfo; // 社群网盘信息

    /**
     * Its Integer fields stay null when absent, so check each one for null before unboxing it.
     */
    public class StudyDetail implements Serializable {
        public Integer planStudyMinutes;
        public Integer studyMinutes;
        public Integer planDoneTopicNum;
        public Integer doneTopicNum;
        public String seedsTips;
        public String seedsImg;
    }

    /**
     * Non-static inner classes like this one hold a reference to the enclosing
     * StudyCalendarDayDetailBean, and Java serialization writes that outer object along with them.
     */
    public class SubjectData implements Serializable {
        public int id;
        public String studyDate;
        public int subjectType;
        public int examType;
        public int totalStudyMinutes;
        public int totalNum;
        public int averageScoringRatePercent;
        public List<SubjectDataCourse> courseInfos; // 书籍信息
        public List<SubjectDataChapter> chapterInfos; // 章节信息
    }

    /**
     * Static, so a course entry can be created on its own without an enclosing bean;
     * SubjectDataChapter and ClockEnergy work the same way.
     */
    public static class SubjectDataCourse implements Serializable {
        public int courseId;
        public String courseName;
        public int totalStudyMinutes;
        public int averageScoringRatePercent; // 得分率
        public String studyDate;
    }

    public static class SubjectDataChapter implements Serializable {
        public int chapterId;
        public String chapterName;
        public int totalNum;
        public int averageScoringRatePercent;
    }

    public class StudyClockInInfo implements Serializable {
        public int isClockIn; // int 1已打卡0未打卡
        public int continuousDay;
        public String clockInImg; // 打卡图片
        public String clockInTips; // 打卡提示语
        public List<ClockEnergy> clockInEnergyInfo; // 打卡能量橱窗数据
    }

    public class BaiduPanInfo implements Serializable {
        public int studyMinutes;
    }

    public static class ClockEnergy implements Serializable {
        public int day; //int 天
        public int energy; //int 能量
    }
}

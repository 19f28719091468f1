/*
 * Holds one study plan's detail: ids, names, course and topic totals, begin and end days, and
 * today's minutes. It also carries the next package, next course or paper, next section and
 * progress records, plus a per-day list of chapter tasks with their sections. Its only logic is
 * NextPackage.getPackageName, which falls back to the step name.
 */
package com.sellatia.cpa.mvp.bean.task;

import java.util.List;

public class PlanDetailBean {

    /**
     * Boxed Long ids, so they can be null, unlike the primitive int fields below.
     */
    public Long studyId;
    public Long examId;
    //计划的类型
    public int type;
    //计划名称
    public String planName;
    //包id
    public Integer packageId;
    //包名称
    public String packageName;
    //总的学习课程时长
    public int courseDuration;
    /**
     * Course duration already done, which pairs with courseDuration above.
     */
    public int doneCourseDuration;
    //总的做题数量
    public int competeNum;
    //是否完课
    public int isFinished;
    //学习的开始计划时间
    public String beginDay;
    //预计考试时间
    public String endDay;
    /**
     * The day count and location day are strings, not numbers.
     */
    public String dayNum;
    public String locationDay;
    //今天的学习时间数量
    public int studyMinutes;
    //当前时间
    public long nowTime;

    /**
     * Boxed, so an absent value stays null instead of 0.
     */
    public Integer stepId;

    public String stepName;

    public Integer planId;

    public NextPackage nextPackage;

    public NextCourseOrPaper nextCourseOrPaper;

    public NextSectionDTO nextSectionDTO;

    public CusMostUserStudyProgressDTO cusMostUserStudyProgressDTO;

    public List<DayData> dayData;

    /**
     * Inner (non-static), like DayData, NextPackage and NextCourseOrPaper, so each instance refers
     * to an enclosing PlanDetailBean.
     */
    public class NextSectionDTO{
        public int isFinished;
        public int isEnd;
    }

    public class CusMostUserStudyProgressDTO{
        public String chapterName;
        public String courseName;
    }


    public class DayData {
        public String day;

        public List<Task> task;
    }

    /**
     * Task and Section are static nested classes, so they can be built without a PlanDetailBean
     * instance.
     */
    public static class Task{
        public int chapterId;
        public String chapterContent;
        public int position;
        public List<Section> sectionData;
    }

    public static class Section{
        public Long sectionId;
        public String sectionContent;
        public int studyPercent;
        public int studyProgress;
        public int isFinished;
    }

    public class NextPackage {
        public long beginTime;

        /**
         * Private, unlike the other fields, so reads go through getPackageName and its fallback.
         */
        private String packageName;
        public int isBought;
        public int vipStatus;
        public Integer packageId;
        public long deadline;
        public long stepBeginTime;
        public String stepName;

        /**
         * Returns stepName only when packageName is null; an empty packageName is returned as is.
         * Example: packageName null and stepName "A" gives "A".
         */
        public String getPackageName(){
            return packageName == null ? stepName :packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    public class NextCourseOrPaper {
        public long beginTime;
        public Integer studyId;
        public int stepId;
        public String stepName;
        public int type;
        public long id;

        public int isFinished;
    }



}

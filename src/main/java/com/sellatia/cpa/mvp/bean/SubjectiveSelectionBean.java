/*
 * Serializable per-chapter summary of subjective practice, counting completed against total
 * topics, plus a nested Item for each subjective topic. Item extends ExamStorable so that it can
 * be stored as an exam, and it takes its storage ID from IDUtil.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamStorable;

import java.io.Serializable;

/**
 * 主观题汇总
 */
public class SubjectiveSelectionBean implements Serializable {


    /**
     * chapterName :
     * chapterId : 33
     * completedNum : 0
     * totalNum : 9
     */

    public String chapterName;
    public int    chapterId;
    public int    completedNum;
    public int    totalNum;

    public static class Item extends ExamStorable implements Serializable{

        /**
         * title : 主观题练习
         * stopicId : 532
         * totalPracticePersonNum : 364
         * stopicTypeName : null
         * chapterId : 33
         * practiceTimes : 0
         * paperType : 3
         */

        public String title;
        public int    stopicId;
        public int    totalPracticePersonNum;
        public String stopicTypeName;
        public int    chapterId;
        public int    practiceTimes;
        public int    paperType;

        @Override
        public String getStoreExamID() {
            // Passes the whole item to IDUtil, so the key depends on whichever of these fields
            // that helper reads.
            return IDUtil.getStoreExamID(this);
        }

        @Override
        public String getStoreJsonStr() {
            return null;
        }
    }
}

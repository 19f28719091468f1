/*
 * Exam-point statistics for a chapter: overall completion, correct rate, must-do count and
 * wrong-book count. examPointStatisticsInfoDTOs holds one Item per exam point. Each Item is an
 * ExamStorable whose storage key comes from IDUtil, so a single exam point can be saved and looked
 * up on its own, apart from the surrounding chapter summary.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamStorable;

import java.io.Serializable;
import java.util.List;

public class ExamPointBean implements Serializable {

    public String chapterName; //关联科目的名称
    public int completedNum; //已完成
    public int totalNum; //总共
    public float correctRate; //正确率
    public int num; //必做考点题目数量
    public List<Item> examPointStatisticsInfoDTOs;

    public int otopicWrongNum; //错题本题目数量

    public static class Item extends ExamStorable implements Serializable {
        public long examPointId;
        public String examPointName;

        public int totalNum; // 错题总数
        public int chapterId;
        public int completedNum;
        public int otopicNum;
        public float correctRate;
        public int isDone;
        public int stopicNum;
        public int isWrongModel;
        public int frequency;//频率
        public int otopicWrongNum;

        @Override
        public String getStoreExamID() {
            return IDUtil.getStoreExamID(this);
        }
    }
}

/*
 * Full result of a mock paper: scores, per-chapter results, objective and subjective analyses
 * grouped by question type, the ranking, and recent score history. ChapterResultInfo nests through
 * children and records its depth, so chapter results form a tree that carries a score and
 * correct/total counts at each node.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis;
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis;

import java.io.Serializable;
import java.util.List;

public class MockResultBean implements Serializable {

    public float totalScore;
    public float testScore;
    public float scoreRate;
    public long mockId;
    public String title;
    public long paperId;
    public Long examId;
    public List<ChapterResultInfo> chapterResultInfo;
    public List<OTopicInfoList> otopicInfo;
    public List<STopicInfoList> stopicInfo;
    public MockRankBean mockRankInfo; //关键属性
    public long updateTime;
    public int totalTime;
    public List<Float> recentFiveTimeData;

    public int isNormalMock; //0 线上

    public static class OTopicInfoList implements Serializable {

        public int topicType;
        public String topicTypeContent;
        /**
         * Boxed Floats declared together, so each may be null when no value is set.
         */
        public Float getScore, doneScore, scoreRate;
        public int correctNum;
        public List<OTopicAnalysis> otopicInfo;
    }

    public static class STopicInfoList implements Serializable {

        public int topicType;
        public String topicTypeContent;
        public List<STopicAnalysis> stopicInfo;
    }

    public static class ChapterResultInfo implements Serializable {

        public long id;
        public long parentId;
        public String content;
        public int depth;
        public Float testScore;
        public List<ChapterResultInfo> children;

        public int examType; // 试卷类型
        public int correctNum; // 正确个数
        public int totalNum; //总数
        public int subjectType; //科目类型
    }
}

/*
 * Holds a subjective question's analysis: ID, title, type, materials, and sub-questions that are
 * each a TopicAnalysis with their own exam points. The outer object reports stopicId through
 * getID, and each sub-question reports squestionId.
 */
package com.sellatia.cpa.mvp.bean.analysis;

import com.sellatia.cpa.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class STopicAnalysis extends TopicAnalysis {
    public long stopicId;
    public String title;
    public String recordId;
    public int topicType;// 1 单题 2 综合题
    public String topicTypeContent;// 题类型
    public Integer stype;// 选考类型
    public List<StopicMaterials> stopicMaterials;// 材料
    public List<STopicQuestionDTOS> stopicQuestionDTOS;// 提问

    @Override
    public long getID() {
        return this.stopicId;
    }

    /**
     * Static, so fastjson can build it inside any bean that holds materials.
     */
    public static class StopicMaterials implements java.io.Serializable {
        public long id;
        public long stopicId;
        public String materialTitle;
    }

    /**
     * Sub-question analysis that can stand wherever a TopicAnalysis is expected.
     */
    public static class STopicQuestionDTOS extends TopicAnalysis {
        public long squestionId;
        public long stopicId;
        public String answerTableTempUrl;
        public String myAnswer;
        public Integer stype;
        public Float questionScore; // 分数
        public String questionTitle; // 题目
        public String answerContent;// 答案
        public int sequenceNum; // 出题顺序
        public List<STopicQuestionPointDTOS> stopicQuestionPointDTOS; // 考点

        /**
         * A sub-question counts as a table answer only when StringUtils.isEmpty reports
         * answerTableTempUrl as not empty.
         */
        public boolean isTableAnswer() {
            return !StringUtils.isEmpty(answerTableTempUrl);
        }

        @Override
        public long getID() {
            return this.squestionId;
        }
    }

    /**
     * Exam point of a sub-question; getExamPointContent passes examPointContent to the ExamPoint
     * base type.
     */
    public static class STopicQuestionPointDTOS extends ExamPoint {
        public long id;
        public long questionId;
        public long pointId;
        public String examPointContent;

        @Override
        public String getExamPointContent() {
            return examPointContent;
        }
    }

}

package com.sellatia.cpa.mvp.bean.analysis;

import java.io.Serializable;
import java.util.List;

/**
 * Base of an analysed topic (OTopicAnalysis objective, STopicAnalysis subjective, and its
 * STopicQuestionDTOS sub-question): the answer state, collect / wrong flags, the analysis text and
 * media, and the topic's place in the analysis pager (index of count).
 */
public abstract class TopicAnalysis implements Serializable {

    private int count; // 解析页的题目总数
    private int index; // 在解析页中的位置，从0开始
    private int isFlag; // 1 标记
    private int isCollection; // 1 已收藏

    public int isAnswer; // 1 已作答
    public int isCorrect; // 1 答对
    public int isWrong; // 1 在错题本中
    public int topicNum; // 序号
    public long topicNumber; // 题号
    public int paperType; // 试卷类型 (1试卷 2作业 3练习题 4教材例题)
    public String year; // 真题年份
    public int subjectType;
    public String resolve; // 解析
    public String audioUrl; // 音频解析
    public String videoUrl; // 视频解析
    public String note; // 我的笔记
    public String discardReason; // 废弃原因
    public List<CommentBean> commentBeanList; // 已加载的评论

    /**
     * The id the server knows the topic (or sub-question) by.
     */
    public abstract long getID();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(int isFlag) {
        this.isFlag = isFlag;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    /**
     * An exam point linked to a topic; subclasses say where its text comes from.
     */
    public abstract static class ExamPoint implements Serializable {
        public String description; // 考点说明
        public int frequency; // 考频（星级）

        public abstract String getExamPointContent();
    }
}

/*
 * Room row for one sub-question: its raw JSON (jsonStr), the user's answer text (answerStr) and
 * the time spent, linked to its topic and exam by id strings.
 */
package com.sellatia.cpa.db.topic;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Cached sub-question row of a topic, keyed by questionId (table QuestionDB in TopicDataBase).
 */
@Entity
public class QuestionDB {
    private String topicId;

    /**
     * Primary key, so a second row with the same questionId collides with the first; Room also
     * requires it to be non-null.
     */
    @PrimaryKey
    @NonNull
    private String questionId;

    private int costTime;

    /**
     * jsonStr and answerStr are kept as plain text; parsing them into question and answer objects
     * is left to the caller.
     */
    private String jsonStr;

    private String answerStr;

    private String examId;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @NonNull
    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(@NonNull String questionId) {
        this.questionId = questionId;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getAnswerStr() {
        return answerStr;
    }

    public void setAnswerStr(String answerStr) {
        this.answerStr = answerStr;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }
}

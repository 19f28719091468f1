/*
 * Defines one row of the TopicDB table: a non-null topicId key plus a flag, a time cost, JSON
 * text, answer text and an exam ID. TopicDao_Impl fills it column by column through the setters
 * and reads the getters when binding statements.
 */
package com.sellatia.cpa.db.topic;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class TopicDB {
    @ColumnInfo
    @PrimaryKey
    @NonNull
    private String topicId;

    /**
     * Stored as an integer column. The DAO binds it with bindLong and reads it with getInt.
     */
    private int isFlag;

    private int costTime;

    private String jsonStr;

    private String answerStr;

    /**
     * TopicDao.getTopicByExam filters on this field.
     */
    private String examId;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(@NonNull String topicId) {
        this.topicId = topicId;
    }

    public int getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(int isFlag) {
        this.isFlag = isFlag;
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
}

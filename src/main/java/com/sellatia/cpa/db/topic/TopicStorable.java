/*
 * Getters a stored topic provides: flag, ID, JSON, answer and cost time.
 */
package com.sellatia.cpa.db.topic;

/**
 * 存储题目接口
 */
public interface TopicStorable {

    int getStoreIsFlag();
    String getStoreTopicID();
    String getStoreJsonStr();
    String getStoreAnswerStr();
    int getStoreCostTime();
}

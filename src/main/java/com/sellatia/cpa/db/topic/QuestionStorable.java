/*
 * Lets an answered question supply its answer, time cost, JSON and question ID for local storage.
 */
package com.sellatia.cpa.db.topic;

/**
 * 答题时需要存到本地的数据接口
 */
public interface QuestionStorable {
    String getStoreAnswerStr();
    int getStoreCostTime();
    String getStoreJsonStr();
    String getStoreQuestionID();
}

/*
 * Mock exam detail built on MockBean: countdown, question-type sections, score totals and the
 * objective and subjective question lists. setTotalTime also pushes the duration into the
 * inherited stored cost time. getStoreExamID asks IDUtil for the storage key, so the paper can be
 * saved through the storage layer.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.IDUtil;

import java.io.Serializable;
import java.util.List;

public class MockDetailBean extends MockBean implements Serializable {

    public long countdown;
    public List<TopicType> topicTypeData;
    public boolean isMockRace = false;

    /**
     * One question-type section; optionType gives its place in the list order.
     */
    public static class TopicType implements Serializable {
        public String typeContent;//题型描述
        public int optionType;//类型（列表顺序）
        public String description;//题型描述
    }

    private float totalScore;
    private int topicNum;
    private List<ObjectiveTopic> otopics;
    private List<SubjectiveTopic> stopics;


    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        // Keeps the stored cost time in step with totalTime; assigning the field directly would
        // skip this.
        setStoreCostTime(totalTime);
    }

    private int totalTime;


    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public List<ObjectiveTopic> getOtopics() {
        return otopics;
    }

    public void setOtopics(List<ObjectiveTopic> otopics) {
        this.otopics = otopics;
    }

    public List<SubjectiveTopic> getStopics() {
        return stopics;
    }

    public void setStopics(List<SubjectiveTopic> stopics) {
        this.stopics = stopics;
    }


    @Override
    public String getStoreExamID() {
        return IDUtil.getStoreExamID(this);
    }
}

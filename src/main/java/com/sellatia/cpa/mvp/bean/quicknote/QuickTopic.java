/*
 * Serializable question record with its stem, correct answer, the user's chosen answers, resolve
 * text and exam points, plus client-side flags and counters for done state, correctness and
 * updates.
 */
package com.sellatia.cpa.mvp.bean.quicknote;

import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis;

import java.io.Serializable;
import java.util.List;

public class QuickTopic implements Serializable {


    public String answer;
    public List<String> myAnswer;
    public String title;
    /**
     * Boxed Long and Integer fields default to null, so unboxing them without a null check throws
     * a NullPointerException.
     */
    public Long topicId;
    public Long topicNumber;
    public Integer optionType;
    public String resolve;
    public List<OTopicAnalysis.ExaminationSite> examPoints;


    /**
     * These boolean flags start false on every new instance.
     */
    public boolean isDone = false;
    public boolean myAnswerRight = false;

    public int correctTimes;//正确的次数
    public int totalTimes;//总共次数

    public Integer isMemoryCardTopic;
    public Long number;
    public Long chapterId;

    public boolean isUpdate = false;


}

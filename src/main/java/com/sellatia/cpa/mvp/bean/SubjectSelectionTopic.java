/*
 * Subjective topic that also carries the display name of its subjective type.
 */
package com.sellatia.cpa.mvp.bean;

//为了显示题目的 主观题类型而生的
public class SubjectSelectionTopic extends SubjectiveTopic {
    public String stopicTypeName;
}

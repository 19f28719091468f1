/*
 * Error report for one topic: error type id and description, plus scope and type codes.
 */
package com.sellatia.cpa.mvp.bean.request;

public class ErrorCorrectionBean {
    public int errorTypeId;
    public String errorIntro;
    public Long topicId;
    public Integer type;
    public int examType;
    public Integer subjectType;
    public int errorScope;
}

/*
 * Exam-point detail: content, description, question count and frequency (default 0), with its
 * statistics Item attached.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

public class ExamPointDetailBean implements Serializable {

    public String content;
    public String description;
    public int id;
    public int topicNum;
    public ExamPointBean.Item item;
    public int frequency = 0;


}

/*
 * Serializable list row for a user's correction entry, with question, answer and rating fields
 * plus user id and timestamps.
 */
package com.sellatia.cpa.mvp.bean.correct;

import java.io.Serializable;

public class MyCorrectListBean implements Serializable {

    /**
     * Primitive, so it reads 0 when unset, while the boxed fields below stay null.
     */
    public int id;

    public Integer subjectType;
    public Integer examType;
    public Integer userId;
    public Integer bookId;
    public String bookName;
    public String question;
    public Integer pageNumber;
    public String answer;
    public Integer star;
    public Long dealTime;
    public String evaluationContent;
    public Long createTime;
    public Long updateTime;
    public String questionImgs;
}

/*
 * Serializable set of fields for a correction entry on a book question: book, page, question text
 * and images, answer, star rating and evaluation text.
 */
package com.sellatia.cpa.mvp.bean.correct;

import java.io.Serializable;

public  class CreateCorrectBean implements Serializable {

    public Integer subjectType;
    public Integer examType;
    public Integer id;
    public Integer bookId;
    public String bookName;
    public String question;
    public Integer pageNumber;
    public String answer;
    public Integer star;
    public String evaluationContent;
    public String questionImgs;
    public Integer operateId;
}

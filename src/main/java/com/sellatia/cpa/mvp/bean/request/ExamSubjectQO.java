/*
 * Query pairing a subject type code with an exam type code.
 */
package com.sellatia.cpa.mvp.bean.request;

public class ExamSubjectQO {

    public int subjectType;//:1法学类,2经济类,3金融类,4教育类,5管理类
    public int examType;//1:法考,2:司法考试卷二,3:综合,4:经济法,5:自学考试卷(选填)
}

/*
 * Submits the answers for one grouped topic, identified by stopicId, as a list of sub-question
 * answers with their times.
 */
package com.sellatia.cpa.mvp.bean.request;

import java.util.List;

public class CommitSubjectTopicBean {

    public int answerOrgin;//答案来源（金题：0 真题： 1押题：2）
    public int examType;
    public int stopicId;// 大题id
    public List<Answer> stopicQuestionAnswerModelQOs;//题组子题答案
    public int subjectType;
    public int totalTime;//总时间
    public static class Answer {
        public int squestionId;
        public String answer;
        public int costTime;
    }
}

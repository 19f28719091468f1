/*
 * Groups one topic's details with its list of QAItemBean entries; TopicInfo lists the topic's
 * sub-questions as STopicQuestionInfo items.
 */
package com.sellatia.cpa.mvp.bean.analysis.qa;

import java.io.Serializable;
import java.util.List;

public class QADetailBean implements Serializable {
    public TopicInfo topicInfo;
    public List<QAItemBean> questions;

    /**
     * Non-static inner class, so creating an instance with new needs an enclosing QADetailBean;
     * STopicQuestionInfo is the same.
     */
    public class TopicInfo implements Serializable {
        public long id;
        public String title;
        public int subjectType;
        public int examType;
        public int topicType;// 1 单题 2 综合
        public String typeContent;
        public List<STopicQuestionInfo> stopicQuestion;
    }

    public class STopicQuestionInfo implements Serializable {
        public long id;
        public int sequenceNum;
        public String questionTitle;
    }
}

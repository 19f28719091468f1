/*
 * Holds a generated paper's objective and subjective topics, its topic-type data and the time
 * spent on it. getStoreExamID picks the exam-store ID from subType.
 */
package com.sellatia.cpa.mvp.bean.autopaper;

import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamStorable;
import com.sellatia.cpa.mvp.bean.MockDetailBean;
import com.sellatia.cpa.mvp.bean.ObjectiveTopic;
import com.sellatia.cpa.mvp.bean.SubjectiveTopic;

import java.io.Serializable;
import java.util.List;

public class AutoPaperTopicBean extends ExamStorable implements Serializable {
    public List<ObjectiveTopic> otopics; // 客观题
    public List<SubjectiveTopic> stopics; // 主观题
    public List<MockDetailBean.TopicType> topicTypeData; // 题型
    public Integer costTime; // 耗时
    public int subType = 1; // 1 自由练习  2 模考

    //当前类型为练习时使用练习对应的同步类型
    @Override
    public String getStoreExamID() {
        // Any value other than 1, not only 2, selects the auto-paper ID.
        if (subType == 1) {
            // 练习 使用练习的同步类型
            return IDUtil.getFreedomPracticeExamID();
        } else {
            //一套题模式
            return IDUtil.getAutoPaperExamID();
        }
    }
}

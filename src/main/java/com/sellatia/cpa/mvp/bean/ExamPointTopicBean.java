/*
 * Bundles one exam point's statistics Item with its subjective and objective question lists.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

public class ExamPointTopicBean implements Serializable {

    public ExamPointBean.Item mExamPointBeanItem;
    public List<SubjectiveTopic> stopics;
    public List<ObjectiveTopic> otopics;


}

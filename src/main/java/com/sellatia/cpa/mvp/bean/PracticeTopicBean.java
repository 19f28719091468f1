/*
 * Serializable pair of lists that holds objective and subjective practice topics together.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

public class PracticeTopicBean implements Serializable {

    public List<ChapterObjectTopic> otopics;

    public List<SubjectiveTopic> stopics;
}

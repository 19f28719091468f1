/*
 * Holds three counters as plain ints, each 0 until set.
 */
package com.sellatia.cpa.mvp.bean.analysis.qa;

import java.io.Serializable;

public class QuestionTimesBean implements Serializable {
    public int times;
    public int topicTimes;
    public int maxTopicTimes;
}

/*
 * Counts mock-exam topics, objective then subjective, whose cached answer record exists and has
 * isAnswer equal to 1. Topics without a cache record count as not done.
 */
package com.sellatia.cpa.util;

import com.sellatia.cpa.mvp.bean.MockDetailBean;
import com.sellatia.cpa.mvp.bean.ObjectiveTopic;
import com.sellatia.cpa.mvp.bean.SubjectiveTopic;

public class TopicUtils {

  public static int getNetCacheDoneTopicNumber(MockDetailBean bean) {
    int doneNum = 0;
    for (ObjectiveTopic oTopic : bean.getOtopics()) {
      if (oTopic.cacheOtopic != null && oTopic.cacheOtopic.isAnswer == 1) {
        doneNum++;
      }
    }

    for (SubjectiveTopic sTopic : bean.getStopics()) {
      if (sTopic.cacheStopic != null && sTopic.cacheStopic.isAnswer == 1) {
        doneNum++;
      }
    }

    return doneNum;
  }
}

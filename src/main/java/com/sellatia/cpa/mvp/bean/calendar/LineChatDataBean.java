/*
 * Holds plan targets for one subject and exam type, plus three series of dated values that all use
 * the nested Data type.
 */
package com.sellatia.cpa.mvp.bean.calendar;

import java.util.List;

public class LineChatDataBean {
    public int planDoneTopicNum;
    public int planStudyMinutes;
    public int planScoringRatePercent;
    public int subjectType;
    public int examType;
    public List<Data> studyTimeInfos;
    public List<Data> doneTopicInfos;
    public List<Data> scoreRateInfos;


    /**
     * Non-static inner class, so each Data needs an enclosing LineChatDataBean; toString lists
     * value before studyDate.
     */
    public class Data{
        public String studyDate;
        public int value;

        @Override
        public String toString() {
            return "Data{" +
                    "value=" + value +
                    ", studyDate='" + studyDate + '\'' +
                    '}';
        }
    }

}

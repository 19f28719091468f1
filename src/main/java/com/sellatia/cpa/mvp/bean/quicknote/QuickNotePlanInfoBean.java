/*
 * Carries a subject type, a remaining count and a list of plan options, each pairing a topic
 * number with a day count and completion date.
 */
package com.sellatia.cpa.mvp.bean.quicknote;

import java.io.Serializable;
import java.util.List;

public class QuickNotePlanInfoBean implements Serializable {

    public int subjectType;
    public int remainNum;

    public List<Data> planNumList;

    /**
     * Non-static inner class, so a new Data needs an enclosing QuickNotePlanInfoBean instance.
     */
    public class Data implements Serializable {

        public int topicNum;
        public int dayNum;
        public long completeDate;
        public boolean recommend;
    }
}

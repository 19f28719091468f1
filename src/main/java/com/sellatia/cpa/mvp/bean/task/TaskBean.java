/*
 * Serializable task card holding a type, an icon, titles, a current and total count, and a list of
 * wrong-topic entries.
 */
package com.sellatia.cpa.mvp.bean.task;

import java.io.Serializable;
import java.util.List;

public class TaskBean implements Serializable {

    public int type;
    public String iconImg;
    public String mainTitle;
    public String subTitle;
    public int total;
    public int current;
    public List<WrongTopicInfo> wrongTopicInfos;

    /**
     * Non-static, so each entry holds a reference to its enclosing TaskBean.
     */
    public class WrongTopicInfo implements Serializable {
        public String recentlyWrongStudyDate;
        public int examType;
        public int num;
        public int subjectType;
        /**
         * The topic ids arrive as one string, not as a list.
         */
        public String topicIds;
    }
}

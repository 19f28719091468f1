/*
 * Holds an energy total, a nested study-progress record and a list of typed energy entries. The
 * only logic is Energy.getTypeStr, which turns an entry's numeric type into a display label.
 */
package com.sellatia.cpa.mvp.bean.task;

import java.util.List;

public class EnergyMainInfoBean {

    /**
     * 总能量数
     */
    public long totalEnergyNum;
    /**
     * 学习进度
     */
    public StudyProgress studyProgress;
    /**
     * 能量增加途径展示集合
     */
    public List<Energy> preChargeEnergies;

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing EnergyMainInfoBean.
     * Done counts are ints, while the plan and today values are kept as strings.
     */
    public class StudyProgress {
        /**
         * 今天已经做的题目数量
         */
        public int doneTopicNum;
        /**
         * 今天已经听课的时长
         */
        public int studyMinutes;
        /**
         * 今日能量数
         */
        public String todayEnergyNum;
        /**
         * 计划做的题目数量
         */
        public String planDoneTopicNum;
        /**
         * 种子图片
         */
        public String seedsImg;
        /**
         * 种子文案
         */
        public String seedsTips;
        /**
         * 计划听课的时长
         */
        public String planStudyMinutes;
    }

    public static class Energy {
        public int type;
        public int num;

        /**
         * Maps type 1, 2 or 3 to its label. Any other value, including the default 0, falls
         * through to an empty string.
         */
        public String getTypeStr(){
            switch (type){
                case 1:
                    return "做题";
                case 2:
                    return "听课";
                case 3:
                    return "速记本";
            }
            return "";
        }

    }

}

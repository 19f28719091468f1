package com.sellatia.cpa.mvp.bean.study;

import java.io.Serializable;
import java.util.List;

/**
 * Data for the home study screen.
 */
public class HomeStudyBean implements Serializable {
    public List<StudyPackageBean> recommendPakcages;
    public List<PlanPackageBean> planPakcages;
    public List<SeniorsBean> seniors;
    public boolean hasPlan;
    public long nowTime;
    public UserLastStudyInfo userLastStudyInfoDTO;
    /**
     * Non-static inner class, so each instance holds a reference to its outer HomeStudyBean.
     */
    public class UserLastStudyInfo implements Serializable {
        public Integer packageId; //学习的课程包Id
        /**
         * A value of -1 for both packageId and planId marks a daily-study entry, where courseId is
         * the daily id.
         */
        public Long courseId; //：课程Id :每日学习跳转:packageId:-1,planId:-1,courseId:每日Id
        public Integer planId;
        public Integer type; // 1：课程 ：2：小考 ：3：公式找题 ：4：考点选择题 : 5：音频课程 ：6：辅导书, 8:题组, 9:备考关卡, 10:考点密押 , 11:案例分析课 , 12:低聊课 , 13:名师直播课 , 14:本原直播课 (注:老版需要兼容)
        public String courseName;
    }
    public int isVip;

}

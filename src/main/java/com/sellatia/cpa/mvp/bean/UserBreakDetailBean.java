/*
 * Serializable breakthrough statistics for the level challenge. It carries the current user's
 * level and avatar, the user's own totals for done objective topics, and one entry per level with
 * pass state, scoring rate and counts for all users. Values are kept exactly as received, with no
 * derived fields or checks.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

public class UserBreakDetailBean implements Serializable {

    /**
     * allUserBreakthroughDataDTOs : [{"level":0,"doneTopicNum":13340,"isPass":2,"scoringRatePercent":37,"userNum":13340},{"level":1,"doneTopicNum":7356,"isPass":1,"scoringRatePercent":77,"userNum":7356},{"level":2,"doneTopicNum":4363,"isPass":2,"scoringRatePercent":58,"userNum":4363},{"level":3,"doneTopicNum":721,"isPass":1,"scoringRatePercent":77,"userNum":721},{"level":4,"doneTopicNum":364,"isPass":2,"scoringRatePercent":58,"userNum":364},{"level":5,"doneTopicNum":170,"isPass":1,"scoringRatePercent":77,"userNum":170},{"level":6,"doneTopicNum":93,"isPass":2,"scoringRatePercent":50,"userNum":93},{"level":7,"doneTopicNum":104,"isPass":1,"scoringRatePercent":80,"userNum":104},{"level":8,"doneTopicNum":346,"isPass":2,"scoringRatePercent":80,"userNum":346},{"level":9,"doneTopicNum":312,"isPass":2,"scoringRatePercent":0,"userNum":312}]
     * currentLevel : 0
     * currentUserDoneOtopicDTO : {"averageScoringRatePercent":85,"totalNum":2328}
     */

    public MyBreakthroughData currentUserDoneOtopicDTO;
    public String avatar;
    public int currentLevel;
    /**
     * Nothing in this class sorts these entries or checks them against currentLevel; callers take
     * them as received.
     */
    public List<AllUserBreakthroughData> allUserBreakthroughDataDTOs;

    /**
     * One level's statistics across all users, with isPass coded as 1, 2 or 3 per the field note.
     */
    public static class AllUserBreakthroughData implements Serializable {
        /**
         * level : 0
         * doneTopicNum : 13340
         * isPass : 2
         * scoringRatePercent : 37
         * userNum : 13340
         */

        public int level;
        public int doneTopicNum;  //玩过的人
        public int isPass;   //1玩过,2玩到过,3未玩到过
        /**
         * A whole-number percent, as in the sample values 37 and 77, rather than a fraction.
         */
        public int scoringRatePercent;   //正确率,没有就0
        public int userNum;  //还有多少人,文案 当前闯到n级的人有栗色
    }

    /**
     * The current user's own totals, read from currentUserDoneOtopicDTO.
     */
    public static class MyBreakthroughData implements Serializable {
        /**
         * averageScoringRatePercent : 85
         * totalNum : 2328
         */

        public int averageScoringRatePercent;
        /**
         * Count of topics the user has done; averageScoringRatePercent is the user's rate over
         * them.
         */
        public int totalNum;
    }
}

/*
 * Holds one subject's study totals and rank percentages, a RankList of three ranked series that
 * share the static RankItem type, and a list of avatar strings.
 */
package com.sellatia.cpa.mvp.bean.calendar;

import java.io.Serializable;
import java.util.List;

public class SubjectStudyDataBean implements Serializable {
    public int examType;
    public int subjectType;
    public int isVipRank;
    public Long userId;
    public int totalNum;
    public int totalStudyMinutes;
    public int averageScoringRatePercent;
    public int totalNumRankPercent; //刷题数排名百分比
    public int studyTimeRankPercent; //学习时间排名百分比
    public int scoringRateRankPercent; //平均得分率排名百分比
    public RankList rankList;
    public List<String> rankAvatars;


    /**
     * Non-static, so a RankList needs an enclosing SubjectStudyDataBean, while RankItem is static
     * and can be built alone.
     */
    public class RankList implements Serializable {
        public List<RankItem> doneTopicInfos;
        public List<RankItem> studyInfos;
        public List<RankItem> scoringRateInfos;
    }

    public static class RankItem implements Serializable {
        public int value;
        public String userName;
        public long userId;
        public int isVip;
        public String avatar;
    }
}

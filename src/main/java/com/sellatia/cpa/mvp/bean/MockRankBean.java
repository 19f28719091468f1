/*
 * Ranking for one mock paper: the user's score, rank and beat rate, score-distribution segments,
 * and results for followed users. Segments counts people per score stage. RankList gives each
 * listed user's score, time taken and prize text.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

public class MockRankBean implements Serializable {

    public String avatar;
    public String userName;
    public float myScore;
    public int myRank; //排名
    public int totalNum; //本市总人数
    public float summaryRate; // 击败率
    public List<Segments> segments; //曲柄
    public long paperId;
    public long deadLineTime; // 截止日期，排名缩小及高分试卷更新时间
    public List<RankList> rankLists; //关注的
    public long mockId;
    public String content; //高分试卷横幅
    public String myPrizeContent;//自己的中奖状态



    public static class Segments implements Serializable {

        public int size;
        public int stageNumber;
    }

    public static class RankList implements Serializable {

        public String avatar;
        public String userName;
        public String prizeContent;
        public float totalScore;
        public int costTime;

        public long userId;
    }
}

/*
 * Home page payload: banner ads, the breakthrough-progress block and the list of mock exams.
 * Banner carries a display window and position, and a forwardType/forwardId pair that tells where
 * a tap leads. Breakthrough nests Today's counts alongside the current level and the countdown.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

public class HomePageBean {

    public List<Banner> advertiseConfigDTOs;
    public Breakthrough breakthrough;
    public List<Mock> mockGameListDTOS;

    public static class Banner {
        public int id;//主键id
        public int type;//类型：0红包，1直播回放，2铜板，3图文文章，4地址跳转
        public String content;//类容：根据类型处理信息，例如：直播回放（0未开始，x待发放x可领取，,id直播间模拟ID1直播回放ID）
        public long startTime;//开始时间
        public long endTime;//结束时间
        public int position;//图片位置：1首页顶部，2移动端弹窗，3移动端常驻图标
        public String url;//图片地址
        public String createTime;
        public String updateTime;
        public String hornText;//跑马灯内容
        public int forwardType;//跳转类型0-图片不跳转，1-mock，2-图文，3-题目收藏，4-消息中心  //5-试运行版本  6-历史章节练习
        public int forwardId;//跳转的id
        public String forwardContent;//跳转的内容
        public int subjectType;//科目类型
    }

    public static class Today {
        /**
         * Two ints on one declaration: questions done today and the average scoring rate as a
         * percent.
         */
        public int totalNum, averageScoringRatePercent;
    }

    public static class Breakthrough {
        public Today currentUserDoneOtopicDTO;
        public int currentLevel;
        public int countdownDay;
    }

    public static class Mock implements Serializable {

        public int mockId;
        public String content;
        public long examBeginDay;
        public long examEndDay;
    }
}

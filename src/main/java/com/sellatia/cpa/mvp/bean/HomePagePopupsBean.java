/*
 * Home page popup data: card state, class-group join info, a mock-analysis popup and a blessing
 * advertisement. AdvertiseConfig uses the same forwardType codes as the home page Banner.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.mvp.bean.vip.VipClassInfoBean;

public class HomePagePopupsBean {

    public long userId;
    public int isCard;
    public JoinChatInfo joinChatInfo;
    public MockAnalysis frontMockAnalysisDTO;
    public int teacherEvaluation;
    public AdvertiseConfig blessingAdvertise;


    /**
     * Non-static inner class, so every instance is tied to an enclosing HomePagePopupsBean.
     * isJoinChat is boxed and may be null when it is unset.
     */
    public class JoinChatInfo {
        public VipClassInfoBean vipClassInfo; //vip 信息
        public Integer isJoinChat;
    }

    /**
     * 祝福弹窗
     */
    public static class AdvertiseConfig {
        public String content;

        public long id;

        public int type; //广告类型 0：未跳转 1：图文 2：文章

        public long startTime;//开始时间

        public long endTime;// 结束时间

        public int position;// 广告位置 2：弹窗广告

        public long createTime;
        public long updateTime;
        public String forwardContent;

        public int forwardType;// 0-图片不跳转，1-mock，2-图文，3-题目收藏，4-消息中心  5-试运行版本  6-历史章节练习

        public int forwardId;// 跳转的id
        public int subjectType;// 科目类型
    }

    /**
     * 前置的模考弹窗 分析课
     */
    public static class MockAnalysis {
        public long id;
        public String mainTitle;
        public String subTitle;
        public String coverUrl;
        public String indexUrl;
        public String analysisUrl;
    }
}

/*
 * Plan detail: senior, description, media, join state and own plan name, with stages that each
 * hold steps; each Step carries price text, a status code, package data and VIP state.
 */
package com.sellatia.cpa.mvp.bean.study;

import java.util.List;

public class StudyPlanDetailBean {

    public int id;
    public String name;
    public String explanation;

    public String descriptionText;
    public String descriptionImg;

    public int seniorId;
    public String seniorName;
    public String avatar;
    public int examType;
    public long nowTime;

    public String videoUrl;
    public String audioUrl;

    public List<Stage> stages;
    public boolean isJoin = false;// true表示我已经选了这个计划，false表示没选
    public String ownPlanName; // 我的计划的名字

    /**
     * Non-static inner class, so a new Stage needs an enclosing StudyPlanDetailBean instance,
     * while Step is static.
     */
    public class Stage {
        public int id;
        public String name;
        public String descriptionText;//  阶段描述（描述比名字长）
        public String descriptionImg;//   阶段图片
        public int duration;// 推荐学习天数
        public int planId;// 计划的id，需要上报给后台，选择那个计划
        public List<Step> steps;
    }

    public static class Step {
        public int id;
        public int stageId;
        public String name;
        public String description;//  阶段描述（描述比名字长）
        public String price; // "0.00/6个月"
        public int status; // 0未开通 ,1开通,2开通时间结束,3去科学听课
        public String packageName; // 每日学习跳转:每日学习名称
        public Integer packageId;// 有packagerId就是普通课程包,没有就是计划的课程包  -> 每日学习是-1
        /**
         * Boxed Long, so it can be null; unboxing it without a check throws a
         * NullPointerException.
         */
        public Long beginTime; //: 开始时间
        public int vipStatus; // :是否已经开通vip 1表示一开通vip 0 未开通
    }

}

package com.sellatia.cpa.mvp.bean.study;

/**
 * Today's study figures for the calendar card.
 */
public class HomeStudyCalendar {
    public int studyMinutes;// 今日学习时长（分钟）
    public String seedsTips;//种子提示(高兴宝宝：已完成今日计划 生气宝宝：今日尚未学习 沮丧宝宝：完成计划不足100%)
    public String seedsImg;//种子图片(高兴、生气、沮丧)
    public int doneTopicNum;//今日完成题目数量（做一道题+1，不区分正确还是错误）
    public int planStudyMinutes;// 今日计划学习时长
    public int planDoneTopicNum;//今日计划做题数量
    public int todayEnergyNum;//今日能量
}

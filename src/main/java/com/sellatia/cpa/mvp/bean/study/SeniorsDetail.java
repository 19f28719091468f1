/*
 * Detail view of a senior: profile and result text and images, tags, grouped plans, members and
 * excellent links. Plans groups PlansItem entries under a type description, and each PlansItem
 * holds a plan name, student avatars, a summary and a completion rate.
 */
package com.sellatia.cpa.mvp.bean.study;

import java.util.List;

public class SeniorsDetail {

    public int id;
    public String name;
    public int studyNumber;
    public int examType;//考试类型 1:法考,2:司法考试卷二,3:综合,4:经济法,5自学考试卷 增2：经济考试
    public String descriptionText;
    public String resultText;//学长备考成果,
    public String avatar;//学长头像
    public String descriptionImg;//:图片url
    /**
     * A single string, unlike avatarImgs, which is a list.
     */
    public String resultImgs;//学长备考成果图片
    public List<Plans> plans;//定义：使用同一计划的人，取最新的成为学员的名字及头像展示部分同学计划一模一样
    public List<Members> members;
    public List<Excellent> excellents;
    public List<String> tags;//备注：1.需要文字多选 2.在前端展示时，第一个标签为真题密押本课程复习难度中等、超长的备考周期等。

    /**
     * Non-static inner class, so a new Excellent needs an enclosing SeniorsDetail instance, unlike
     * the static nested classes below.
     */
    public class Excellent {
        public String title;
        public String url;
    }

    public static class Plans{
        public int type;
        public String typeDescription;//使用了该计划的同学的类型说明
        public List<PlansItem> plans;
    }

    public static class PlansItem{
        public int id;
        public String name;// 计划名称
        public String descriptionText;//  学长为什么使用这种复习方法
        public List<String> avatarImgs;//学生头像
        public String explanation;//计划简介
        public int rate;//完成度 （用于前端展示进度条，和这个自定义样式）
        public String subject;//计划包含哪些课程
    }

    public static class Members{
        public String name;
        public String avatar;
        public String description;
    }
}

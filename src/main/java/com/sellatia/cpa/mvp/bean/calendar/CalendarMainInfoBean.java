/*
 * Groups the calendar home data into user, configuration and study sections, each a nested
 * Serializable class. The configuration section holds two CalendarUserConfig targets and a motto.
 */
package com.sellatia.cpa.mvp.bean.calendar;

import java.io.Serializable;

public class CalendarMainInfoBean implements Serializable {

    public CalendarUserInfo userInfo; // 用户信息
    public CalendarConfigInfo configInfo; // 首页配置
    public CalendarStudyInfo studyInfo; // 学习数据


    /**
     * Non-static, so an instance needs an enclosing CalendarMainInfoBean; CalendarConfigInfo and
     * CalendarStudyInfo are the same, while CalendarUserConfig is static and needs none.
     */
    public class CalendarUserInfo implements Serializable {
        public Long userId;
        public String userName;
        public String avatar;
        public int isVip;
    }

    public class CalendarConfigInfo implements Serializable {
        public CalendarUserConfig userConfig;
        public CalendarUserConfig studyConfig;
        public String motto;
    }

    public static class CalendarUserConfig implements Serializable{
        public int studyMinutes;
        public int doneTopicNum;
    }

    public class CalendarStudyInfo implements Serializable {
        public int totalStudyMinutes;
        public int totalNum;
    }

}

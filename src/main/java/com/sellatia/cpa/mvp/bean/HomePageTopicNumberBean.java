/*
 * Daily task counts for the home page, one Data per practice category. Each Data reports today's
 * target and the total target, progress and rates. getContentStr turns its type code into the
 * category's display label.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

/**
 * 有关每日数量的返回数据
 */
public class HomePageTopicNumberBean implements Serializable {

    public Data realPaper;
    public Data stopic;
    public Data simpleStopic;
    public Data otopic;
    public Data examPoint;
    public Data quickOtopic;
    public Data mockPaper;

    public static class Data implements Serializable {

        public int todayNum; //今日数量
        public int totalNum; //总题量，-1无限制
        public Integer completedNum; //已完成数量，加上没有划过的数量
        public Integer correctNum; //针对有要求预测的
        public Integer scoreRate; //完成率
        public Integer type;//CpaMainTaskDict

        /**
         * Maps type 1 to 7 onto the labels for selected subjective questions, quick-drill
         * questions, chapter practice, quick notes, must-do exam points, past papers and mock
         * papers. For example, type 3 gives the chapter-practice label, and any other code leaves
         * the empty string.
         */
        public String getContentStr() {
            String str="";
            switch (type){
                case 1:
                    str="精选主观题";
                    break;
                case 2:
                    str="速刷题";
                    break;
                case 3:
                    str="章节练习";
                    break;
                case 4:
                    str="速记本";
                    break;
                case 5:
                    str="必做考点";
                    break;
                case 6:
                    str="历年真题";
                    break;
                case 7:
                    str="模拟考卷";
                    break;
                default:
                    break;
            }
            return str;
        }
    }
}

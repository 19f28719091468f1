/*
 * Submission body for a practice session: total time, subject and exam type codes, a title, and
 * one Answer per topic with its cost time, choice, submit flag, sequence number and mark flag.
 */
package com.sellatia.cpa.mvp.bean.request;

import java.util.List;

public class CommitPracticeTopicBean {
    public int totalTime;//做题时间
    public int subjectType;//1:法学类,2:经济类,3:金融类,4:教育类,5:管理类
    public List<Answer> otopicList;//做题列表
    public int examType;// 每日一练:2，顺序练习:5
    public Integer chapterId;
    public String title;

    public static class Answer{
        public long topicId;// 题目id
        public int costTime;// 做题时间
        public String answer;// 选择
        public int isAnswer;// 是否提交(选择后提交:1,自动提交:0)
        public long topicNum;// 序号
        public int isFlag;// 是否标记(标记:1,不标记:0)
    }
}

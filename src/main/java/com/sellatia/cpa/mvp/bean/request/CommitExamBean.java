/*
 * Request body for submitting an exam: paper and mock ids, timing, type codes, and answers split
 * into grouped topics (STopic, each with one Answer per sub-question) and single topics (OTopic).
 * The nested classes are static, so each can be built and serialized without an outer
 * CommitExamBean.
 */
package com.sellatia.cpa.mvp.bean.request;

import java.io.Serializable;
import java.util.List;

public class CommitExamBean implements Serializable {

    public Long paperId;//试卷Id


    public Long mockId;
    public List<STopic> stopicList;
    public List<OTopic> otopicList;
    public int isSingle;//    0代表多题模式 1代表单题模式
    public int totalTime;



    public Integer type;//专项1（不填为0）/每日一练2（不填为0）/模考3/答题卡记录4/押题宝典5/备考联考6/机考7/套卷库8/魔术卷9/自定义10
    public Long examId;//模考id/练习id （和最初返回）
    public Integer examType;//专项1/每日一练2/模考大赛3/答题卡记录4/押题宝典5/备考联考6/机考7/套卷库8/魔术卷9/自定义10

    public Integer subjectType;// 1:法学类,2:经济类,3:金融类,4:教育类,5:管理类
    /**
     * chapterId is an Integer here, while examId and mockId are Long, so callers must convert ids
     * to match.
     */
    public Integer chapterId;

    public static class STopic implements Serializable {

        public long stopicId;
        public int isAnswer;//1为显示答案，0为不显示答案
        public int isFlag;
        public int topicNum;
        public int totalTime;
        /**
         * One Answer per sub-question of the group, matched by squestionId, each with its own
         * answer text and cost time.
         */
        public List<Answer> answers;
    }

    public static class Answer implements Serializable {

        public int squestionId;
        public String answer;
        public int costTime;
    }


    public static class OTopic implements Serializable {

        public long topicId;
        public int isAnswer;//1为显示答案，0为不显示答案
        public int isFlag;
        public long topicNum;
        public int costTime;
        public String answer;
    }
}

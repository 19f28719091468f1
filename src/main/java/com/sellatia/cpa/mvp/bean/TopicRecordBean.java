/*
 * Answer-record row for display in a list, with done and total counts, time, scores, a title and
 * an optional single-record detail. getType turns the record's type code into the view type the
 * list uses.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.base.Type;

//这个是答题记录为了在列表中显示的数据
public class TopicRecordBean implements Type{
    public int doneTopic;
    public int totalTopic;

    public int totalTime;
    public int type;  //0 历年真题 1考前预测 2模拟考试  3专业练习,3次卷子todo
    public long submitTime; //提交时间
    public long examId;
    public float     scoreRate;
    public float     totalScore;
    public float     testScore;

    public int isSingle;//0 主客  1是非主观
    public String              title;
    public SingleTRecord frontExamRecordSingleDTO;

    public TopicRecordBean() {
    }

    public TopicRecordBean(int type) {
        this.type = type;
    }


    @Override
    public int getType() {
        switch (type) {
            case 1:
                return 1;
            case 2:
            case 5:
            case 8:
                return 3;
            case 3:
            case 4:
                if (isSingle == 1) {
                    return 5;
                } else {
                    return 3;
                }
            case 6:
                return 6;
            case 7:
                return 7;
            default:
                return 3;
        }
    }

    public static class SingleTRecord {
        public long examId;
        public String topicTitle;
        public String typeContent;

    }
}

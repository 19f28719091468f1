/*
 * Abstract base for exam and practice topics. It holds identity, flag and collection markers,
 * timing counters and the list of answers the user commits. Subclasses supply their own answer
 * kind by extending the nested Answer, which compares equal by getID and, for objective answers,
 * sorts by first letter. The commit list is created lazily, deduplicated and re-sorted on each
 * single add. The four methods that change it are synchronized on the topic, and getCommitAnswers
 * returns the list object itself, so a caller's edits change the topic.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.topic.TopicStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Topic implements Serializable, TopicStorable {

    private int             count;
    private int             index;
    private int             costTime; //获得该题答案时所用的时间，单位暂定为秒
    /**
     * Starts null; every method that touches it creates an empty list first, so getCommitAnswers
     * never returns null.
     */
    private List<Answer>    commitAnswers  = null;
    private int optionType;
    private int isFlag;
    private int isCollection;
    private String typeContent;
    private long   topicId;   //这个是数据库存在 客观题库的实例号
    public int paperType;//这个是试卷类型 类型(1试卷 2作业 3联系题 4历年真题)
    public int subjectType;//科目试卷作业判别类型：0科2通过历年真题 1科目1-历年真题 2科目2-历年真题
    public int readTime;       //看解题的时间 秒

    /**
     * getStoreTopicID returns this text, so it is the storage key that sub-question keys are built
     * from.
     */
    private String topicIdStr;
    public int answerTime;      //当前题目的答题时间
    public long   topicNumber;  //题目编号 试卷里面的第几道题 从0或者1开始
    public String year;   //题目年份




    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTopicIdStr() {
        return topicIdStr;
    }

    public void setTopicIdStr(String topicIdStr) {
        this.topicIdStr = topicIdStr;
    }

    public int getIsFlag() {
        return isFlag;
    }

    @Override
    public String getStoreTopicID() {
        return topicIdStr;
    }

    @Override
    public int getStoreIsFlag() {
        return isFlag;
    }

    public void setIsFlag(int isFlag) {
        this.isFlag = isFlag;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public String getTypeContent() {
        return typeContent;
    }

    public void setTypeContent(String typeContent) {
        this.typeContent = typeContent;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    /**
     * Adds one per call; the unit depends on how often the caller ticks.
     */
    public void addCostTime() {
        this.costTime++;
    }

    @Override
    public int getStoreCostTime() {
        return costTime;
    }

    /**
     * contains uses Answer.equals, so a second answer with an ID already present is ignored.
     * Sorting then applies compareTo, so objective answers C and A end up in the order A, C.
     */
    public synchronized void addAnswer(Answer answer) {
        if (commitAnswers == null)
            commitAnswers = new ArrayList<>();
        if (!commitAnswers.contains(answer))
            commitAnswers.add(answer);
        Collections.sort(commitAnswers);
    }

    public synchronized void removeAnswer(Answer answer) {
        if (commitAnswers == null)
            commitAnswers = new ArrayList<>();
        // Removes the first entry whose ID equals the argument's; if none matches, the list is
        // unchanged.
        commitAnswers.remove(answer);
    }

    /**
     * Replaces the whole list with the given answers, without deduplicating or sorting them as
     * addAnswer does.
     */
    public synchronized void addAnswers(List<Answer> answers) {
        if (commitAnswers == null)
            commitAnswers = new ArrayList<>();
        commitAnswers.clear();
        commitAnswers.addAll(answers);
    }

    /**
     * Afterwards the given answer is the only committed one.
     */
    public synchronized void setCommitAnswer(Answer answer) {
        if (commitAnswers == null)
            commitAnswers = new ArrayList<>();
        commitAnswers.clear();
        commitAnswers.add(answer);
    }

    public List<Answer> getCommitAnswers() {
        if (commitAnswers == null)
            commitAnswers = new ArrayList<>();
        return commitAnswers;
    }
    //-----------------------------------------------------------------------------------
    public abstract static class Answer implements Serializable, Comparable<Answer> {
        public int costTime; //获得该答案所用的时间，单位暂定为秒

        public abstract String getID();

        public abstract Topic getParent();

        public abstract String getCommitContent();

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Answer) {
                return ((Answer) obj).getID().equals(getID());
            } else {
                return false;
            }
        }

        @Override
        public int compareTo(Answer answer) {
            if (answer instanceof ObjectiveTopic.Answer) {
                char c = ((ObjectiveTopic.Answer) answer).getLetter().charAt(0);
                return ((ObjectiveTopic.Answer) this).getLetter().charAt(0) - c;
            } else {
                return 0;
            }
        }

    }

}

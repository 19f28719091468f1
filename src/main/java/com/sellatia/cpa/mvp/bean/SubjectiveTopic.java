/*
 * Subjective topic model: a titled, scored question that owns a list of Squestions sub-questions,
 * each an Answer holding the user's typed input. Each sub-question links back to its parent topic,
 * and that link forms its storage key, so setParent must run before getStoreQuestionID. Time spent
 * is tracked per sub-question through addQuestionsTime, which finds the target by Answer equality,
 * that is by ID.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.topic.QuestionStorable;
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis;
import com.sellatia.cpa.mvp.bean.request.CommitExamBean;
import com.sellatia.cpa.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class SubjectiveTopic extends Topic {

    public CommitExamBean.STopic cacheStopic;   //当新增的时候 这个为空  否则不为空
    public List<STopicAnalysis.StopicMaterials> stopicMaterials;
    private String          title;
    private float           score;
    private int             number;
    private List<Squestions> squestions;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }


    /**
     * Adds one to costTime on every stored sub-question equal to the argument. Answer.equals
     * compares getID strings, so passing any Squestions with id 7 bumps the stored one with id 7.
     * setSquestions must run first because the list is iterated directly.
     */
    public void addQuestionsTime(Squestions squestions) {
        for (Squestions question : this.squestions) {
            if (question.equals(squestions)) {
                question.costTime++;
            }
        }
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setSquestions(List<Squestions> squestions) {
        this.squestions = squestions;
    }

    public List<Squestions> getSquestions() {
        return squestions;
    }


    //下面是存储需要的方法
    @Override
    public String getStoreAnswerStr() {
        return null;
    }

    @Override
    public String getStoreJsonStr() {
        return null;
    }

    //----------------------------------------------------
    public static class Squestions extends Answer implements Serializable, QuestionStorable {
        /**
         * getID turns this number into text, and answer equality depends on that text.
         */
        private int    id;
        private int    stopicId;
        private int    sequenceNum;
        private String questionTitle;
        private float  questionScore;
        private String answerContent;
        private String answerInput;    //用户写入的答案
        /**
         * Set through setParent; getParent returns it and getStoreQuestionID reads its store ID,
         * so it must be set before a key is built.
         */
        private SubjectiveTopic parent;

        public String answerTableTempUrl;   //数字表是否有,

        /**
         * True only when StringUtils.isEmpty reports the table template URL as non-empty.
         */
        public boolean isTableTopic() {
            return !StringUtils.isEmpty(answerTableTempUrl);
        }

        public String getAnswerInput() {
            return answerInput;
        }

        public void setAnswerInput(String answerInput) {
            this.answerInput = answerInput;
        }

        public void setParent(SubjectiveTopic parent) {
            this.parent = parent;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setStopicId(int stopicId) {
            this.stopicId = stopicId;
        }

        public int getStopicId() {
            return stopicId;
        }

        public void setSequenceNum(int sequenceNum) {
            this.sequenceNum = sequenceNum;
        }

        public int getSequenceNum() {
            return sequenceNum;
        }

        public void setQuestionTitle(String questionTitle) {
            this.questionTitle = questionTitle;
        }

        public String getQuestionTitle() {
            return questionTitle;
        }

        public void setQuestionScore(float questionScore) {
            this.questionScore = questionScore;
        }

        public float getQuestionScore() {
            return questionScore;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        @Override
        public String getID() {
            // Concatenating with an empty string turns the int into text, so id 12 becomes "12".
            return id + "";
        }

        @Override
        public Topic getParent() {
            return parent;
        }

        @Override
        public String getCommitContent() {
            // What gets committed is the user's raw input exactly as entered.
            return answerInput;
        }

        //----------------------------------------------下面是存储要实现的方法
        @Override
        public String getStoreQuestionID() {
            // The key joins the parent's store topic ID, "_question_" and this ID, so parent key T
            // with id 12 gives T_question_12.
            return getParent().getStoreTopicID() + "_question_" + getID();
        }

        @Override
        public int getStoreCostTime() {
            // Returns the costTime inherited from Answer, the counter that addQuestionsTime
            // raises.
            return costTime;
        }

        @Override
        public String getStoreAnswerStr() {
            return answerInput;
        }

        @Override
        public String getStoreJsonStr() {
            return null;
        }
    }
}

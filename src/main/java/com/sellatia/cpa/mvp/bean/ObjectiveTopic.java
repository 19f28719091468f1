/*
 * Objective (choice) question: stem, score, raw option text, correct answer and explanation.
 * getAnswers parses the raw option text once into Answer objects, and each Answer knows its
 * letter, index and parent question. getCommitString joins the letters returned by the inherited
 * getCommitAnswers into a comma list, which is also what gets stored as this question's answer.
 */
package com.sellatia.cpa.mvp.bean;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.mvp.bean.request.CommitExamBean;
import com.sellatia.cpa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveTopic extends Topic {

    private String title;//题干
    private float score;// 题目分数
    private String answerOptions;// 答案选项
    private String answer;//正确答案
    private String resolve; //解析
    private long number;
    private List<Answer> answers;

    //非数据库数据，答题时对象初始化时赋值
    public CommitExamBean.OTopic cacheOtopic;

    /**
     * 获取提交json数据时，只留下commitID
     *
     * @return string
     */
    public synchronized String getCommitString() {
        // For answers A and C this builds ",A,C", then drops the leading comma to give "A,C". With
        // no answers the result stays empty.
        String commitStr = "";
        for (Topic.Answer answer : getCommitAnswers()) {
            commitStr += "," + answer.getCommitContent();
            LogUtils.vTag("luo", "getCommitString res = " + commitStr);
        }
        if (commitStr.length() > 0) {
            commitStr = commitStr.substring(1);
        }
        LogUtils.vTag("luo", "getCommitString res = " + commitStr);

        return commitStr;
    }


    /**
     * The stored answer equals the commit string, so saving and submitting use the same letter
     * list.
     */
    @Override
    public String getStoreAnswerStr() {
        return getCommitString();
    }

    /**
     * Returns null, so no JSON text is stored for objective questions.
     */
    @Override
    public String getStoreJsonStr() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }


    public String getAnswerOptions() {
        return answerOptions;
    }

    public void setAnswerOptions(String answerOptions) {
        this.answerOptions = answerOptions;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getResolve() {
        return resolve;
    }

    public void setResolve(String resolve) {
        this.resolve = resolve;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }


    public List<Answer> getAnswers(){
        // Parses only on the first call; later calls return the same list even if answerOptions
        // changes.
        if (answers == null) {
            answers = new ArrayList<>();
            LogUtils.vTag("ObjectiveTopic", "Answer = " + answerOptions);
            // Rewrites answerOptions in place: each newline before B to E becomes the <s%s>
            // marker, so getAnswerOptions afterwards returns the marked text. Option A is the
            // first piece, and options after E are not split off.
            answerOptions = answerOptions.replace("\nB","<s%s>B")
                    .replace("\nC","<s%s>C")
                    .replace("\nD","<s%s>D")
                    .replace("\nE","<s%s>E");

            // For example, "A.x\nB.y" becomes "A.x<s%s>B.y" and splits into "A.x" and "B.y".
            String[] strings = answerOptions.split("<s%s>");
            for (int i = 0; i < strings.length; i++) {
                LogUtils.vTag("ObjectiveTopic","Content = " + strings[i]);

                Answer answer = new Answer();
                try {

                    // Drops the letter and the character after it, so "A.x" gives "x". A piece
                    // shorter than two characters throws here, and its content falls back to
                    // empty.
                    answer.content = strings[i].substring(2);
                } catch (Exception e) {
                    answer.content = "";
                }
                //防止空指针
                if (!StringUtils.isEmpty(strings[i])) {
                    // letter stays empty when the piece is empty.
                    answer.letter = strings[i].substring(0,1);
                }
                // Index in split order; getID returns it as text.
                answer.number = i;
                answer.parent = this;
                LogUtils.vTag("ObjectiveTopic","answer.content  = "+answer.content);
                answers.add(answer);

            }
        }
        return answers;

    }


    /**
     * One option of an objective question. Its ID is its index and its commit content is its
     * letter.
     */
    public static class Answer extends Topic.Answer {

        private String content = "", letter = ""; // 选项具体内容
        private int number; // 按照字母顺序的编号 0 1 2 ...
        private ObjectiveTopic parent;// 选项所属的选择题

        public boolean isExcluded = false;//排除选项

        public String getContent() {
            LogUtils.vTag("okh", "getContent  content=\n"  + content.replace(" ","1"));
            // Turns a newline followed by three whitespace characters into a newline and one
            // space, e.g. "a\n   b" becomes "a\n b". The log line above only shows spaces as 1.
            return content.replaceAll("\n\\s\\s\\s", "\n ");
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        @Override
        public String getID() {
            return number + "";
        }

        @Override
        public ObjectiveTopic getParent() {
            return parent;
        }

        @Override
        public String getCommitContent() {
            return letter;
        }

        public void setParent(ObjectiveTopic parent) {
            this.parent = parent;
        }
    }
}

/*
 * Holds one objective question's analysis data and turns its raw options text into a list of
 * answer objects when first asked. getAnswers splits answerOptions at the line breaks before the
 * letters B to E. It takes each piece's first character as the letter and the text from the third
 * character on as the content, then caches the list in answers. The nested ExaminationSite hands
 * its content to the ExamPoint base type through getExamPointContent.
 */
package com.sellatia.cpa.mvp.bean.analysis;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.mvp.bean.ObjectiveTopic;
import com.sellatia.cpa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OTopicAnalysis extends TopicAnalysis {

    private long topicId;
    private int optionType;
    private String title;
    private String answerOptions;
    private String answer;
    private float score;
    private List<ObjectiveTopic.Answer> answers;
    public String myAnswer;
    private int correctTimes;
    private int wrongTimes;
    private float avgCorrectRate;
    private List<ExaminationSite> otopicExamPointDTOs;
    public String typeContent;

    /**
     * Builds the list on the first call and returns the same list on every later call, so a later
     * setAnswerOptions does not rebuild it. answerOptions must be non-null before the first call,
     * because replace is called on it.
     */
    public List<ObjectiveTopic.Answer> getAnswers() {
        if (answers == null) {
            answers = new ArrayList<>();
            LogUtils.vTag("ObjectiveTopic", "Answer = " + answerOptions);
            // Swaps the newline before B, C, D or E for the marker and writes the result back into
            // answerOptions, so getAnswerOptions afterwards returns the marked text. A newline
            // before any other letter stays inside the previous option. With options A.x and B.y
            // on two lines, the text becomes A.x<s%s>B.y.
            answerOptions = answerOptions.replace("\nB", "<s%s>B").replace("\nC", "<s%s>C")
                    .replace("\nD", "<s%s>D").replace("\nE", "<s%s>E");
            // The marker holds no regex metacharacters, so split matches it literally; the example
            // gives the pieces A.x and B.y.
            String[] strings = answerOptions.split("<s%s>");
            for (int i = 0; i < strings.length; i++) {
                LogUtils.vTag("ObjectiveTopic", "Content = " + strings[i]);
                ObjectiveTopic.Answer answer = new ObjectiveTopic.Answer();
                try {
                    // Skips the letter and the one character after it, so A.x gives content x. A
                    // piece shorter than two characters makes substring throw, and the content
                    // becomes empty instead.
                    answer.setContent(strings[i].substring(2));
                } catch (Exception e) {
                    answer.setContent("");
                }
                // Empty options text splits into one empty piece, which gets empty content, no
                // letter and number 0.
                if (!StringUtils.isEmpty(strings[i]))
                    answer.setLetter(strings[i].substring(0, 1));
                // Position in split order, counted from zero, so A.x is 0 and B.y is 1.
                answer.setNumber(i);
                answers.add(answer);
            }
        }
        return answers;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResolve() {
        return resolve;
    }

    public void setResolve(String resolve) {
        this.resolve = resolve;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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

    /**
     * Boxes the primitive field on the way out; setScore unboxes, so it must not be given null.
     */
    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public int getCorrectTimes() {
        return correctTimes;
    }

    public void setCorrectTimes(int correctTimes) {
        this.correctTimes = correctTimes;
    }

    public int getWrongTimes() {
        return wrongTimes;
    }

    public void setWrongTimes(int wrongTimes) {
        this.wrongTimes = wrongTimes;
    }

    public float getAvgCorrectRate() {
        return avgCorrectRate;
    }

    public void setAvgCorrectRate(float avgCorrectRate) {
        this.avgCorrectRate = avgCorrectRate;
    }

    public List<ExaminationSite> getOtopicExamPointDTOs() {
        return otopicExamPointDTOs;
    }

    public void setOtopicExamPointDTOs(List<ExaminationSite> otopicExamPointDTOs) {
        this.otopicExamPointDTOs = otopicExamPointDTOs;
    }

    @Override
    public long getID() {
        return topicId;
    }

    /**
     * Exam point attached to an objective question; its content field is what getExamPointContent
     * returns.
     */
    public static class ExaminationSite extends ExamPoint {
        private long id;
        private long otopicId;
        private long examPointId;

        private String content;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getOtopicId() {
            return otopicId;
        }

        public void setOtopicId(long otopicId) {
            this.otopicId = otopicId;
        }

        public long getExamPointId() {
            return examPointId;
        }

        public void setExamPointId(long examPointId) {
            this.examPointId = examPointId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


        @Override
        public String getExamPointContent() {
            return this.content;
        }
    }
}

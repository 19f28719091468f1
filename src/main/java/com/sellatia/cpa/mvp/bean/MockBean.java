/*
 * Server bean for one mock paper: its ids, int-coded flags, duration, availability window and the
 * user's earlier attempts. As an ExamStorable it provides the key under which the local answer
 * record for this paper is kept, and that key is derived from the paper's own fields.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamStorable;

import java.io.Serializable;
import java.util.List;

/**
 * One paper of the mock / past-paper list (frontListMock). The list screen copies its ids, flags and
 * exam days onto the fetched MockDetailBean; its answer record is stored under getStoreExamID().
 */
public class MockBean extends ExamStorable implements Serializable {

    /**
     * mockId and paperId, together with type, feed getStoreExamID, so changing any of them after
     * answers are saved points to a different stored record.
     */
    private long mockId;
    private long paperId;
    private long examId; // 考试记录id, set from saveExam's answer
    private int type;
    private int typeType;
    private int isNormalMock; // 0 线上（服务器计时） 1 本地保存进度
    private int isContinue; // 1 继续上次
    private int isFree; // 0 VIP
    private String content; // 试卷名称
    /**
     * In seconds, so a 150-minute paper arrives as 9000; convert before handing it to millisecond
     * timers.
     */
    private int time; // 考试时长（秒）
    /**
     * examBeginDay and examEndDay are millisecond values, so compare them with
     * System.currentTimeMillis() and not with a count of seconds.
     */
    private long examBeginDay; // 毫秒
    private long examEndDay; // 毫秒
    private long totalDoneNum; // 已做人数
    /**
     * Null when the JSON holds no records; check for null and an empty list before reading the
     * first, newest entry.
     */
    private List<Record> records; // 本人的考试记录，最新在前

    public long getMockId() {
        return mockId;
    }

    public void setMockId(long mockId) {
        this.mockId = mockId;
    }

    public long getPaperId() {
        return paperId;
    }

    public void setPaperId(long paperId) {
        this.paperId = paperId;
    }

    public long getExamId() {
        return examId;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeType() {
        return typeType;
    }

    public void setTypeType(int typeType) {
        this.typeType = typeType;
    }

    public int getIsNormalMock() {
        return isNormalMock;
    }

    public void setIsNormalMock(int isNormalMock) {
        this.isNormalMock = isNormalMock;
    }

    public int getIsContinue() {
        return isContinue;
    }

    public void setIsContinue(int isContinue) {
        this.isContinue = isContinue;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getExamBeginDay() {
        return examBeginDay;
    }

    public void setExamBeginDay(long examBeginDay) {
        this.examBeginDay = examBeginDay;
    }

    public long getExamEndDay() {
        return examEndDay;
    }

    public void setExamEndDay(long examEndDay) {
        this.examEndDay = examEndDay;
    }

    public long getTotalDoneNum() {
        return totalDoneNum;
    }

    public void setTotalDoneNum(long totalDoneNum) {
        this.totalDoneNum = totalDoneNum;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * Storage key computed by IDUtil from the mock type, mock id and paper id.
     */
    @Override
    public String getStoreExamID() {
        // Computed anew on each call rather than cached, so the key always follows the current
        // type, mockId and paperId.
        return IDUtil.getStoreExamID(this);
    }

    /**
     * One finished attempt at this paper.
     */
    public static class Record implements Serializable {
        /**
         * The id of one finished attempt; it is separate from the outer examId, which holds the
         * record from saveExam's answer.
         */
        private long examId;
        /**
         * A float, so fractional marks such as 87.5 are kept as they are.
         */
        private float score;

        public long getExamId() {
            return examId;
        }

        public void setExamId(long examId) {
            this.examId = examId;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }
    }
}

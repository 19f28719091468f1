/*
 * Room entity for one row of the ExamDB table, keyed by examId; Room reads and writes the private
 * fields through the public getters and setters, so each field needs both to stay mapped to a
 * column.
 */
package com.sellatia.cpa.db.exam;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(primaryKeys = "examId")
public class ExamDB {
    /**
     * Maps to a NOT NULL primary-key column, so inserting an entity with a null id fails.
     */
    @NonNull
    private String examId;
    private int costTime;
    private String jsonStr;
    private long lastUpDateTime;
    private int status;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public long getLastUpDateTime() {
        return lastUpDateTime;
    }

    public void setLastUpDateTime(long lastUpDateTime) {
        this.lastUpDateTime = lastUpDateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

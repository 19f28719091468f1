package com.sellatia.cpa.db.download;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * <pre>
 *     @desc : 每一个课程的mp4文件
 * </pre>
 */

@Entity(tableName = "CourseDB")
public class CourseDB implements Serializable {
    /**
     * A value of 0 means the row has not been stored yet: insert binds it through nullif(?, 0), so
     * SQLite assigns the key. Delete and update match rows by this value.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private long courseId;

    private int examType;

    private int subjectType;

    private String courseName;

    /**
     * 更新 时间
     */
    private long lastUpDateTime;

    /**
     * 创建 时间
     */
    private long createTime;

    /**
     * 当前课程是否被选择了
     */
    public boolean isSelect;

    /**
     * CourseDao_Impl creates each row object with this constructor, then calls every setter.
     */
    public CourseDB() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public long getLastUpDateTime() {
        return lastUpDateTime;
    }

    public void setLastUpDateTime(long lastUpDateTime) {
        this.lastUpDateTime = lastUpDateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

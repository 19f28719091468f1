/*
 * Each row records where one file is downloaded from (url) and where it is saved (path, fileName,
 * fileSize), with the course, chapter and section it belongs to and their positions. Chapter
 * fields are repeated on every row, so one chapter's sections can be grouped again by chapterId.
 */
package com.sellatia.cpa.db.download;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One downloaded section file (audio, video or course data) of a CourseDB row (table SectionDB).
 * Sorted by its position in the chapter.
 */
@Entity(tableName = "SectionDB")
public class SectionDB implements Serializable, Comparable<SectionDB> {
    /**
     * With autoGenerate, Room treats an id of 0 as unset on insert and assigns the next id, so 0
     * marks a row that has not been stored yet.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private long sectionPosition;

    private long sectionId;

    private long createTime;

    /**
     * chapterPosition, chapterId and chapterName are copied onto every section of the chapter, so
     * changing a chapter means updating all of its rows.
     */
    private long chapterPosition;

    private long chapterId;

    private String chapterName;

    /**
     * id of the CourseDB row this section belongs to
     */
    private long courseDBId;

    private String sectionName;

    /**
     * 1 audio, 2 video, 3 course data
     */
    private int type;

    private String url;

    private String path;

    private String fileName;

    /**
     * Boxed Long, so the column can hold null; unboxing a null value into a long throws
     * NullPointerException.
     */
    private Long fileSize;

    /**
     * Room also maps public fields, so studyDuration and isSelect are columns and isSelect is
     * stored along with the rest of the row.
     */
    public long studyDuration;

    public boolean isSelect;

    /**
     * Room builds the rows it reads back through this no-argument constructor and then calls the
     * setters.
     */
    public SectionDB() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(long sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getChapterPosition() {
        return chapterPosition;
    }

    public void setChapterPosition(long chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getCourseDBId() {
        return courseDBId;
    }

    public void setCourseDBId(long courseDBId) {
        this.courseDBId = courseDBId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int compareTo(SectionDB o) {
        // Only sectionPosition is compared, so sections of different chapters with the same
        // position count as equal; sort one chapter's children at a time.
        return Long.compare(sectionPosition, o.sectionPosition);
    }
}

/*
 * Groups SectionDB items under one chapter, identified by chapterId and the owning courseDBId, and
 * keeps the list's expand and isSelect screen state beside the data; compareTo puts chapters in
 * ascending position order.
 */
package com.sellatia.cpa.db.download;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter of downloaded sections, built in memory from SectionDB rows for the download manager
 * (not a table). Sorted by its position in the course.
 */
public class ChapterDB implements Serializable, Comparable<ChapterDB> {
    private long chapterId;

    private String chapterName;

    private long courseDBId;

    private long position;

    /**
     * Null until setChildren is called; the sections keep whatever order the caller gives them,
     * and SectionDB.compareTo sorts them by sectionPosition.
     */
    private List<SectionDB> children;

    public boolean expand;

    public boolean isSelect;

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

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public List<SectionDB> getChildren() {
        return children;
    }

    public void setChildren(List<SectionDB> children) {
        this.children = children;
    }

    @Override
    public int compareTo(ChapterDB o) {
        // Long.compare cannot overflow, unlike subtracting the positions and casting to int, which
        // breaks for 0 and 3000000000.
        return Long.compare(position, o.position);
    }
}

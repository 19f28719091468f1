/*
 * Serializable course detail with id, type, name, description, exam and subject codes, lecturers,
 * tags, cover images, detail text and a bought flag. Most fields are private behind plain getters
 * and setters. packageId and planId are public with no accessors.
 */
package com.sellatia.cpa.mvp.bean.course;

import java.io.Serializable;
import java.util.List;

public class CourseDetailBean implements Serializable {

    /**
     * Boxed, so getId returns null until setId is called, while the int fields read 0.
     */
    private Long id;
    private int type;
    private String name;
    private String description;
    private int examType;
    private int subjectType;
    private List<Lecturers> lecturers;
    private List<CourseTags> courseTags;
    private String shareCoverImg;
    private String courseCoverImgs;
    private String detail;

    private int isBought;
    /**
     * Public and boxed with no accessors, so callers read and write it directly, and it stays null
     * when unset.
     */
    public Integer packageId;
    public Integer planId;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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

    public void setLecturers(List<Lecturers> lecturers) {
        // Stores the reference it is given without copying it, so later changes made through the
        // caller's list show here.
        this.lecturers = lecturers;
    }

    public List<Lecturers> getLecturers() {
        // Returns the stored list itself, which is null if never set.
        return lecturers;
    }

    public void setCourseTags(List<CourseTags> courseTags) {
        this.courseTags = courseTags;
    }

    public List<CourseTags> getCourseTags() {
        return courseTags;
    }

    public void setShareCoverImg(String shareCoverImg) {
        this.shareCoverImg = shareCoverImg;
    }

    public String getShareCoverImg() {
        return shareCoverImg;
    }

    public void setCourseCoverImgs(String courseCoverImgs) {
        this.courseCoverImgs = courseCoverImgs;
    }

    public String getCourseCoverImgs() {
        return courseCoverImgs;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setIsBought(int isBought) {
        this.isBought = isBought;
    }

    public int getIsBought() {
        return isBought;
    }

}

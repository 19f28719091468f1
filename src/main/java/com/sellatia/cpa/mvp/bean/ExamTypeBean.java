/*
 * Exam type record with a dictionary code, a dictionary type and their descriptions; its children
 * list holds the subjects under it as Subject objects. Subject repeats the same dictionary fields
 * and adds an isSelect flag. Its copy constructor lets callers duplicate a subject and then change
 * the copy's selection. Both classes are plain get/set holders.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 考试类型
 */
public class ExamTypeBean implements Serializable {

    private int id;
    private int parentId;
    private List<Subject> children;
    private String dictType;
    private String dictTypeDescription;
    private int dictCode;
    private String dictCodeDescription;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setChildren(List<Subject> children) {
        this.children = children;
    }

    public List<Subject> getChildren() {
        return children;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDictType() {
        return dictType;
    }

    public void setDictTypeDescription(String dictTypeDescription) {
        this.dictTypeDescription = dictTypeDescription;
    }

    public String getDictTypeDescription() {
        return dictTypeDescription;
    }

    public void setDictCode(int dictCode) {
        this.dictCode = dictCode;
    }

    public int getDictCode() {
        return dictCode;
    }

    public void setDictCodeDescription(String dictCodeDescription) {
        this.dictCodeDescription = dictCodeDescription;
    }

    public String getDictCodeDescription() {
        return dictCodeDescription;
    }

    /**
     * One subject under an exam type. equals is not overridden, so two copies made with the copy
     * constructor are distinct objects for equals and for list lookups such as contains or
     * indexOf.
     */
    public static class Subject implements Serializable {

        private int dictCode;
        private String dictCodeDescription;
        private String dictType;
        private String dictTypeDescription;
        /**
         * Starts true, so a subject built by the no-argument constructor counts as selected until
         * something clears it.
         */
        public boolean isSelect = true;
        private int id;
        private int parentId;

        /**
         * Leaves every field at its default except isSelect, which the field initializer sets to
         * true.
         */
        public Subject() {

        }

        /**
         * Copies every field of another subject, including isSelect. All fields are primitives or
         * strings, so later setter calls on the copy never touch the source. A null argument
         * throws NullPointerException.
         */
        public Subject(Subject bean) {
            this.dictCode = bean.dictCode;
            this.dictCodeDescription = bean.dictCodeDescription;
            this.dictType = bean.dictType;
            this.dictTypeDescription = bean.dictTypeDescription;
            this.isSelect = bean.isSelect;
            this.id = bean.id;
            this.parentId = bean.parentId;
        }


        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public int getParentId() {
            return parentId;
        }


        public void setDictType(String dictType) {
            this.dictType = dictType;
        }

        public String getDictType() {
            return dictType;
        }

        public void setDictTypeDescription(String dictTypeDescription) {
            this.dictTypeDescription = dictTypeDescription;
        }

        public String getDictTypeDescription() {
            return dictTypeDescription;
        }

        public void setDictCode(int dictCode) {
            this.dictCode = dictCode;
        }

        public int getDictCode() {
            return dictCode;
        }

        public void setDictCodeDescription(String dictCodeDescription) {
            this.dictCodeDescription = dictCodeDescription;
        }

        public String getDictCodeDescription() {
            return dictCodeDescription;
        }
    }
}

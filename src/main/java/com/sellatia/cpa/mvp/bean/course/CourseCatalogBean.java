/*
 * Course catalog response with the last studied section, a bought flag and a tree of catalog
 * nodes. Each node nests children of its own type and extends ExamStorable. Each node gets its
 * store id from IDUtil.
 */
package com.sellatia.cpa.mvp.bean.course;

import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamStorable;

import java.io.Serializable;
import java.util.List;

public class CourseCatalogBean {

    public LastStudySection lastStudySection;
    public int isBought;
    public List<Data> chapterTree;

    public static class LastStudySection {

        public int mediaType;
        public long sectionId;
    }

    public static class Data extends ExamStorable implements Serializable {

        public long id;
        public int type;
        public String content;
        public int depth;
        public int topicNum;
        public long parentId;
        public int isFinished;
        public int studyPercent;
        public int mastery;
        public List<Data> children;
        public boolean expand;
        /**
         * Boxed but starts at 0L, so it is only null if something sets it to null.
         */
        public Long studyDuration = 0L;
        public int isClocked;
        public int isConfigExplanation;
        public Long examId;
        public Long paperId;
        public boolean select;
        public int isCanLearn;

        @Override
        public boolean equals(Object o) {
            // Equality needs the exact same class and the same id alone, so two nodes with equal
            // ids but different progress or children compare equal.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Data data = (Data) o;
            return id == data.id;
        }

        @Override
        public String getStoreExamID() {
            // The store id is built by IDUtil from this node.
            return IDUtil.getStoreExamID(this);
        }
    }
}

/*
 * Builds the string keys that DBHelper stores exam and topic rows under. Each key concatenates the
 * current user id, the selected exam type and subject codes, and source-specific ids. A key
 * depends on app-wide state at call time, so changing user, exam type or subject produces a
 * different key for the same source object. Topic keys embed the exam key, which ties each topic
 * to its exam by text.
 */
package com.sellatia.cpa.db;

import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.db.exam.ExamStorable;
import com.sellatia.cpa.mvp.bean.ChapterBean;
import com.sellatia.cpa.mvp.bean.CollectSubjectiveSelectionBean;
import com.sellatia.cpa.mvp.bean.ExamPointBean;
import com.sellatia.cpa.mvp.bean.MockBean;
import com.sellatia.cpa.mvp.bean.ObjectiveTopic;
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean;
import com.sellatia.cpa.mvp.bean.SubjectiveTopic;
import com.sellatia.cpa.mvp.bean.UserInfoBean;
import com.sellatia.cpa.mvp.bean.course.CourseCatalogBean;
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean;

public class IDUtil {

    /**
     * For user 7, type code 1, subject code 2, mock type 3, mock 10 and paper 20, this gives
     * "userid_7examType_1_subjectType_2_mockType_3_mockId_10_paperId_20". Note that nothing
     * separates the user id from "examType_".
     */
    public static String getStoreExamID(MockBean mockBean) {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_subjectType_" + MyApplication.getContext().getSelectSubject().getDictCode() + "_mockType_" + mockBean.getType() + "_mockId_" + mockBean.getMockId() + "_paperId_" + mockBean.getPaperId();
    }

    /**
     * The "_chapter_parentId_" marker is what DBHelper.getUserLastPractice searches for. Renaming
     * it would stop chapter exams from being found there.
     */
    public static String getStoreExamID(ChapterBean chapterBean) {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_subjectType_" + MyApplication.getContext().getSelectSubject().getDictCode() + "_chapter_parentId_" + chapterBean.parentId + "_chapter_Id_" + chapterBean.id;
    }

    /**
     * The "_exam_point_Id_" marker is what DBHelper.getUserLastExamPoint searches for.
     */
    public static String getStoreExamID(ExamPointBean.Item item) {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_subjectType_" + MyApplication.getContext().getSelectSubject().getDictCode() + "_exam_point_Id_" + item.examPointId;
    }

    public static String getStoreExamID(SubjectiveSelectionBean.Item item) {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_subjectType_" + MyApplication.getContext().getSelectSubject().getDictCode() + "_chapterId_" + item.chapterId + "_stopicId_" + item.stopicId;
    }

    /**
     * Same as the SubjectiveSelectionBean key plus a "_from_collect" suffix. The same chapter and
     * topic reached from the collect list is therefore stored as a separate exam.
     */
    public static String getStoreExamID(CollectSubjectiveSelectionBean item) {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_subjectType_" + MyApplication.getContext().getSelectSubject().getDictCode() + "_chapterId_" + item.chapterId + "_stopicId_" + item.stopicId + "_from_collect";
    }

    /**
     * The exam key already starts with "userid_", so the user id appears twice. For example:
     * "userid_7" + "userid_7examType_1..." + "_subjective_topic_id_5".
     */
    public static String getStoreTopicID(ExamStorable examStorable, SubjectiveTopic subjectiveTopic) {
        return "userid_" + getUserId() + examStorable.getStoreExamID() + "_subjective_topic_id_" + subjectiveTopic.getTopicId();
    }

    public static String getStoreTopicID(ExamStorable examStorable, ObjectiveTopic subjectiveTopic) {
        return "userid_" + getUserId() + examStorable.getStoreExamID() + "_objective_topic_id_" + subjectiveTopic.getTopicId();
    }

    /**
     * Derives the sub-question key from its parent topic's stored key, so the sub-question follows
     * the parent's exam and user.
     */
    public static String getStoreTopicID(SubjectiveTopic.Squestions squestionsItem) {
        return "userid_" + getUserId() + squestionsItem.getParent().getStoreTopicID() + "_question_id_" + squestionsItem.getID();
    }

    private static long getUserId() {
        UserInfoBean userInfoBean = MyApplication.getContext().getUserInfo();
        if (userInfoBean != null) {
            return userInfoBean.getUserId();
        }
        return 0;
    }

    /**
     * Omits the subject code. These keys therefore never match the subject filter used by the
     * DBHelper last-practice lookups.
     */
    public static String getStoreExamID(StudyPackageDetailBean.Step step) {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_package_id_" + step.packageId + "_step_id_" + step.id + "_studyId_" + step.studyId;
    }
    public static String getStoreExamID(CourseCatalogBean.Data data) {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_section_id_" + data.id;
    }
    /**
     * Takes no source object, so each user, exam type and subject combination has exactly one
     * free-practice key. Each new session overwrites the same exam row.
     */
    public static String getFreedomPracticeExamID() {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_subjectType_" + MyApplication.getContext().getSelectSubject().getDictCode() + "_freedom_practice";
    }
    public static String getAutoPaperExamID() {
        return "userid_" + getUserId() + "examType_" + MyApplication.getContext().getSelectExamType().getDictCode() + "_subjectType_" + MyApplication.getContext().getSelectSubject().getDictCode() + "_auto_paper";
    }
}

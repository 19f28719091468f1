/*
 * Static helpers that keep a three-level local store in step: exam rows in one database, and topic
 * and question rows in another. Rows are linked only by string keys: a topic carries its exam id,
 * and a question carries its topic id. The upsert methods look a row up by id and then choose
 * update or insert. The delete methods remove children before their parent, since neither database
 * is asked to cascade. Most methods swallow exceptions and return null or do nothing. Callers must
 * treat a null result as either "absent" or "failed".
 */
package com.sellatia.cpa.db;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.db.exam.ExamDB;
import com.sellatia.cpa.db.exam.ExamDataBase;
import com.sellatia.cpa.db.exam.ExamStorable;
import com.sellatia.cpa.db.topic.QuestionDB;
import com.sellatia.cpa.db.topic.QuestionStorable;
import com.sellatia.cpa.db.topic.TopicDB;
import com.sellatia.cpa.db.topic.TopicDataBase;
import com.sellatia.cpa.db.topic.TopicStorable;
import com.sellatia.cpa.mvp.bean.UserInfoBean;
import com.sellatia.cpa.util.ThreadPoolUtils;

import java.util.List;

public class DBHelper {

    private static String TAG = "DBHelper";

    /**
     * Writes a topic only when its parent exam row already exists, so insertOrUpdateExam must run
     * first. Being synchronized on the class, the lookup and the write cannot interleave with
     * another synchronized upsert. Without that, two concurrent callers could both see the topic
     * as absent and both insert it.
     */
    public static synchronized void insertOrUpdateTopic(Context context, ExamStorable examStorable, TopicStorable topicStorable) {

        if (topicStorable == null || examStorable == null) {
            return;
        }
        // Any DAO failure below is swallowed, so the caller cannot tell a skipped write from a
        // successful one.
        try {
            ExamDB exam = getExamDB(context, examStorable.getStoreExamID());
            if (exam != null) {
                TopicDB topic = new TopicDB();
                topic.setCostTime(topicStorable.getStoreCostTime());
                topic.setAnswerStr(topicStorable.getStoreAnswerStr());
                topic.setJsonStr(topicStorable.getStoreJsonStr());
                topic.setTopicId(topicStorable.getStoreTopicID());
                topic.setIsFlag(topicStorable.getStoreIsFlag());
                // The exam id comes from the exam storable, not from the topic storable. This is
                // the key getTopicDBByExam later uses to find the topic for cascading deletes.
                topic.setExamId(examStorable.getStoreExamID());
                LogUtils.vTag("luo", "insertOrUpdateTopic " + topic.getTopicId());
                // The existence check chooses between update and insert. A missing row would never
                // be created by update alone.
                if (getTopicDB(context, topic.getTopicId()) != null) {
                    TopicDataBase.getInstance(context).getTopicDao().update(topic);
                } else {
                    TopicDataBase.getInstance(context).getTopicDao().insert(topic);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes only the topic row and leaves its question rows in place, unlike the TopicDB
     * overload below, which deletes the questions first.
     */
    public static void deleteTopic(Context context, TopicStorable topicStorable) {

        if (topicStorable == null) {
            return;
        }
        try {
            TopicDB topicDB = getTopicDB(context, topicStorable.getStoreTopicID());
            if (topicDB != null) {
                TopicDataBase.getInstance(context).getTopicDao().delete(topicDB);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every question linked by topic id before the topic itself, so no question is left
     * pointing at a missing topic. A failure partway through is swallowed and may leave some
     * questions deleted while the topic remains.
     */
    public static void deleteTopic(Context context, TopicDB topicDB) {

        if (topicDB != null) {
            try {
                List<QuestionDB> questionDBS = getQuestionDBByTopic(context, topicDB.getTopicId());
                if (questionDBS != null && questionDBS.size() > 0) {
                    for (QuestionDB questionDB : questionDBS) {
                        deleteQuestion(context, questionDB);
                    }
                }
                TopicDataBase.getInstance(context).getTopicDao().delete(topicDB);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the first row the DAO gives for the id. It returns null both when nothing matches
     * and when the query throws.
     */
    public static TopicDB getTopicDB(Context context, String topicId) {
        try {
            List<TopicDB> list = TopicDataBase.getInstance(context).getTopicDao().getTopic(topicId);
            if (list != null && list.isEmpty() == false) {
                return list.get(0);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns null instead of an empty list when the exam has no topics, which is why callers
     * null-check before looping.
     */
    public static List<TopicDB> getTopicDBByExam(Context context, String examId) {
        try {
            List<TopicDB> list = TopicDataBase.getInstance(context).getTopicDao().getTopicByExam(examId);
            if (list != null && list.isEmpty() == false) {
                return list;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Every write stamps lastUpDateTime with the current clock. The getUserLast lookups use that
     * stamp to pick the most recent exam, so a plain re-save moves an exam to the front.
     */
    public static synchronized void insertOrUpdateExam(Context context, ExamStorable examStorable) {

        if (examStorable == null) {
            return;
        }
        try {
            ExamDB examDB = new ExamDB();
            examDB.setCostTime(examStorable.getStoreCostTime());
            examDB.setJsonStr(examStorable.getStoreJsonStr());
            examDB.setExamId(examStorable.getStoreExamID());
            examDB.setLastUpDateTime(System.currentTimeMillis());
            if (getExamDB(context, examDB.getExamId()) != null) {
                ExamDataBase.getInstance(context).getExamDao().update(examDB);
            } else {
                ExamDataBase.getInstance(context).getExamDao().insert(examDB);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cascades from the exam to its topics, and each topic removes its questions, before the exam
     * row itself is deleted. Exceptions anywhere in the chain are swallowed.
     */
    public static void deleteExam(Context context, ExamStorable examStorable) {

        if (examStorable == null) {
            return;
        }
        try {
            ExamDB examDB = getExamDB(context, examStorable.getStoreExamID());
            if (examDB != null) {
                List<TopicDB> topicDBS = getTopicDBByExam(context, examDB.getExamId());
                if (topicDBS != null && topicDBS.size() > 0) {
                    for (TopicDB topicDB : topicDBS) {
                        deleteTopic(context, topicDB);
                    }
                }
                ExamDataBase.getInstance(context).getExamDao().delete(examDB);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same cascade as the storable overload, but with no try block, so a DAO exception reaches the
     * caller. A thrown exception also stops the deletions that follow it.
     */
    public static void deleteExam(Context context, ExamDB examDB) {

        if (examDB == null) {
            return;
        }

        if (examDB != null) {
            List<TopicDB> topicDBS = getTopicDBByExam(context, examDB.getExamId());
            if (topicDBS != null) {
                for (TopicDB topicDB : topicDBS) {
                    deleteTopic(context, topicDB);
                }
            }
            ExamDataBase.getInstance(context).getExamDao().delete(examDB);
        }
    }

    /**
     * There is no exception handling here. When called from insertOrUpdateTopic, the caller's try
     * block absorbs failures; direct callers receive them.
     */
    public static ExamDB getExamDB(Context context, String examId) {
        List<ExamDB> list = ExamDataBase.getInstance(context).getExamDao().getExam(examId);
        if (list != null && list.isEmpty() == false) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Stores a question only when its parent topic row exists. The question is keyed to the topic
     * storable's id. getTopicDB swallows its own errors, but getQuestionDB and the DAO writes here
     * can throw to the caller.
     */
    public static synchronized void insertOrUpdateQuestion(Context context, TopicStorable topicStorable, QuestionStorable questionStorable) {

        if (topicStorable == null || questionStorable == null) {
            return;
        }
        if (getTopicDB(context, topicStorable.getStoreTopicID()) != null) {
            QuestionDB questionDB = new QuestionDB();
            questionDB.setCostTime(questionStorable.getStoreCostTime());
            questionDB.setAnswerStr(questionStorable.getStoreAnswerStr());
            questionDB.setJsonStr(questionStorable.getStoreJsonStr());
            questionDB.setTopicId(topicStorable.getStoreTopicID());
            questionDB.setQuestionId(questionStorable.getStoreQuestionID());
            LogUtils.vTag("luo", "insertOrUpdateQuestion " + questionDB.getQuestionId());
            if (getQuestionDB(context, questionDB.getQuestionId()) != null) {
                TopicDataBase.getInstance(context).getQuestionDao().update(questionDB);
            } else {
                TopicDataBase.getInstance(context).getQuestionDao().insert(questionDB);
            }
        }
    }

    /**
     * Looks the question up by its storable id and deletes the row only when found. A missing row
     * is a no-op.
     */
    public static void deleteQuestion(Context context, QuestionStorable questionStorable) {

        if (questionStorable == null) {
            return;
        }
        QuestionDB questionDB = getQuestionDB(context, questionStorable.getStoreQuestionID());
        if (questionDB != null) {
            TopicDataBase.getInstance(context).getQuestionDao().delete(questionDB);
        }
    }

    public static void deleteQuestion(Context context, QuestionDB questionDB) {

        if (questionDB == null) {
            return;
        }
        if (questionDB != null) {
            TopicDataBase.getInstance(context).getQuestionDao().delete(questionDB);
        }
    }

    /**
     * Returns the first matching row, or null when none matches. DAO exceptions are not caught.
     */
    public static QuestionDB getQuestionDB(Context context, String questionID) {

        List<QuestionDB> list = TopicDataBase.getInstance(context).getQuestionDao().getByQuestionID(questionID);
        if (list != null && list.isEmpty() == false) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Like getTopicDBByExam, it returns null for "no questions" so that callers can skip the loop.
     */
    public static List<QuestionDB> getQuestionDBByTopic(Context context, String topicId) {

        List<QuestionDB> list = TopicDataBase.getInstance(context).getQuestionDao().getByTopicID(topicId);
        if (list != null && list.isEmpty() == false) {
            return list;
        }
        return null;
    }

    /**
     * Returns at once, because the deletion runs on a pool thread. Callers reading straight
     * afterwards may still see rows. Exams, then topics, then questions are deleted one row at a
     * time. An exception stops every later step, so a failure while deleting exams leaves all
     * topics and questions in place.
     */
    public static void cleanAllData(Context context) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ExamDB> examDBS = ExamDataBase.getInstance(context).getExamDao().getAllExams();
                    for (ExamDB db : examDBS) {
                        ExamDataBase.getInstance(context).getExamDao().delete(db);
                    }
                    List<TopicDB> topicDBS = TopicDataBase.getInstance(context).getTopicDao().getAllTopics();
                    for (TopicDB db : topicDBS) {
                        TopicDataBase.getInstance(context).getTopicDao().delete(db);
                    }
                    List<QuestionDB> questions = TopicDataBase.getInstance(context).getQuestionDao().getAllQuestions();
                    for (QuestionDB db : questions) {
                        TopicDataBase.getInstance(context).getQuestionDao().delete(db);
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Finds the current user's most recently saved chapter-practice exam for the given exam type
     * and subject, or null. For user 7, type 1 and subject 2, an id must contain
     * "userid_7examType_1_subjectType_2" and also "_chapter_parentId_". That is the shape IDUtil
     * gives chapter exams.
     */
    public static ExamDB getUserLastPractice(Context context, int examType, int subjectType) {
        try {
            List<ExamDB> examDBS = ExamDataBase.getInstance(context).getExamDao().getAllExams();
            ExamDB result = null;
            for (ExamDB db : examDBS) {
                if (db.getExamId().contains("userid_" + getUserId() + "examType_" + examType + "_subjectType_" + subjectType) &&
                        db.getExamId().contains("_chapter_parentId_")) {
                    // The strict comparison keeps the earlier match on equal timestamps. With
                    // matches stamped 100, 250 and 250, the first 250 row wins.
                    if (result == null || result.getLastUpDateTime() < db.getLastUpDateTime()) {
                        result = db;
                    }
                }
            }
            return result;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same scan as getUserLastPractice, but it matches the exam-point id marker. It has no try
     * block, so a DAO failure propagates to the caller.
     */
    public static ExamDB getUserLastExamPoint(Context context, int examType, int subjectType) {
        List<ExamDB> examDBS = ExamDataBase.getInstance(context).getExamDao().getAllExams();
        ExamDB result = null;
        for (ExamDB db : examDBS) {
            if (db.getExamId().contains("userid_" + getUserId() + "examType_" + examType + "_subjectType_" + subjectType) &&
                    db.getExamId().contains("_exam_point_Id_")) {
                if (result == null || result.getLastUpDateTime() < db.getLastUpDateTime()) {
                    result = db;
                }
            }
        }
        return result;
    }

    /**
     * Falls back to 0 when no user info is loaded. Ids built while logged out therefore use the
     * "userid_0" prefix.
     */
    private static long getUserId() {
        UserInfoBean userInfoBean = MyApplication.getContext().getUserInfo();
        if (userInfoBean != null) {
            return userInfoBean.getUserId();
        }
        return 0;
    }
}

/*
 * Robolectric tests of DBHelper's storage of a chapter practice (an exam row) and its answered
 * topics (topic rows). Every database call runs on a worker thread through offMain. Each test uses
 * its own chapter id, so rows from one test are not seen by the other. One test writes an exam and
 * a topic, reads them back and deletes the exam. The other shows that a topic written before its
 * exam is not stored.
 */
package com.sellatia.cpa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sellatia.cpa.db.exam.ExamDB;
import com.sellatia.cpa.db.topic.TopicDB;
import com.sellatia.cpa.mvp.bean.ChapterBean;
import com.sellatia.cpa.mvp.bean.ObjectiveTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** DBHelper keeps an unfinished chapter practice and its answers in the app's Room databases. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Room refuses the main thread, as the app's own callers know. */
    private static <T> T offMain(Callable<T> job) throws Exception {
        // A fresh single-thread executor is used per call. get() blocks until the job finishes and
        // rethrows any failure wrapped in an ExecutionException. shutdown in finally stops the
        // thread even when the job throws.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(job).get();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Builds a chapter with parent 1 and the given id; the cost time of 95 is what the first test
     * reads back from the exam row.
     */
    private static ChapterBean chapter(int id) {
        ChapterBean chapter = new ChapterBean();
        chapter.parentId = 1;
        chapter.id = id;
        chapter.setStoreCostTime(95);
        return chapter;
    }

    private static ObjectiveTopic topic(ChapterBean chapter, long id) {
        ObjectiveTopic topic = new ObjectiveTopic();
        topic.setTopicId(id);
        // The stored topic id is derived from both the chapter and the topic, which ties each
        // topic row to its chapter's exam.
        topic.setTopicIdStr(IDUtil.getStoreTopicID(chapter, topic));
        return topic;
    }

    @Test
    public void unfinishedPracticeIsKeptAndGivenBack() throws Exception {
        ChapterBean chapter = chapter(101);
        ObjectiveTopic topic = topic(chapter, 7);
        List<TopicDB> topics = offMain(() -> {
            DBHelper.insertOrUpdateExam(context, chapter);
            DBHelper.insertOrUpdateTopic(context, chapter, topic);
            // The exam row must be written first: topics are fetched by the chapter's store exam
            // id.
            return DBHelper.getTopicDBByExam(context, chapter.getStoreExamID());
        });
        assertEquals(1, topics.size());
        assertEquals(topic.getStoreTopicID(), topics.get(0).getTopicId());
        ExamDB exam = offMain(() -> DBHelper.getExamDB(context, chapter.getStoreExamID()));
        assertEquals(95, exam.getCostTime());

        // deleting the exam takes its answers with it
        offMain(() -> {
            DBHelper.deleteExam(context, chapter);
            // Callable must return a value; null only satisfies that.
            return null;
        });
        assertNull(offMain(() -> DBHelper.getTopicDB(context, topic.getStoreTopicID())));
    }

    @Test
    public void topicIsNotStoredWithoutItsExam() throws Exception {
        ChapterBean chapter = chapter(102);
        ObjectiveTopic topic = topic(chapter, 8);
        // With no exam row yet for chapter 102, inserting the topic leaves nothing to read back.
        assertNull(offMain(() -> {
            DBHelper.insertOrUpdateTopic(context, chapter, topic);
            return DBHelper.getTopicDB(context, topic.getStoreTopicID());
        }));
        offMain(() -> {
            DBHelper.insertOrUpdateExam(context, chapter);
            DBHelper.insertOrUpdateTopic(context, chapter, topic);
            return null;
        });
        assertNotNull(offMain(() -> DBHelper.getTopicDB(context, topic.getStoreTopicID())));
    }
}

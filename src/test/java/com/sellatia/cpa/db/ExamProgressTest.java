package com.sellatia.cpa.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sellatia.cpa.db.exam.ExamDB;
import com.sellatia.cpa.db.exam.ExamDataBase;
import com.sellatia.cpa.db.topic.TopicDB;
import com.sellatia.cpa.db.topic.TopicDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An unfinished exam and its answered topic are kept in the app's Room databases. */
@RunWith(RobolectricTestRunner.class)
public class ExamProgressTest {

    private static <T> T offMain(Callable<T> job) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(job).get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void unfinishedExamIsKeptAndGivenBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<TopicDB> topics = offMain(() -> {
            ExamDB exam = new ExamDB();
            exam.setExamId("exam-1");
            exam.setCostTime(95);
            ExamDataBase.getInstance(context).getExamDao().insert(exam);
            TopicDB topic = new TopicDB();
            topic.setTopicId("exam-1_topic-7");
            topic.setExamId("exam-1");
            topic.setAnswerStr("B");
            TopicDataBase.getInstance(context).getTopicDao().insert(topic);
            return TopicDataBase.getInstance(context).getTopicDao().getTopicByExam("exam-1");
        });
        assertEquals(1, topics.size());
        assertEquals("B", topics.get(0).getAnswerStr());
        ExamDB exam = offMain(() -> ExamDataBase.getInstance(context).getExamDao().getExam("exam-1").get(0));
        assertEquals(95, exam.getCostTime());
    }
}

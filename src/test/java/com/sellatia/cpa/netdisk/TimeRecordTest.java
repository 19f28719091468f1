package com.sellatia.cpa.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.mvp.bean.request.RecordTimeEntity;
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.util.record.RecordKV;
import com.sellatia.cpa.util.record.TimeRecordManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;

/** The rules of study-time recording: what reaches the server and when. */
@RunWith(RobolectricTestRunner.class)
public class TimeRecordTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** The seed user signed in, with the user info the main shell loads (records are kept per user id). */
    static void signIn() {
        AppRun.login("13800000001", "cpa123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserID() == 10001L, 10000));
    }

    static JSONObject total(String key) {
        Map<Long, Map<String, JSONObject>> records = AppServer.store().state("baidu.studyRecords", HashMap::new);
        synchronized (AppServer.store()) {
            return records.containsKey(10001L) ? records.get(10001L).get(key) : null;
        }
    }

    @Test
    public void everyFullMinuteIsSentAtOnceTheRestWhenPlaybackEnds() {
        signIn();
        CoursePlayInfo lesson = new CoursePlayInfo();
        lesson.setCourseType(2);
        lesson.setNewBdpanCourseId(700004L);
        lesson.setName("审计串讲.mp3");
        TimeRecordManager recorder = TimeRecordManager.getInstance();
        recorder.start(lesson);
        for (int i = 0; i < 60; i++) {
            recorder.addOneSecond();
        }
        // sent, and the reply handled: the minute taken off what is left to send
        assertTrue(AppRun.waitFor(() -> total("bdpan-700004") != null
                && RecordKV.getBaiduTimeEntity(700004L).studyTime == 0, 10000));
        assertEquals(60, total("bdpan-700004").getLongValue("studySeconds"));
        for (int i = 0; i < 5; i++) {
            recorder.addOneSecond();
        }
        recorder.end();
        assertTrue(AppRun.waitFor(() -> total("bdpan-700004").getIntValue("reports") == 2, 10000));
        assertEquals(65, total("bdpan-700004").getLongValue("studySeconds"));
        assertEquals("审计串讲.mp3", total("bdpan-700004").getString("newBdpanCourseName"));
        // once sent, a net-disk record keeps its progress with no time left to send
        assertTrue(AppRun.waitFor(() -> RecordKV.getBaiduTimeEntity(700004L).studyTime == 0, 5000));
    }

    @Test
    public void offlineTimesOfOneSectionAreSentAsOneTotal() {
        signIn();
        TimeRecordManager recorder = TimeRecordManager.getInstance();
        // the same section watched in two study packages while offline
        for (String key : new String[]{"10001-0-201-3001-1-0", "10001-0-201-3001-2-0"}) {
            RecordTimeEntity e = RecordKV.getTimeEntity(key);
            e.studyTime = key.endsWith("1-0") ? 30 : 45;
            e.lastUpdateTime = System.currentTimeMillis();
            RecordKV.saveTimeEntity(key, e);
        }
        recorder.uploadAll();
        assertTrue(AppRun.waitFor(() -> total("course-201-3001") != null, 10000));
        assertEquals(75, total("course-201-3001").getLongValue("studySeconds"));
        assertEquals(1, total("course-201-3001").getIntValue("reports"));
        // the reply handled: the record the total was sent under is no longer kept to send
        assertTrue(AppRun.waitFor(() -> RecordKV.getTimeEntity("10001-0-201-3001-1-0").studyTime == 0
                || RecordKV.getTimeEntity("10001-0-201-3001-2-0").studyTime == 0, 10000));
        // the record merged into the total is done with too: a later upload sends no time twice
        recorder.uploadAll();
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        assertEquals(75, total("course-201-3001").getLongValue("studySeconds"));
        assertEquals(1, total("course-201-3001").getIntValue("reports"));
    }
}

package com.sellatia.cpa.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.course.CourseTest;
import com.sellatia.cpa.ui.LaunchActivity;
import com.sellatia.cpa.ui.course.play.CoursePlayManager;
import com.sellatia.cpa.ui.course.play.PlayerControlService;
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity;
import com.sellatia.cpa.util.record.RecordKV;
import com.sellatia.cpa.video.BaiduFullScreenVideoActivity;
import com.sellatia.widget.flowplay.FloatingView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;

/**
 * A net-disk lesson playing on after its full-screen player is left (the floating window,
 * the playback notification, the headset button); the seconds studied are counted while
 * it plays and reported to the server when playback stops; an own course's window opens that course
 * again.
 */
@RunWith(RobolectricTestRunner.class)
// the player is a process-wide singleton that registers its headset receiver with the app of the test
// that first uses it: the headset test runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoursePlayerTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Before
    public void nonePlaying() {
        // the player is a process-wide singleton: each test starts as a fresh app would, with none playing
        CoursePlayManager.getInstance().release();
    }

    @Test
    public void floatingWindowNotificationHeadsetAndStudyTime() throws Exception {
        ActivityController<Activity> disk = NetDiskTest.openNetDisk();
        ActivityController<Activity> player = NetDiskTest.playLesson(disk.get());
        Application app = RuntimeEnvironment.getApplication();

        // the lesson plays by itself once the ad is over (its big play button hidden); the notification service starts with it
        assertTrue(AppRun.waitFor(() -> CoursePlayManager.getInstance().isPlaying()
                && shadowOf(app).peekNextStartedService() != null, 20000));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerControlService.class.getName(), started.getComponent().getClassName());
        ServiceController<PlayerControlService> service = Robolectric.buildService(PlayerControlService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // tapping the notification opens the app at its start screen
        assertEquals(LaunchActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // each second of playing is counted for the lesson
        assertTrue(AppRun.waitFor(() -> RecordKV.getBaiduTimeEntity(700002L) != null
                && RecordKV.getBaiduTimeEntity(700002L).studyTime >= 3, 10000));

        // leaving the full-screen player keeps the lesson playing, in the floating window of the net disk
        player.get().onBackPressed();
        player.pause().stop().destroy();
        disk.pause().stop().restart().resume();
        assertTrue(CoursePlayManager.getInstance().isPlaying());
        View window = FloatingView.get().getView();
        assertNotNull(window);
        assertTrue(AppRun.waitFor(() -> "会计第一讲.mp4".equals(((TextView) window.findViewById(R.id.name)).getText().toString()), 5000));

        // the headset button pauses it
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertTrue(AppRun.waitFor(() -> !CoursePlayManager.getInstance().isPlaying(), 5000));

        // pausing ends the recording; its seconds reach the server as an offline total
        Map<Long, Map<String, JSONObject>> records = AppServer.store().state("baidu.studyRecords", HashMap::new);
        assertTrue(AppRun.waitFor(() -> records.containsKey(10001L) && records.get(10001L).containsKey("bdpan-700002"), 10000));
        JSONObject total = records.get(10001L).get("bdpan-700002");
        assertTrue(total.toJSONString(), total.getLongValue("studySeconds") >= 3);
        assertEquals("会计第一讲.mp4", total.getString("newBdpanCourseName"));
        // the app keeps the lesson's progress, with its reported seconds cleared
        assertTrue(AppRun.waitFor(() -> RecordKV.getBaiduTimeEntity(700002L).studyTime == 0, 5000));

        // the floating window's enlarge button goes back to the full-screen player
        AppRun.drainStarted();
        AppRun.tap(window.findViewById(R.id.to_big));
        assertEquals(BaiduFullScreenVideoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An own course left while it plays goes on in the floating window; its enlarge button opens the course again. */
    @Test
    public void ownCourseWindowReopensTheCourse() {
        AppRun.login("13800000001", "cpa123456");
        OwnCourseActivity course = CourseTest.openFreeCourse();
        AppRun.tap(CourseTest.sectionRow(course, "1.1 认识会计"));
        assertTrue(AppRun.waitFor(() -> course.getNowSection().id == 2601L && CoursePlayManager.getInstance().isPlaying(), 20000));

        // back out of the course while it plays: the main shell shows it in the floating window
        course.onBackPressed();
        AppRun.main();
        View window = FloatingView.get().getView();
        // the player wires the window's buttons with its next report
        assertTrue(AppRun.waitFor(() -> window != null && window.isShown() && window.findViewById(R.id.to_big).hasOnClickListeners(), 5000));
        AppRun.drainStarted();
        AppRun.tap(window.findViewById(R.id.to_big));
        Activity again = AppRun.startNext();
        assertEquals(OwnCourseActivity.class, again.getClass());
        assertEquals(202L, ((OwnCourseActivity) again).getCourseID());
        AppRun.settle();
    }
}

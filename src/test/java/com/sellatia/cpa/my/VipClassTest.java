/*
 * Drives a logged-in VIP through each class state by changing the server store's account and
 * reopening the My tab, then checks the class row's text and the screen its button starts. Each
 * stage edits the same `Store.Account` in place, so the order of the stages matters: subject
 * change, then `classId` 1, then `classId` 2. The second test turns on the teacher-appraisal start
 * popup in the shared store and finds the appraisal page among the started screens. A `finally`
 * block turns that popup off again.
 */
package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.my.classes.ChangeExamSubjectActivity;
import com.sellatia.cpa.ui.my.classes.ChangeSuccessActivity;
import com.sellatia.cpa.ui.my.classes.DivisionActivity;
import com.sellatia.cpa.ui.my.classes.DivisionCountDownDayActivity;
import com.sellatia.cpa.ui.my.classes.DivisionOverActivity;
import com.sellatia.cpa.ui.my.vip.AppraiseTeacherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;
import server.Store;

/** A VIP's class status on the My tab (division, countdown, class open) and the teacher appraisal page. */
@RunWith(RobolectricTestRunner.class)
public class VipClassTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /**
     * Makes the logged-in user a VIP with the code (class type 1) through the app's own calls to the
     * server's activation, as the activation screens send them.
     */
    static void makeVip(String code) {
        // Works on the fixed `MyTabTest.PHONE` account, the same user `MyTabTest.login` signs in,
        // so call it after login.
        AppRun.activateVip(MyTabTest.PHONE, code);
    }

    /**
     * Reads the row as shown right now. Each wait below polls this until the server's answer has
     * been bound, since the text changes after the screen opens.
     */
    private static String classRow(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_classes_status)).getText().toString();
    }

    @Test
    public void classStatusFollowsTheServersClassOfTheVip() {
        MyTabTest.login();
        makeVip("CPAVIP0002");
        // This store object is changed directly further down. The app sees a change only after the
        // My tab is opened again, so each stage opens a fresh `MainActivity`.
        Store.Account account = AppServer.store().byPhone(MyTabTest.PHONE);

        // waiting to be put into a class
        MainActivity main = MyTabTest.openMyTab().get();
        // The status block is shown only once the class info has arrived, so waiting for `VISIBLE`
        // means the row text below is the server's.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.cl_classes_status).getVisibility() == View.VISIBLE, 10000));
        assertEquals("分班中...", classRow(main));
        AppRun.tap(main.findViewById(R.id.btn_classes_status));
        Activity division = AppRun.startNext();
        assertEquals(DivisionActivity.class, division.getClass());
        AppRun.tap(division.findViewById(R.id.tv_next));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // staff allow a change of subjects: the VIP takes the other combination, then waits for a class again
        account.unionid = "unionid_vip"; // WeChat already bound: no bind page
        AppServer.store().allowSubjectChange(MyTabTest.PHONE);
        MainActivity change = MyTabTest.openMyTab().get();
        assertTrue(AppRun.waitFor(() -> "更换学习科目".equals(classRow(change)), 10000));
        AppRun.tap(change.findViewById(R.id.btn_classes_status));
        Activity subjects = AppRun.startNext();
        assertEquals(ChangeExamSubjectActivity.class, subjects.getClass());
        RecyclerView list = subjects.findViewById(R.id.mRecyclerView);
        // The result of this wait is ignored on purpose. If fewer than two rows have been laid
        // out, the next lines force a layout pass so `getChildAt(1)` exists.
        AppRun.waitFor(() -> list.getChildCount() > 1, 1000);
        if (list.getChildCount() < 2) {
            CorrectTest.layOut(list); // a layout pass as the window would give it
        }
        // Checking the second row's text first makes sure the tap below picks the combination
        // whose class type the store then records as 2.
        assertEquals("全科VIP·经济法+税法+战略", ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        AppRun.tap(list.getChildAt(1));
        AppRun.tap(subjects.findViewById(R.id.tv_next));
        // The change goes through the same admission and address screens as activation; the helper
        // returns the screen that ends the flow.
        Activity changedSubjects = ActivateVipTest.admissionAndAddress();
        assertEquals(ChangeSuccessActivity.class, changedSubjects.getClass());
        assertEquals("更换学习科目成功", ((TextView) changedSubjects.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, account.vipInfo.getIntValue("classTypeId"));
        MainActivity changed = MyTabTest.openMyTab().get();
        assertTrue(AppRun.waitFor(() -> "分班中...".equals(classRow(changed)), 10000));

        // staff put the VIP into a class that opens later: the countdown
        account.vipInfo.put("classId", 1);
        MainActivity later = MyTabTest.openMyTab().get();
        assertTrue(AppRun.waitFor(() -> classRow(later).startsWith("距离开班仅剩"), 10000));
        AppRun.tap(later.findViewById(R.id.btn_classes_status));
        Activity countdown = AppRun.startNext();
        assertEquals(DivisionCountDownDayActivity.class, countdown.getClass());
        String days = ((TextView) countdown.findViewById(R.id.tv_day)).getText().toString();
        // The expected row text is built from the day count the countdown page shows, so both must
        // agree without the test fixing a number.
        assertEquals("距离开班仅剩" + days + "天", classRow(later));

        // a class already open: enter it through its group QR
        account.vipInfo.put("classId", 2);
        MainActivity open = MyTabTest.openMyTab().get();
        assertTrue(AppRun.waitFor(() -> "已开班".equals(classRow(open)), 10000));
        AppRun.tap(open.findViewById(R.id.btn_classes_status));
        Activity over = AppRun.startNext();
        assertEquals(DivisionOverActivity.class, over.getClass());
        assertEquals("https://cdn.example.invalid/qr/class2.png", over.getIntent().getStringExtra("classQr"));
        assertTrue(AppRun.screen(over).contains("同学，你终于来了，分班已完成，快进入班级吧。"));
    }

    @Test
    public void teacherAppraisalOpensFromTheStartPopups() {
        // This edits popup data that the whole server shares. The `finally` block at the end sets
        // it back to 0 so later tests don't get the appraisal page.
        AppServer.store().data.getJSONObject("popups").put("teacherEvaluation", 1);
        try {
            MyTabTest.login();
            Robolectric.buildActivity(MainActivity.class).setup();
            AtomicReference<Intent> found = new AtomicReference<>();
            // the start-up popups arrive from the server; the appraisal page is among the screens started
            AppRun.waitFor(() -> {
                // Each poll drains every started intent and keeps only the appraisal one. Other
                // popup intents are dropped, and once found, `found` stays set across polls.
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(AppraiseTeacherActivity.class.getName())) {
                        found.set(i);
                    }
                }
                return found.get() != null;
            }, 10000);
            // The wait above ignores its own result, so this line is the real check that the page
            // was started.
            assertTrue(found.get() != null);
            Activity appraise = Robolectric.buildActivity(AppraiseTeacherActivity.class, found.get()).setup().get();
            long userId = AppServer.store().byPhone(MyTabTest.PHONE).id;
            String url = shadowOf((WebView) appraise.findViewById(R.id.webview)).getLastLoadedUrl();
            // The page must load the evaluation address for exam type 3 with the store's id of
            // this user.
            assertTrue(url, url.endsWith("teacherEvaluate?examType=3&userId=" + userId));
            AppRun.tap(appraise.findViewById(R.id.close));
            assertTrue(appraise.isFinishing());
        } finally {
            AppServer.store().data.getJSONObject("popups").put("teacherEvaluation", 0);
        }
    }
}

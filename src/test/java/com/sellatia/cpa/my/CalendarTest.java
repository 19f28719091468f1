/*
 * Covers the study calendar, sharing the daily clock-in to QQ, and the honour wall, each reached
 * as a user would. The My tab loads the user, the cpaAndroid bridge of a WebActivity opens the
 * task page, and the task page's calendar icon opens the calendar. Test data is written straight
 * into the server store's account before login. Server-side results are read back from named store
 * state maps keyed by account id. Helpers handle the case before 03:00, when the calendar opens on
 * the previous day, and the first-visit motto dialog.
 */
package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.base.WebActivity;
import com.sellatia.cpa.ui.my.honor.HonorActivity;
import com.sellatia.cpa.ui.my.honor.HonorViewPagerActivity;
import com.sellatia.cpa.ui.my.honor.ShareSingleHonorActivity;
import com.sellatia.cpa.ui.my.studycalender.StudyCalenderActivity;
import com.sellatia.cpa.ui.my.studycalender.clock.ShareClockActivity;
import com.sellatia.cpa.ui.task.TaskActivity;
import com.necer.calendar.Miui9Calendar;
import com.tencent.tauth.Tencent;

import org.joda.time.LocalDate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import server.AppServer;
import server.Store;

/**
 * The study calendar (today's detail, stats, likes, motto), the daily clock-in shared
 * through QQ and the honour badges, from the task page the web pages open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class CalendarTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** A chapter practice of today as the answering part stores it: 30 minutes, 10 done, 8 right. */
    private static void practisedToday(Store.Account a) {
        // totalTime of 1800 seconds matches the 1800 added to studySeconds, i.e. 30 minutes. The
        // first test then expects 30 for time, 10 for questions and 80 for the rate of 8 right out
        // of 10.
        JSONObject rec = new JSONObject(true);
        rec.put("examId", AppServer.store().nextId());
        rec.put("subjectType", 1);
        rec.put("chapterId", 1011);
        rec.put("title", "第一节 会计基本假设与会计基础");
        rec.put("totalTime", 1800);
        rec.put("submitTime", System.currentTimeMillis());
        rec.put("doneNum", 10);
        rec.put("correctNum", 8);
        a.records.add(rec);
        a.studySeconds += 1800;
        // daily maps today's key to a question count. merge with Integer::sum adds 10 to any count
        // already there, so two calls on the same day give 20.
        a.daily.merge(Store.today(), 10, Integer::sum);
    }

    /** The calendar of the logged-in user: a web page's "goEnergyPage" opens the task page, whose calendar icon opens it. */
    static Activity openCalendar() throws Exception {
        MyTabTest.openMyTab(); // the app runs, with the user's info loaded
        // about:blank gives a page with no content. Only the JavaScript bridge the WebActivity
        // registers as cpaAndroid is needed. Every caller logs in before this.
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        web.putExtra("url", "about:blank");
        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("cpaAndroid");
        // The bridge is only reached here as an Object, so goEnergyPage is looked up by reflection
        // with one String parameter and called with an empty string.
        Method go = bridge.getClass().getMethod("goEnergyPage", String.class);
        go.invoke(bridge, "");
        Activity task = AppRun.startNext();
        assertEquals(TaskActivity.class, task.getClass());
        AppRun.tap(task.findViewById(R.id.iv_calender));
        Activity calendar = AppRun.startNext();
        assertEquals(StudyCalenderActivity.class, calendar.getClass());
        return calendar;
    }

    /**
     * Before 03:00 the calendar opens on the day before (the code's rule for late study); the user
     * then taps today's date, the day practised.
     */
    private static void onToday(Activity calendar) {
        // HOUR_OF_DAY above 2 means 03:00 or later, when the calendar already opens on today and
        // nothing is tapped. At 02:59 the hour is 2, so the tap below runs.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 2) {
            return;
        }
        Miui9Calendar days = calendar.findViewById(R.id.calendar_view);
        // If today is not on the page shown, for example at 01:00 on the first of a month when the
        // previous day belongs to last month, the next-month arrow moves to it.
        if (!days.getCurrPagerDateList().contains(LocalDate.now())) {
            AppRun.tap(calendar.findViewById(R.id.iv_calendar_next_month));
        }
        // The page's dates are laid out in rows of 7. Index 9, for example, is the cell at row 1,
        // column 2 of the first child's grid.
        int i = days.getCurrPagerDateList().indexOf(LocalDate.now());
        AppRun.tap(((ViewGroup) ((ViewGroup) days.getChildAt(0)).getChildAt(i / 7)).getChildAt(i % 7));
    }

    /**
     * Waits up to 10 seconds for the dialog under the tag to show, then returns it. On timeout,
     * the message carries the tag, the latest toast and the screen text.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        FragmentActivity fa = (FragmentActivity) activity;
        assertTrue(tag + " " + ShadowToast.getTextOfLatestToast() + " " + AppRun.screen(activity),
                AppRun.waitFor(() -> AppRun.shown(fa.getSupportFragmentManager().findFragmentByTag(tag)), 10000));
        return (DialogFragment) fa.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the calendar's own data and closes the first-visit motto dialog if the app shows it. */
    private static void loaded(Activity calendar) {
        // The user name CPA学员 appearing marks the calendar's data as loaded.
        assertTrue(AppRun.waitFor(() -> "CPA学员".equals(((TextView) calendar.findViewById(R.id.tv_user_name)).getText().toString()), 10000));
        assertTrue(AppRun.waitFor(AppRun::answered, 10000)); // the first-visit dialog comes with the same reply
        // The dialog is looked up once, after the reply, and dismissed only if it is there.
        DialogFragment setting = (DialogFragment) ((FragmentActivity) calendar).getSupportFragmentManager().findFragmentByTag("CalendarSettingDialog");
        if (setting != null) {
            setting.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private static JSONObject calendarState(Store.Account a) {
        // get returns null for an account that has no entry, which the motto wait checks for.
        Map<Long, JSONObject> all = AppServer.store().state("my.calendar", HashMap::new);
        return all.get(a.id);
    }

    @Test
    public void todaysStudyStatsLikeAndMotto() throws Exception {
        // Records and daily counts are cleared first, so the totals below come from this one
        // practice alone.
        Store.Account me = AppServer.store().byPhone(MyTabTest.PHONE);
        me.records.clear();
        me.daily.clear();
        practisedToday(me);
        MyTabTest.login();
        Activity calendar = openCalendar();
        StudyCalenderActivity screen = (StudyCalenderActivity) calendar;

        // the first visit asks for a motto, starting from the server's default
        DialogFragment setting = dialog(calendar, "CalendarSettingDialog");
        EditText motto = setting.requireView().findViewById(R.id.et_motto);
        assertEquals("每天进步一点点", motto.getText().toString());
        motto.setText("");
        // The toast is checked without waiting, so the refusal of an empty motto comes straight
        // from the dialog.
        AppRun.tap(setting.requireView().findViewById(R.id.tv_commit));
        assertEquals("请输入座右铭", ShadowToast.getTextOfLatestToast());
        motto.setText("稳扎稳打");
        AppRun.tap(setting.requireView().findViewById(R.id.tv_commit));
        // The save is checked in the server store first, then in the calendar's motto text.
        assertTrue(AppRun.waitFor(() -> calendarState(me) != null && "稳扎稳打".equals(calendarState(me).getString("motto")), 10000));
        assertTrue(AppRun.waitFor(() -> "稳扎稳打".equals(((TextView) calendar.findViewById(R.id.tv_motto)).getText().toString()), 10000));
        // Today is selected before the day figures are read, since the calendar may have opened on
        // yesterday.
        onToday(calendar);

        // the year's totals, today's progress against the daily goal and the subject's numbers
        assertEquals("10", ((TextView) calendar.findViewById(R.id.tv_year_topic_number)).getText().toString());
        assertEquals("30", ((TextView) calendar.findViewById(R.id.tv_year_learn_time)).getText().toString());
        // The view holds only the day's done part followed by a slash. 30 is the 1800 seconds in
        // minutes.
        assertTrue(AppRun.waitFor(() -> "30/".equals(((TextView) calendar.findViewById(R.id.tv_select_date_time)).getText().toString()), 10000));
        assertEquals("10/", ((TextView) calendar.findViewById(R.id.tv_select_date_topic)).getText().toString());
        assertTrue(AppRun.shown(calendar.findViewById(R.id.tv_select_date_topic)));
        assertFalse(calendar.findViewById(R.id.tv_baidu_study_time).isShown()); // no net-disk study that day
        // 80 is 8 right out of 10 done, as a percentage.
        assertEquals("80", ((TextView) calendar.findViewById(R.id.tv_today_topic_rate)).getText().toString());

        // a like on the own calendar, and taking it back
        assertTrue(AppRun.waitFor(() -> screen.getMLikeInfoBean() != null, 10000));
        // Each tap on the floating view toggles the like, and the test waits for the screen's like
        // info after each one: first liked with 1 like, then back to 0.
        AppRun.tap(screen.getFloatingView());
        assertTrue(AppRun.waitFor(() -> screen.getMLikeInfoBean().isLiked == 1, 10000));
        assertEquals(1, screen.getMLikeInfoBean().likeCount);
        AppRun.tap(screen.getFloatingView());
        assertTrue(AppRun.waitFor(() -> screen.getMLikeInfoBean().isLiked == 0, 10000));
        assertEquals(0, screen.getMLikeInfoBean().likeCount);
    }

    @Test
    public void clockInSharedToQqIsStored() throws Exception {
        // Nothing is cleared here, so this record adds to any left in the account by other tests
        // in the class.
        Store.Account me = AppServer.store().byPhone(MyTabTest.PHONE);
        practisedToday(me);
        MyTabTest.login();
        Activity calendar = openCalendar();
        loaded(calendar);
        onToday(calendar);
        // The clock tile's click listener is awaited, since a tap before it is set would reach
        // nothing.
        assertTrue(AppRun.waitFor(() -> calendar.findViewById(R.id.fl_clock).hasOnClickListeners(), 10000));
        AppRun.tap(calendar.findViewById(R.id.fl_clock));
        // the calendar fragment shows it
        androidx.fragment.app.FragmentManager inFragment = ((StudyCalenderActivity) calendar).getFragmentCalendar().getChildFragmentManager();
        // The clock dialog is shown through the calendar fragment's child fragment manager, not
        // the activity's, so it is looked up there.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(inFragment.findFragmentByTag("ShowCalendarClockDialog")), 10000));
        DialogFragment clock = (DialogFragment) inFragment.findFragmentByTag("ShowCalendarClockDialog");
        TextView share = clock.requireView().findViewById(R.id.tv_share);
        assertEquals("分享打卡", share.getText().toString());
        AppRun.tap(share);
        Activity card = AppRun.startNext();
        assertEquals(ShareClockActivity.class, card.getClass());
        assertEquals("坚持就是胜利", ((TextView) card.findViewById(R.id.tv_share_text)).getText().toString());

        // QQ installed and storage allowed: the card goes to QQ, whose reply counts as shared
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        // Registering a package under QQ's package name makes the app see QQ as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // Gives the QQ package a screen for mqqapi links, so the share intent has somewhere to go.
        AppRun.installScreen(Tencent.QQ_PACKAGE, "mqqapi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRun.tap(card.findViewById(R.id.ll_qq));
        // Started-for-result intents are drained in a loop, since other screens may have been
        // started too. Only the last one addressed to the QQ package is kept.
        java.util.concurrent.atomic.AtomicReference<org.robolectric.shadows.ShadowActivity.IntentForResult> toQq = new java.util.concurrent.atomic.AtomicReference<>();
        assertTrue(AppRun.waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(card).getNextStartedActivityForResult()) != null; ) {
                if (Tencent.QQ_PACKAGE.equals(i.intent.getPackage())) {
                    toQq.set(i);
                }
            }
            return toQq.get() != null;
        }, 10000));
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = toQq.get();
        assertEquals("mqqapi", sent.intent.getData().getScheme());
        // The card receives a reply whose ret is 0 as QQ's result. The success toast and the
        // finished card then mark the share as done.
        Intent reply = new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}");
        shadowOf(card).receiveResult(sent.intent, Activity.RESULT_OK, reply);
        assertTrue(AppRun.waitFor(card::isFinishing, 10000));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Clock-ins are stored per account id as a set of day keys, and today's key must be among
        // them.
        @SuppressWarnings("unchecked")
        Map<Long, Set<String>> clocked = AppServer.store().state("my.clockIns", HashMap::new);
        assertTrue(clocked.get(me.id).contains(Store.today()));
    }

    @Test
    public void honourBadgesAndShowingOneOff() throws Exception {
        Store.Account me = AppServer.store().byPhone(MyTabTest.PHONE);
        me.badges.add("初露锋芒"); // handed out at start by the badge popup (10 answers)
        MyTabTest.login();
        Activity calendar = openCalendar();
        loaded(calendar);
        // The badge name appears once the calendar's honour data arrives.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(calendar).contains("初露锋芒"), 10000));
        // the badges' row in place of the empty-wall note
        assertTrue(AppRun.shown(calendar.findViewById(R.id.ll_honor_show)));
        assertFalse(AppRun.screen(calendar).contains("还没有获得勋章"));

        AppRun.tap(calendar.findViewById(R.id.cl_honor));
        Activity wall = AppRun.startNext();
        assertEquals(HonorActivity.class, wall.getClass());
        // The wall's total is compared with the account's badge count, so badges left by other
        // tests in the class still match.
        assertTrue(AppRun.waitFor(() -> String.valueOf(me.badges.size()).equals(((TextView) wall.findViewById(R.id.tv_total_honor)).getText().toString()), 10000));
        // The window is laid out before the badge row is searched for by its text.
        CorrectTest.layOut(wall.getWindow().getDecorView());
        CorrectTest.tapRow(wall.getWindow().getDecorView(), "初露锋芒");
        Activity badge = AppRun.startNext();
        assertEquals(HonorViewPagerActivity.class, badge.getClass());
        // The badge detail states its rule of ten answers in total.
        assertTrue(AppRun.screen(badge).contains("累计做题10道"));
        AppRun.tap(badge.findViewById(R.id.tv_show_off));
        Activity card = AppRun.startNext();
        assertEquals(ShareSingleHonorActivity.class, card.getClass());
        assertEquals("初露锋芒", ((TextView) card.findViewById(R.id.tv_honor)).getText().toString());
        assertNotNull(card.findViewById(R.id.ll_qq));
    }
}

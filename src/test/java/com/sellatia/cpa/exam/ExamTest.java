/*
 * Robolectric UI tests of mock and real papers, the mock race, exam points and subjective topics,
 * run against an in-process AppServer with its Store. Before each test, the account's topic stats,
 * wrong topics and records are cleared, along with the server's open sittings and race enrolments,
 * and then the account logs in, so every test starts from the same seeded state. Tests enter from
 * the topic tab and follow each started activity through next(). They then check both the screen
 * text and what the server stored. The nested SystemCalendar is a content provider that records
 * calendar inserts for the enrolment test.
 */
package com.sellatia.cpa.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.topic.TopicBankTest;
import com.sellatia.cpa.wrongbook.WrongBookTest;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.home.HomeTopicFragment;
import com.sellatia.cpa.ui.home.topic.TopicTabFragment;
import com.sellatia.cpa.ui.mock.MockActivity;
import com.sellatia.cpa.ui.mock.MockListFragment;
import com.sellatia.cpa.ui.mock.MockNoticeActivity;
import com.sellatia.cpa.ui.mock.MockResultActivity;
import com.sellatia.cpa.ui.mock.MockTopicActivity;
import com.sellatia.cpa.ui.mock.RankActivity;
import com.sellatia.cpa.ui.exampoint.ExamPointListActivity;
import com.sellatia.cpa.ui.exampoint.ExamPointTopicActivity;
import com.sellatia.cpa.ui.mock.race.MockRaceActivity;
import com.sellatia.cpa.ui.mock.race.MockRaceRankActivity;
import com.sellatia.cpa.ui.mock.race.MockRaceShareRecordActivity;
import com.sellatia.cpa.ui.mock.race.MockRaceShareRewardActivity;
import com.sellatia.cpa.ui.mock.race.MockRaceResultActivity;
import com.sellatia.cpa.ui.mock.race.MockRaceTopicActivity;
import com.sellatia.cpa.ui.subjective.SubjectiveAnalysisActivity;
import com.sellatia.cpa.ui.subjective.SubjectiveSelectionActivity;
import com.sellatia.cpa.ui.subjective.SubjectiveSelectionListActivity;
import com.sellatia.cpa.ui.subjective.SubjectiveTopicActivity;
import com.sellatia.cpa.ui.topic.ObjectiveTopicFragment;
import com.sellatia.cpa.ui.topic.SubjectiveTopicFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import server.AppServer;
import server.Store;

/** Mock and real papers, sitting a mock, the mock race, exam points and subjective topics. */
@RunWith(RobolectricTestRunner.class)
// the WeChat SDK's classes carry no stack map frames (fine on Android, refused by the JVM's
// verifier): instrumented, they are rewritten with frames
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ExamTest {

    /**
     * The seeded account used for login, for the per-test reset and for reading back what the
     * server stored.
     */
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Before
    public void login() {
        // The reset runs before login, so no record, wrong topic, stat, sitting or enrolment
        // carries over from an earlier test.
        Store.Account me = AppServer.store().byPhone(PHONE);
        me.ostat.clear();
        me.wrong.clear();
        me.records.clear();
        sittings().clear();
        AppServer.store().state("exam.enrolled", java.util.HashMap::new).clear();
        AppRun.login(PHONE, "cpa123456");
    }

    // ---- helpers ----

    /** Waits for the app to start an activity of the type and starts it (resumed), keeping its controller. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        // Builds the activity from the intent that AppRun saw sent for that class and runs it to
        // resumed. Returning the controller lets a test pause and resume it later.
        return Robolectric.buildActivity(expected, AppRun.sentIntent(expected)).setup();
    }

    private static boolean shows(Activity activity, String text) {
        // Plain substring check on AppRun's text dump of the activity's screen.
        return AppRun.screen(activity).contains(text);
    }

    private static void waitShows(Activity activity, String text) {
        // Polls for up to 10 s; on failure the message carries the whole screen text.
        assertTrue(text + " not in " + AppRun.screen(activity), AppRun.waitFor(() -> shows(activity, text), 10000));
    }

    /** The list row (direct child of a RecyclerView) holding the view. */
    private static View row(View view) {
        // Climbs until the parent is a RecyclerView, so the view must sit inside a list or the
        // loop runs past the list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static MockListFragment mockList(FragmentActivity activity, int type) {
        // One MockActivity can hold several list fragments, one per paper type; this picks the one
        // whose type matches. Throws AssertionError naming the type when none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MockListFragment && ((MockListFragment) f).getType() == type) {
                return (MockListFragment) f;
            }
        }
        throw new AssertionError("no mock list of type " + type);
    }

    /** Swipes to the topic's page and taps the option with this letter. */
    private static void choose(FragmentActivity activity, long topicId, String letter) {
        // Scans every fragment for the objective topic page of this topic id; if several match,
        // the last one found is used.
        ObjectiveTopicFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ObjectiveTopicFragment && ((ObjectiveTopicFragment) f).getTopic() != null
                    && ((ObjectiveTopicFragment) f).getTopic().getTopicId() == topicId) {
                page = (ObjectiveTopicFragment) f;
            }
        }
        assertNotNull("page of topic " + topicId, page);
        ((ViewPager) activity.findViewById(R.id.view_page)).setCurrentItem(page.getTopic().getIndex(), false);
        View options = page.requireView().findViewById(R.id.recycler_view_topic);
        assertTrue("option " + letter + " of topic " + topicId + " " + AppRun.screen(activity),
                AppRun.waitFor(() -> AppRun.withText(options, letter) != null, 5000));
        // The tap goes to the row's view_item, the part of the option row that takes the choice.
        AppRun.tap(TopicBankTest.inView(row(AppRun.withText(options, letter)).findViewById(R.id.view_item)));
        // Waits until the topic's commit string holds the letter, so the answer is really recorded
        // before the next step.
        assertTrue(AppRun.waitFor(() -> TopicBankTest.topicPage(activity, topicId).getTopic().getCommitString().contains(letter), 5000));
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentManager fm, String tag) {
        // Dialogs are shown as fragments; waits up to 5 s for the tag before casting.
        assertTrue(tag + " not shown", AppRun.waitFor(() -> fm.findFragmentByTag(tag) != null, 5000));
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    private static Map<Long, JSONObject> sittings() {
        // Open sittings on the server, keyed by id. LinkedHashMap keeps insertion order, so
        // iterator().next() in the mock test gives the first sitting opened.
        return AppServer.store().state("exam.sittings", LinkedHashMap::new);
    }

    // ---- papers and ranking ----

    @Test
    public void mockListShowsPapersAndOpensRanking() {
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_mock));
        MockActivity mock = next(MockActivity.class).get();
        waitShows(mock, "全真模考（一）");
        // "2人已做" is the paper's count of people who sat it, taken from the seeded results.
        assertTrue(AppRun.screen(mock), shows(mock, "2人已做"));
        assertTrue(AppRun.screen(mock), shows(mock, "开始考试"));

        // the ranking of the paper: the seeded results, best first
        View list = mockList(mock, MockListFragment.Companion.getTYPE_MOCK()).requireView();
        // Each paper row has its own rank button; the row is found through its "开始考试" text.
        AppRun.tap(row(AppRun.withText(list, "开始考试")).findViewById(R.id.tv_rank));
        RankActivity rank = next(RankActivity.class).get();
        waitShows(rank, "张同学");
        // The seeded results, best first: the first place holds "张同学" with 13.5, the second "李同学".
        assertEquals("张同学", ((TextView) rank.findViewById(R.id.tv_user1)).getText().toString());
        assertEquals("13.5", ((TextView) rank.findViewById(R.id.tv_score1)).getText().toString());
        assertEquals("李同学", ((TextView) rank.findViewById(R.id.tv_user2)).getText().toString());
    }

    @Test
    public void realPaperForVipOnlyIsRefusedToNonVip() {
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_real_exam));
        MockActivity mock = next(MockActivity.class).get();
        waitShows(mock, "2021年注册会计师《会计》真题");
        View list = mockList(mock, MockListFragment.Companion.getTYPE_REAL()).requireView();
        // the VIP paper is listed first
        RecyclerView rv = AppRun.find(list, RecyclerView.class);
        // Row 0 is the VIP paper; its commit button must be refused with the VIP toast.
        AppRun.tap(rv.getChildAt(0).findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(() -> "该试卷为VIP专享，开通VIP后即可作答".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refusal happens before any sitting is opened on the server.
        assertTrue(sittings().isEmpty());
    }

    // ---- sitting a mock and handing it in ----

    @Test
    public void sitMockCachesAnswersAndHandsIn() {
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_mock));
        MockActivity mock = next(MockActivity.class).get();
        waitShows(mock, "开始考试");
        MockListFragment listFragment = mockList(mock, MockListFragment.Companion.getTYPE_MOCK());
        AppRun.tap(row(AppRun.withText(listFragment.requireView(), "开始考试")).findViewById(R.id.tv_commit));
        DialogFragment notice = dialog(listFragment.getChildFragmentManager(), "MockNoticeDialog");
        // the notice shows the mock's window as the server keeps it
        Map<Long, JSONObject> windows = AppServer.store().state("exam.races", java.util.HashMap::new);
        assertEquals(com.sellatia.cpa.util.DateUtil.mill2DateDay(windows.get(301L).getLongValue("examBeginDay")) + "-"
                        + com.sellatia.cpa.util.DateUtil.mill2DateDay(windows.get(301L).getLongValue("examEndDay")),
                ((TextView) notice.getDialog().findViewById(R.id.tv_start_time)).getText().toString());
        AppRun.tap(notice.getDialog().findViewById(R.id.tv_confirm));

        MockNoticeActivity rules = next(MockNoticeActivity.class).get();
        // The rules screen's count and full score; the result screen later repeats the same 15.0.
        assertTrue(AppRun.screen(rules), shows(rules, "总题： 4题"));
        assertEquals("总分： 15.0分", ((TextView) rules.findViewById(R.id.tv_mark)).getText().toString());
        AppRun.tap(rules.findViewById(R.id.btn_enter));
        ActivityController<MockTopicActivity> sitting = next(MockTopicActivity.class);
        MockTopicActivity exam = sitting.get();
        // Waits until the pages of both topics to be answered exist.
        assertTrue(AppRun.waitFor(() -> TopicBankTest.topicPage(exam, 10001) != null && TopicBankTest.topicPage(exam, 10005) != null, 10000));
        choose(exam, 10001, "B");
        choose(exam, 10005, "A");

        // leaving the screen caches the answers on the server
        sitting.pause();
        // The first sitting opened. Pausing must send the cached answers, so this waits for
        // otopicList's first entry to hold "B".
        JSONObject open = sittings().values().iterator().next();
        assertTrue(open.toJSONString(), AppRun.waitFor(() -> open.getJSONArray("otopicList") != null
                && "B".equals(open.getJSONArray("otopicList").getJSONObject(0).getString("answer")), 10000));
        // Resumed again before the commit taps reach the activity.
        sitting.resume();

        AppRun.tap(exam.findViewById(R.id.tv_commit_exam));
        AppRun.tap(dialog(exam.getSupportFragmentManager(), "CommitConfirmDialog").getDialog().findViewById(R.id.tv_confirm));
        MockResultActivity result = next(MockResultActivity.class).get();
        // Only the answers chosen count toward the score of 1.5, shown out of the 15.0 full score.
        waitShows(result, "1.5");
        // the same full score as the rules, the subjective topic's points counted
        assertEquals(result.getString(R.string.str_total_score) + "15.0", ((TextView) result.findViewById(R.id.tv_total_score)).getText().toString());
        // the report's notice beside its rank
        AppRun.tap(result.findViewById(R.id.iv_notice));
        // The report notice opens as a popup window; its content must show "报告说明".
        assertTrue(AppRun.waitFor(() -> AppRun.shown(AppRun.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "报告说明")), 5000));

        Store.Account me = AppServer.store().byPhone(PHONE);
        // Handing in writes exactly one record of type 1 with a total of 1.5, and marks the cached
        // sitting as handed.
        assertEquals(1, me.records.size());
        JSONObject rec = me.records.get(0);
        assertEquals(1, rec.getIntValue("type"));
        assertEquals(1.5f, rec.getFloatValue("totalScore"), 0.001f);
        assertTrue(open.getBooleanValue("handed"));
    }

    // ---- exam points ----

    /** The view (or its nearest ancestor) that has a click listener. */
    private static View clickable(View view) {
        // Climbs to the nearest ancestor with a click listener; text views inside list rows are
        // often not clickable themselves.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void examPointsShowChaptersAndProgress() {
        // one topic of the point "会计基本假设" answered right before
        AppServer.store().byPhone(PHONE).ostat.put(10001L, new int[]{1, 1, 0, 1});
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_exam_point));
        ExamPointListActivity list = next(ExamPointListActivity.class).get();
        waitShows(list, "第一章 总论");
        String screen = AppRun.screen(list);
        View point = AppRun.withText(list.getWindow().getDecorView(), "会计基本假设");
        assertNotNull(screen, point);
        View row = clickable(point);
        // The point has two topics and one has been done: "1/2". That one was right, hence "100%".
        assertNotNull(AppRun.withText(row, "做题: 1/2"));
        assertNotNull(AppRun.withText(row, "100%"));
    }

    @Test
    public void practiseExamPointAndSubmit() {
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_exam_point));
        ExamPointListActivity list = next(ExamPointListActivity.class).get();
        assertTrue(AppRun.waitFor(() -> AppRun.withText(list.getWindow().getDecorView(), "会计基本假设") != null, 10000));
        // the chapter's row opens its exam points
        AppRun.tap(row(AppRun.withText(list.getWindow().getDecorView(), "第一章 总论")));
        AppRun.tap(clickable(AppRun.withText(list.getWindow().getDecorView(), "会计基本假设")));
        ExamPointTopicActivity topics = next(ExamPointTopicActivity.class).get();
        assertTrue(AppRun.waitFor(() -> TopicBankTest.topicPage(topics, 10001) != null && TopicBankTest.topicPage(topics, 10002) != null, 10000));
        // B is taken as right for 10001 and A as wrong for 10002: one right of two gives "50" on
        // the result, and 10002 lands in the wrong book.
        choose(topics, 10001, "B");
        choose(topics, 10002, "A");
        AppRun.tap(topics.findViewById(R.id.tv_commit_exam));
        MockResultActivity result = next(MockResultActivity.class).get();
        waitShows(result, "50");

        Store.Account me = AppServer.store().byPhone(PHONE);
        assertEquals(1, me.records.size());
        // The record takes the exam point's name as its title.
        assertEquals("会计基本假设", me.records.get(0).getString("title"));
        assertTrue(me.wrong.containsKey(10002L));
    }

    // ---- subjective topics ----

    @Test
    public void featuredSubjectiveTopicsByChapter() {
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_subject));
        SubjectiveSelectionActivity chapters = next(SubjectiveSelectionActivity.class).get();
        waitShows(chapters, "第二章 存货");
        AppRun.tap(clickable(AppRun.withText(chapters.getWindow().getDecorView(), "第二章 存货")));
        SubjectiveSelectionListActivity list = next(SubjectiveSelectionListActivity.class).get();
        waitShows(list, "计算分析题");
        String screen = AppRun.screen(list);
        // Records were cleared before the test, so the topic shows no practice and no takers.
        assertTrue(screen, screen.contains("练习0次"));
        assertTrue(screen, screen.contains("0人已做"));
    }

    @Test
    public void quickBrushSubjectiveTopicsByChapter() {
        // the tax subject's page of the topic tab: its quick-brush topics
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.tap(main.findViewById(R.id.ll_topic));
        // Waits for the topic fragment to become visible; a timeout is not asserted here, and the
        // lines after it fail instead.
        AppRun.waitFor(() -> main.getFragmentTopic() != null && main.getFragmentTopic().isVisible(), 5000);
        HomeTopicFragment home = main.getFragmentTopic();
        ViewPager pager = home.requireView().findViewById(R.id.view_page);
        TopicTabFragment tax = null;
        // Steps through the subject pages until the selected subject's dict code is 4, then takes
        // the TopicTabFragment of that subject. The loop stops as soon as one is found.
        for (int i = 0; i < pager.getAdapter().getCount() && tax == null; i++) {
            pager.setCurrentItem(i, false);
            // Waits for layout after each page switch, so the selected subject has changed before
            // it is read.
            assertTrue(AppRun.waitFor(() -> !pager.isLayoutRequested(), 5000));
            if (com.sellatia.cpa.MyApplication.getContext().getSelectSubject().getDictCode() == 4) {
                for (Fragment f : home.getChildFragmentManager().getFragments()) {
                    if (f instanceof TopicTabFragment && ((TopicTabFragment) f).getSubject().getDictCode() == 4) tax = (TopicTabFragment) f;
                }
            }
        }
        assertNotNull(tax);
        AppRun.tap(tax.requireView().findViewById(R.id.ll_quick_subject));
        com.sellatia.cpa.ui.subjective.QuickSubjectiveSelectionActivity chapters = next(com.sellatia.cpa.ui.subjective.QuickSubjectiveSelectionActivity.class).get();
        waitShows(chapters, "第二章 增值税法");
        AppRun.tap(clickable(AppRun.withText(chapters.getWindow().getDecorView(), "第二章 增值税法")));
        SubjectiveSelectionListActivity list = next(SubjectiveSelectionListActivity.class).get();
        waitShows(list, "练习0次");
    }

    @Test
    public void answerSubjectiveTopicAndSeeAnalysis() {
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_subject));
        SubjectiveSelectionActivity chapters = next(SubjectiveSelectionActivity.class).get();
        waitShows(chapters, "第二章 存货");
        AppRun.tap(clickable(AppRun.withText(chapters.getWindow().getDecorView(), "第二章 存货")));
        SubjectiveSelectionListActivity list = next(SubjectiveSelectionListActivity.class).get();
        waitShows(list, "开始做题");
        AppRun.tap(AppRun.withText(list.getWindow().getDecorView(), "开始做题"));
        SubjectiveTopicActivity topic = next(SubjectiveTopicActivity.class).get();
        // Waits for the subjective page, then takes the last SubjectiveTopicFragment found.
        assertTrue(AppRun.waitFor(() -> topic.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SubjectiveTopicFragment), 10000));
        SubjectiveTopicFragment page = null;
        for (Fragment f : topic.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubjectiveTopicFragment) page = (SubjectiveTopicFragment) f;
        }
        assertNotNull(page);
        ((android.widget.EditText) page.requireView().findViewById(R.id.et_input)).setText("可变现净值210万元");
        // question 2 from its tab, answered in the same input
        AppRun.tap(clickable(AppRun.withText(page.requireView(), "问题二")));
        assertEquals(1, ((ViewPager) page.requireView().findViewById(R.id.view_page)).getCurrentItem());
        android.widget.EditText input = page.requireView().findViewById(R.id.et_input);
        assertTrue(AppRun.shown(input));
        input.setText("不需要计提存货跌价准备");
        AppRun.tap(topic.findViewById(R.id.tv_commit_exam));
        // The confirm dialog is not waited for; it is tapped only when it is already shown.
        DialogFragment confirm = (DialogFragment) topic.getSupportFragmentManager().findFragmentByTag("CommitConfirmDialog");
        if (confirm != null) AppRun.tap(confirm.getDialog().findViewById(R.id.tv_confirm));
        SubjectiveAnalysisActivity analysis = next(SubjectiveAnalysisActivity.class).get();
        waitShows(analysis, "210");

        Store.Account me = AppServer.store().byPhone(PHONE);
        assertEquals(1, me.records.size());
        // The record keeps both answers under the first subjective topic, in the order they were
        // entered.
        assertEquals("可变现净值210万元", me.records.get(0).getJSONArray("stopics").getJSONObject(0)
                .getJSONArray("answers").getJSONObject(0).getString("answer"));
        assertEquals("不需要计提存货跌价准备", me.records.get(0).getJSONArray("stopics").getJSONObject(0)
                .getJSONArray("answers").getJSONObject(1).getString("answer"));
    }

    // ---- the mock race ----

    private static final long RACE = 401L;

    /** The race's times on the server (exam.races state, filled when the server started). */
    private static JSONObject raceTimes() {
        // Returns the live JSONObject held in the server's map, so a put by a test changes the
        // times the server serves.
        Map<Long, JSONObject> races = AppServer.store().state("exam.races", java.util.HashMap::new);
        return races.get(RACE);
    }

    /** From the topic tab's race banner to the race page. */
    private static MockRaceActivity openRace() {
        View tab = WrongBookTest.topicTab().requireView();
        // Waits for the race banner's text, then taps its clickable ancestor.
        assertTrue(AppRun.waitFor(() -> AppRun.withText(tab, "2026年CPA《会计》万人模考大赛") != null, 10000));
        AppRun.tap(clickable(AppRun.withText(tab, "2026年CPA《会计》万人模考大赛")));
        return next(MockRaceActivity.class).get();
    }

    @Test
    public void enrolInRaceAddToCalendarAndSeeTicket() {
        // the race's exam starts in two hours: until then the page offers enrolment only
        raceTimes().put("examBeginDay", System.currentTimeMillis() + 2 * 3600_000L);
        // Calendar permissions are granted and SystemCalendar is registered under the calendar
        // authority before the race page opens. Creating the provider also empties its event list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        Robolectric.buildContentProvider(SystemCalendar.class).create(android.provider.CalendarContract.AUTHORITY);
        MockRaceActivity race = openRace();
        waitShows(race, "立即报名");
        // The left commit button stays hidden while the exam has not started.
        assertFalse(AppRun.shown(race.findViewById(R.id.tv_commit_left)));
        AppRun.tap(AppRun.withText(race.getWindow().getDecorView(), "立即报名"));
        AppRun.tap(dialog(race.getSupportFragmentManager(), "AddMockToCalendarDialog").getDialog().findViewById(R.id.tv_confirm));

        DialogFragment ticket = dialog(race.getSupportFragmentManager(), "showEnrollSuccessDialog");
        // Enrolments map each race to account ids, and each id to its ticket number. The ticket
        // dialog must show the number stored for this account.
        Map<Long, Map<Long, String>> enrolled = AppServer.store().state("exam.enrolled", java.util.HashMap::new);
        String number = enrolled.get(RACE).get(AppServer.store().byPhone(PHONE).id);
        assertNotNull(number);
        assertTrue(AppRun.waitFor(() -> ticket.getDialog() != null
                && number.equals(((TextView) ticket.getDialog().findViewById(R.id.tv_ticket_code)).getText().toString()), 10000));
        // the exam's start went into the system calendar
        assertEquals("2026年CPA《会计》万人模考大赛", SystemCalendar.events.get(0).getAsString(android.provider.CalendarContract.Events.TITLE));
        // The inserted event starts at the race's examBeginDay that this test set above.
        assertEquals(raceTimes().getLongValue("examBeginDay"), (long) SystemCalendar.events.get(0).getAsLong(android.provider.CalendarContract.Events.DTSTART));
    }

    @Test
    public void sitRaceSeeResultAndRank() {
        // Begins an hour ago, so the race is open and the page offers "开始考试".
        raceTimes().put("examBeginDay", System.currentTimeMillis() - 3600_000L);
        MockRaceActivity race = openRace();
        waitShows(race, "开始考试");
        AppRun.tap(AppRun.withText(race.getWindow().getDecorView(), "开始考试"));
        MockNoticeActivity rules = next(MockNoticeActivity.class).get();
        AppRun.tap(rules.findViewById(R.id.btn_enter));
        MockRaceTopicActivity exam = next(MockRaceTopicActivity.class).get();
        // All three answered topics need their pages before choosing.
        assertTrue(AppRun.waitFor(() -> TopicBankTest.topicPage(exam, 10001) != null && TopicBankTest.topicPage(exam, 10004) != null
                && TopicBankTest.topicPage(exam, 10005) != null, 10000));
        choose(exam, 10001, "B");
        choose(exam, 10004, "A");
        choose(exam, 10005, "C");
        AppRun.tap(exam.findViewById(R.id.tv_commit_exam));
        AppRun.tap(dialog(exam.getSupportFragmentManager(), "CommitConfirmDialog").getDialog().findViewById(R.id.tv_confirm));

        MockRaceResultActivity result = next(MockRaceResultActivity.class).get();
        waitShows(result, "4.5分");
        // A race hand-in is stored as a record of type 6.
        assertEquals(6, AppServer.store().byPhone(PHONE).records.get(0).getIntValue("type"));
        // the share record card of this result
        AppRun.tap(result.findViewById(R.id.tv_share));
        waitShows(next(MockRaceShareRecordActivity.class).get(), "4.5");
        // seeded results 6.5 and 3.0: second of three
        AppRun.tap(result.findViewById(R.id.tv_view));
        MockRaceRankActivity rank = next(MockRaceRankActivity.class).get();
        waitShows(rank, "张同学");
        waitShows(rank, "4.5");
        // the reward card of the rank
        AppRun.tap(rank.findViewById(R.id.iv_share));
        next(MockRaceShareRewardActivity.class).get();
    }

    /** The device's calendar: one local calendar; events and reminders added are kept. */
    public static class SystemCalendar extends android.content.ContentProvider {
        /**
         * Static, so the test can read the inserted rows without a handle to the provider;
         * onCreate empties it for each registration.
         */
        static final java.util.List<android.content.ContentValues> events = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            events.clear();
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Always returns one row with _ID 1, whatever the URI or selection, so any lookup
            // finds calendar 1.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.CalendarContract.Calendars._ID});
            c.addRow(new Object[]{1L});
            return c;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Keeps the values only when the URI path starts with the Events path; inserts to any
            // other path are not added.
            if (uri.getPath().startsWith(android.provider.CalendarContract.Events.CONTENT_URI.getPath())) events.add(values);
            // Returns the URI without its query, with the current list size as id; the first event
            // gets id 1.
            return android.content.ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), events.size());
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            // Nothing is ever deleted or updated; both report 0 rows.
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Robolectric tests that drive the app's screens against the in-process AppServer and check both
 * what the screens show and what the server's Store records for the test account. The server is
 * started once per class, and each test then logs in again through TopicBankTest.freshLogin, so it
 * starts with empty records, collects, settings and Room cache. Each step taps a view, takes the
 * activity it started through AppRun.startNext and polls with AppRun.waitFor until network replies
 * and page creation have arrived. Shared helpers from TopicBankTest locate topic pages, list rows,
 * dialogs and shown texts.
 */
package com.sellatia.cpa.topic;

import static com.sellatia.cpa.topic.TopicBankTest.choose;
import static com.sellatia.cpa.topic.TopicBankTest.dialog;
import static com.sellatia.cpa.topic.TopicBankTest.findText;
import static com.sellatia.cpa.topic.TopicBankTest.openChapterList;
import static com.sellatia.cpa.topic.TopicBankTest.openTopicTab;
import static com.sellatia.cpa.topic.TopicBankTest.page;
import static com.sellatia.cpa.topic.TopicBankTest.row;
import static com.sellatia.cpa.AppRun.startNext;
import static com.sellatia.cpa.topic.TopicBankTest.text;
import static com.sellatia.cpa.topic.TopicBankTest.topicPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.db.DBHelper;
import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamDB;
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.request.CommitPracticeTopicBean;
import com.sellatia.cpa.mvp.bean.request.CommitSubjectTopicBean;
import com.sellatia.cpa.ui.home.topic.TopicTabFragment;
import com.sellatia.cpa.ui.mock.MockResultActivity;
import com.sellatia.cpa.ui.mock.MockResultShareActivity;
import com.sellatia.cpa.ui.my.GlobalSettingsActivity;
import com.sellatia.cpa.ui.record.RecordActivity;
import com.sellatia.cpa.ui.practice.ChapterPracticeActivity;
import com.sellatia.cpa.ui.collect.SingleTopicAnalysisActivity;
import com.sellatia.cpa.ui.subjective.SubjectiveAnalysisActivity;
import com.sellatia.cpa.ui.topic.autopaper.AutoPaperActivity;
import com.sellatia.cpa.ui.topic.autopaper.AutoPaperTopicActivity;
import com.sellatia.cpa.ui.topic.autopaper.FreedomPracticeFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.AppServer;
import server.Store;

/** Smart paper and free practice with their result report, global practice settings. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // the result's share screen sets up the WeChat SDK
public class PracticeTest {

    @BeforeClass
    public static void server() {
        // The server and its Store are shared by every test in the class, so per-test state is
        // reset in the @Before step rather than by restarting it.
        AppRun.startServer();
    }

    @Before
    public void login() {
        // freshLogin clears this account's records, wrong book, collects and setting and empties
        // the Room cache, so later index lookups such as records.get(0) refer only to what the
        // current test produced.
        TopicBankTest.freshLogin();
    }

    private static TopicTabFragment accountingTab() {
        // Each call builds a new MainActivity and returns the topic tab's page whose subject
        // dictCode is 1, the accounting subject.
        return page(openTopicTab(), 1);
    }

    /** The smart paper holds the subject's topics; answering one and handing in stores the paper's score. */
    @Test
    public void smartPaperIsAnsweredAndHandedIn() {
        AppRun.tap(accountingTab().requireView().findViewById(R.id.ll_auto_paper));
        AutoPaperActivity papers = (AutoPaperActivity) startNext(AutoPaperActivity.class);
        AppRun.tap(papers.findViewById(R.id.tv_auto_paper));
        // Counts the server's objective topics of subject 1, which the smart paper's exam time and
        // record are checked against.
        int topics = 0;
        for (JSONObject t : AppServer.store().otopics.values()) {
            if (t.getIntValue("subjectType") == 1) topics++;
        }
        // An effectively final copy of the count, so the lambdas below can capture it.
        int count = topics;
        // The exam time is expected to be two minutes per topic, so with 5 accounting topics the
        // text sought would be "考试时间：10分钟".
        assertTrue(AppRun.waitFor(() -> AppRun.screen(papers).contains("考试时间：" + count * 2 + "分钟"), 10000));

        AppRun.tap(papers.getMAutoPaperFragment().requireView().findViewById(R.id.tv_start_topic));
        AutoPaperTopicActivity paper = (AutoPaperTopicActivity) startNext(AutoPaperTopicActivity.class);
        // Topic pages are created by the pager after the paper loads, so the test waits for topic
        // 10001's page before answering it.
        assertTrue(AppRun.waitFor(() -> topicPage(paper, 10001) != null, 10000));
        choose(paper, 10001, "B");
        AppRun.tap(paper.findViewById(R.id.tv_commit_exam));
        // Handing in asks for confirmation in a dialog fragment tagged CommitConfirmDialog, and
        // only its confirm button submits.
        AppRun.tap(dialog(paper, "CommitConfirmDialog").findViewById(R.id.tv_confirm));

        Activity report = startNext(MockResultActivity.class);
        Store.Account me = AppServer.store().byPhone(TopicBankTest.PHONE);
        // Records were emptied by freshLogin, so the only record is this paper's.
        JSONObject rec = me.records.get(0);
        assertEquals("智能组卷", rec.getString("title"));
        assertEquals(1, rec.getIntValue("correctNum"));
        // The record lists every topic of the paper, including those left unanswered, so its size
        // equals the subject's topic count.
        assertEquals(count, rec.getJSONArray("otopics").size());
        // The expected rate truncates like an int cast, so 2 of 3 points gives 66.66 and then 66.
        int rate = (int) (rec.getFloatValue("totalScore") / rec.getFloatValue("testScore") * 100);
        assertTrue(AppRun.waitFor(() -> ("" + rate).equals(text(report.getWindow().getDecorView(), R.id.tv_score)), 10000));

        // the report's share opens its share screen with the report drawn as a picture
        AppRun.tap(report.findViewById(R.id.iv_share));
        MockResultShareActivity share = (MockResultShareActivity) startNext(MockResultShareActivity.class);
        // A non-empty file at the share bean's path shows that the report was rendered to a
        // picture before the share screen opened.
        assertTrue(new java.io.File(share.getShareBean().filePath).length() > 0);
    }

    /** Free practice asks the server for ten topics of the mode tapped (收藏); with fewer found the app says how many and starts them. */
    @Test
    public void freePracticeStartsWithTheTopicsFound() {
        // Collecting topic 10005 means the 收藏 mode can find exactly one topic.
        AppServer.store().byPhone(TopicBankTest.PHONE).collectO.put(10005L, System.currentTimeMillis());
        AppRun.tap(accountingTab().requireView().findViewById(R.id.ll_auto_paper));
        AutoPaperActivity papers = (AutoPaperActivity) startNext(AutoPaperActivity.class);
        FreedomPracticeFragment free = papers.getMFreedomPracticeFragment();
        // row climbs from the 收藏 label to its RecyclerView row, and tapping that row selects the
        // mode.
        AppRun.tap(row(AppRun.withText(free.requireView().findViewById(R.id.rv_type_1), "收藏")));
        AppRun.tap(free.requireView().findViewById(R.id.tv_start_topic));

        // The no-topic dialog lives in the fragment's child fragment manager, not the activity's,
        // which is why it is found through dialogOf rather than TopicBankTest.dialog.
        assertTrue(AppRun.waitFor(() -> free.getChildFragmentManager().findFragmentByTag("CommonAlertDialogNoTopic") != null, 10000));
        assertNotNull(AppRun.withText(dialogOf(free), "关小羽只为你找到1题"));
        AppRun.tap(AppRun.withText(dialogOf(free), "做题"));
        AutoPaperTopicActivity paper = (AutoPaperTopicActivity) startNext(AutoPaperTopicActivity.class);
        assertTrue(AppRun.waitFor(() -> topicPage(paper, 10005) != null, 10000));
        // Topic 10001 is not collected, so the practice holds no page for it.
        assertNull(topicPage(paper, 10001));
    }

    /** A free practice left unfinished is kept in the Room cache and continued with its answers. */
    @Test
    public void unfinishedFreePracticeIsContinued() {
        AppRun.tap(accountingTab().requireView().findViewById(R.id.ll_auto_paper));
        AutoPaperActivity papers = (AutoPaperActivity) startNext(AutoPaperActivity.class);
        FreedomPracticeFragment free = papers.getMFreedomPracticeFragment();
        // No mode is tapped here, and the test expects the short-of-ten dialog and a page for
        // topic 10005.
        AppRun.tap(free.requireView().findViewById(R.id.tv_start_topic));
        assertTrue(AppRun.waitFor(() -> free.getChildFragmentManager().findFragmentByTag("CommonAlertDialogNoTopic") != null, 10000));
        AppRun.tap(AppRun.withText(dialogOf(free), "做题"));
        AutoPaperTopicActivity paper = (AutoPaperTopicActivity) startNext(AutoPaperTopicActivity.class);
        assertTrue(AppRun.waitFor(() -> topicPage(paper, 10005) != null, 10000));
        choose(paper, 10005, "C");
        // Going back asks through exitDialog, and confirming it finishes the activity.
        paper.onBackPressed();
        AppRun.tap(dialog(paper, "exitDialog").findViewById(R.id.tv_confirm));
        // a finishing activity is paused, which saves the answers
        new Instrumentation().callActivityOnPause(paper);
        // The Room cache is read on a worker thread through inBackground and polled until the
        // saved JSON marks a topic as answered.
        assertTrue(AppRun.waitFor(() -> TopicBankTest.inBackground(() -> {
            // Free practice is cached under its own exam ID from IDUtil rather than under a
            // chapter.
            ExamDB saved = DBHelper.getExamDB(MyApplication.getContext(), IDUtil.getFreedomPracticeExamID());
            return saved != null && saved.getJsonStr().contains("\"isAnswer\":1");
        }), 5000));

        // A new MainActivity is built, so the free practice fragment reads the cache afresh.
        AppRun.tap(accountingTab().requireView().findViewById(R.id.ll_auto_paper));
        AutoPaperActivity again = (AutoPaperActivity) startNext(AutoPaperActivity.class);
        android.view.View next = again.getMFreedomPracticeFragment().requireView().findViewById(R.id.tv_continue);
        // The continue button appears only after the fragment finds the cached practice, so its
        // visibility is polled.
        assertTrue(AppRun.waitFor(() -> next.getVisibility() == android.view.View.VISIBLE, 10000));
        AppRun.tap(next);
        AutoPaperTopicActivity resumed = (AutoPaperTopicActivity) startNext(AutoPaperTopicActivity.class);
        assertTrue(AppRun.waitFor(() -> topicPage(resumed, 10005) != null, 10000));
        // The resumed page restores the chosen letter C as its commit string.
        assertEquals("C", topicPage(resumed, 10005).getTopic().getCommitString());
    }

    /**
     * Finds the child dialog tagged CommonAlertDialogNoTopic, fails the test if it is absent, and
     * returns the dialog window's decor view so withText can search its buttons and message.
     */
    private static android.view.View dialogOf(FreedomPracticeFragment fragment) {
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment)
                fragment.getChildFragmentManager().findFragmentByTag("CommonAlertDialogNoTopic");
        assertNotNull(d);
        return d.getDialog().getWindow().getDecorView();
    }

    /** The settings screen shows the server's settings and stores the chosen topic count. */
    @Test
    public void globalSettingsAreLoadedAndSaved() {
        // The settings screen is reached from the chapter practice list's settings icon.
        ChapterPracticeActivity list = openChapterList();
        AppRun.tap(list.findViewById(R.id.iv_setting));
        GlobalSettingsActivity settings = (GlobalSettingsActivity) startNext(GlobalSettingsActivity.class);
        // the server's defaults: 10 topics, automatic next page
        assertTrue(AppRun.waitFor(() -> ((RadioButton) settings.findViewById(R.id.rb_number_10)).isChecked(), 10000));
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_single_chose_auto)).isChecked());

        // The assertions below show that choosing 20 topics is stored as topicNumType 3, both on
        // the server and in the app's global setting.
        AppRun.tap(settings.findViewById(R.id.rb_number_20));
        AppRun.tap(settings.findViewById(R.id.tv_confirm));
        // The screen finishes only after its save request succeeds, which the toast 提交成功 then
        // confirms.
        assertTrue(AppRun.waitFor(settings::isFinishing, 10000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Store.Account me = AppServer.store().byPhone(TopicBankTest.PHONE);
        assertEquals(3, me.setting.getIntValue("topicNumType"));
        assertEquals(3, MyApplication.getContext().getGlobalSetting().topicNumType);
    }

    /** A submitted chapter shows in the history, and its row opens the server's report. */
    @Test
    public void historyListsSubmittedChapterAndOpensItsReport() {
        // a chapter practice submitted through the app's own request: 10005 right, 10006 wrong
        CommitPracticeTopicBean paper = new CommitPracticeTopicBean();
        // The history later expects this record under the title "第二章 存货", with 2 topics and a rate
        // of 42.
        paper.subjectType = 1;
        paper.chapterId = 102;
        paper.totalTime = 60;
        paper.otopicList = new ArrayList<>();
        // Each pair holds a topic ID and the letter given for it.
        for (Object[] a : new Object[][]{{10005L, "C"}, {10006L, "A"}}) {
            CommitPracticeTopicBean.Answer answer = new CommitPracticeTopicBean.Answer();
            answer.topicId = (Long) a[0];
            answer.answer = (String) a[1];
            answer.isAnswer = 1;
            paper.otopicList.add(answer);
        }
        Store.Account me = AppServer.store().byPhone(TopicBankTest.PHONE);
        int before = me.records.size();
        // The listener ignores the reply, and success is checked by polling the account's record
        // count instead.
        DataManager.getInstance().submitPracticeTopic(paper).subscribe(new DataHelper.OnResultListener<Long>() {
            @Override
            public void onSuccess(BaseResponse<Long> response) {
            }

            @Override
            public void onFail(Integer code, String message) {
            }
        });
        assertTrue(AppRun.waitFor(() -> me.records.size() == before + 1, 10000));
        CommitSubjectTopicBean subjective = new CommitSubjectTopicBean();
        // The subjective topic's submission is checked by its reply through AppRun.reply rather
        // than by a listener.
        subjective.stopicId = 90001;
        subjective.subjectType = 1;
        assertEquals("ok", AppRun.reply(DataManager.getInstance().submitSubjectSelectionTopic(subjective)));

        AppRun.tap(accountingTab().requireView().findViewById(R.id.ll_recode));
        RecordActivity records = (RecordActivity) startNext(RecordActivity.class);
        // findShownText skips copies on the pager's off-screen pages, and the screen text is
        // passed as the failure message.
        assertTrue(AppRun.screen(records), AppRun.waitFor(() -> TopicBankTest.findShownText(records.getWindow().getDecorView(), "第二章 存货") != null, 10000));
        // The row counts the two submitted topics.
        assertTrue(AppRun.screen(records), AppRun.screen(records).contains("练习2题"));

        AppRun.tap(row(TopicBankTest.findShownText(records.getWindow().getDecorView(), "第二章 存货")));
        Activity report = startNext(MockResultActivity.class);
        // score rate computed by the server: 1.5 of 3.5 points
        assertTrue(AppRun.waitFor(() -> "42".equals(text(report.getWindow().getDecorView(), R.id.tv_score)), 10000));

        // on the first tab the same single subjective record opens its analysis too (its result has no objective part)
        AppRun.tap(row(TopicBankTest.findShownText(records.getWindow().getDecorView(), "甲公司存货期末计量")).findViewById(R.id.view_item));
        // Only the start of the analysis activity is checked.
        startNext(SingleTopicAnalysisActivity.class);

        // the subjective topic's record (主观题 tab) opens its analysis with the topic's number
        AppRun.tap((android.view.View) findText(records.findViewById(R.id.tab_layout), "主观题").getParent());
        assertTrue(AppRun.screen(records), AppRun.waitFor(() -> findText(records.getWindow().getDecorView(), "计算分析题") != null, 10000));
        // inView waits for the pager to scroll the subjective tab's page fully into the window,
        // since a tap on a partly shown row would miss.
        AppRun.tap(row(TopicBankTest.inView(findText(records.getWindow().getDecorView(), "计算分析题"))));
        Activity analysis = startNext(SubjectiveAnalysisActivity.class);
        // The analysis numbers the single subjective topic 1.
        assertTrue(AppRun.waitFor(() -> "题号:1".equals(text(analysis.getWindow().getDecorView(), R.id.tv_number)), 10000));

        // a real paper's record, the newest, is drawn as a paper's row
        JSONObject real = (JSONObject) me.records.get(before).clone();
        // A type of 2 with a real paper's title makes the history draw it as a paper's row.
        real.put("type", 2);
        real.put("title", "2021年真题");
        me.records.add(real);
        // The history is opened again so it loads the record list that now includes the added one.
        AppRun.tap(accountingTab().requireView().findViewById(R.id.ll_recode));
        RecordActivity again = (RecordActivity) startNext(RecordActivity.class);
        assertTrue(AppRun.screen(again), AppRun.waitFor(() -> TopicBankTest.findShownText(again.getWindow().getDecorView(), "2021年真题") != null, 10000));
    }
}

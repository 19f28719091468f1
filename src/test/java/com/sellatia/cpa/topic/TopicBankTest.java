package com.sellatia.cpa.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.db.DBHelper;
import com.sellatia.cpa.db.exam.ExamDB;
import com.sellatia.cpa.db.exam.ExamDataBase;
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.TokenBean;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.home.HomeTopicFragment;
import com.sellatia.cpa.ui.home.topic.TopicTabFragment;
import com.sellatia.cpa.ui.mock.MockResultActivity;
import com.sellatia.cpa.ui.mock.MockResultShareActivity;
import com.sellatia.cpa.ui.practice.ChapterPracticeActivity;
import com.sellatia.cpa.ui.practice.ChapterTopicActivity;
import com.sellatia.cpa.ui.topic.ObjectiveTopicFragment;
import com.sellatia.cpa.ui.topic.TopicCardFragment;
import com.sellatia.cpa.util.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import server.AppServer;
import server.Store;

/** The topic-bank tab per subject, the chapter practice list, answering a chapter and submitting. */
@RunWith(RobolectricTestRunner.class)
public class TopicBankTest {

    public static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /**
     * Each test starts from an account with no answers on the server, logged in as the app's login
     * does: the token from the server's login endpoint, saved by the app.
     */
    @Before
    public void login() {
        freshLogin();
    }

    public static void freshLogin() {
        Store.Account me = AppServer.store().byPhone(PHONE);
        me.ostat.clear();
        me.wrong.clear();
        me.records.clear();
        me.collectO.clear();
        me.setting = null;
        String[] token = new String[1];
        DataManager.getInstance().userLoginWithPhoneAndPwd(PHONE, "cpa123456").subscribe(new DataHelper.OnResultListener<TokenBean>() {
            @Override
            public void onSuccess(BaseResponse<TokenBean> response) {
                token[0] = response.getData().getAccessToken();
            }

            @Override
            public void onFail(Integer code, String message) {
            }
        });
        assertTrue(AppRun.waitFor(() -> token[0] != null, 10000));
        MyApplication.getContext().saveAccessToken(token[0]);
        // a returning user: personal tags already set, so the main shell opens no tag setup page
        SPUtils.getInstance().setGuideShow("set_user_tag", true);
        // the app's Room answer cache outlives a test; cleared the way the app clears it
        DBHelper.cleanAllData(MyApplication.getContext());
        assertTrue(AppRun.waitFor(() -> inBackground(() -> ExamDataBase.getInstance(MyApplication.getContext())
                .getExamDao().getAllExams().isEmpty()), 5000));
    }

    /** Runs a Room query off the main thread, as the app does. */
    public static <T> T inBackground(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cached chapter practice of the accounting subject, or null. */
    static ExamDB lastPractice() {
        return DBHelper.getUserLastPractice(MyApplication.getContext(),
                MyApplication.getContext().getSelectExamType().getDictCode(), 1);
    }

    /** MainActivity with the topic-bank tab tapped. */
    public static HomeTopicFragment openTopicTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.tap(main.findViewById(R.id.ll_topic));
        AppRun.waitFor(() -> main.getFragmentTopic() != null && main.getFragmentTopic().isVisible(), 5000);
        return main.getFragmentTopic();
    }

    public static TopicTabFragment page(HomeTopicFragment home, int subject) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof TopicTabFragment && ((TopicTabFragment) f).getSubject().getDictCode() == subject) {
                return (TopicTabFragment) f;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int objectiveCount(int subject) {
        int n = 0;
        for (JSONObject t : AppServer.store().otopics.values()) {
            if (t.getIntValue("subjectType") == subject) n++;
        }
        return n;
    }

    @Test
    public void topicTabShowsEachSubjectsCountsAndProgressFromServer() {
        // the account has answered one accounting topic, right
        Store.Account me = AppServer.store().byPhone(PHONE);
        me.ostat.put(10001L, new int[]{1, 1, 0, 1});

        HomeTopicFragment home = openTopicTab();
        ViewPager pager = home.requireView().findViewById(R.id.view_page);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppRun.screen(home.requireActivity()).contains("会计"));

        TopicTabFragment accounting = page(home, 1);
        assertNotNull(accounting);
        View progress = accounting.requireView().findViewById(R.id.progress_practice);
        assertTrue(AppRun.waitFor(() -> progress.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1/", text(progress, R.id.tv_done_number));
        assertEquals("" + objectiveCount(1), text(progress, R.id.tv_total_number));
        assertEquals("100%", text(progress, R.id.tv_rate));

        // the audit tab shows the audit subject's own counts
        TopicTabFragment audit = page(home, 2);
        assertNotNull(audit);
        View auditProgress = audit.requireView().findViewById(R.id.progress_practice);
        assertTrue(AppRun.waitFor(() -> auditProgress.getVisibility() == View.VISIBLE, 10000));
        assertEquals("0/", text(auditProgress, R.id.tv_done_number));
        assertEquals("" + objectiveCount(2), text(auditProgress, R.id.tv_total_number));
        // no subjective topics for audit: their block shows no stray 0 or 0%
        View subjective = audit.requireView().findViewById(R.id.progress_subject);
        assertNull(AppRun.withText(subjective, "0"));
        assertNull(AppRun.withText(subjective, "0%"));
    }

    /** From the topic tab's chapter-practice tile to the chapter list. */
    public static ChapterPracticeActivity openChapterList() {
        HomeTopicFragment home = openTopicTab();
        TopicTabFragment accounting = page(home, 1);
        AppRun.tap(accounting.requireView().findViewById(R.id.ll_practice));
        Activity next = AppRun.startNext();
        assertEquals(ChapterPracticeActivity.class, next.getClass());
        return (ChapterPracticeActivity) next;
    }

    @Test
    public void chapterListShowsServersChapters() {
        ChapterPracticeActivity list = openChapterList();
        assertTrue(AppRun.waitFor(() -> AppRun.screen(list).contains("第二章 存货"), 10000));
        String screen = AppRun.screen(list);
        assertTrue(screen, screen.contains("第一章 总论"));
        assertTrue(screen, screen.contains("0/4题"));
        assertTrue(screen, screen.contains("0/2题"));
        assertFalse(screen, screen.contains("第一章 审计概述"));
        // a chapter's sections show once it is expanded
        assertFalse(screen, screen.contains("第一节 会计基本假设与会计基础"));
        AppRun.tap(row(findText(list.getWindow().getDecorView(), "第一章 总论")).findViewById(R.id.ll_expand));
        assertTrue(AppRun.screen(list).contains("第一节 会计基本假设与会计基础"));
    }

    @Test
    public void answeringChapterAndSubmittingShowsServerScoreAndBooksWrongAnswer() {
        ChapterTopicActivity topics = openInventoryChapter();

        // 10005 (single choice, key C) answered right; 10006 (multiple choice, key A,B,C) answered A only
        choose(topics, 10005, "C");
        choose(topics, 10006, "A");
        // a topic without time limits keeps its timer row hidden, its time over or not
        TextView timeType = topics.findViewById(R.id.tv_topic_time_type);
        assertTrue(AppRun.waitFor(() -> "答题时间结束".equals(timeType.getText().toString()), 5000));
        assertFalse(AppRun.shown(timeType));

        ViewPager pager = topics.findViewById(R.id.view_page);
        pager.setCurrentItem(2, false);
        assertTrue(AppRun.waitFor(() -> topics.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TopicCardFragment && f.getView() != null), 5000));
        for (Fragment f : topics.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicCardFragment) {
                // each type's numbers lie under the one before; the multiple-choice 1 opens its topic
                ViewGroup types = f.requireView().findViewById(R.id.layout_cards);
                assertEquals("多选题", text(types.getChildAt(1), R.id.tv_type));
                AppRun.tap(inView(((ViewGroup) types.getChildAt(1).findViewById(R.id.rv_cards)).getChildAt(0)));
                assertEquals(1, pager.getCurrentItem());
                pager.setCurrentItem(2, false);
                AppRun.tap(inView(f.requireView().findViewById(R.id.tv_commit)));
            }
        }
        Activity result = AppRun.startNext(MockResultActivity.class);
        assertTrue(topics.isFinishing());

        // score rate computed by the server: 1.5 of 3.5 points
        assertEquals("42", text(result.getWindow().getDecorView(), R.id.tv_score));
        assertFalse(AppRun.screen(result), AppRun.screen(result).contains("查看排名"));
        Store.Account me = AppServer.store().byPhone(PHONE);
        assertTrue(me.wrong.containsKey(10006L));
        assertFalse(me.wrong.containsKey(10005L));

        // the report's share card is drawn from the report and handed to the share screen
        AppRun.tap(result.findViewById(R.id.iv_share));
        Intent share = AppRun.sentIntent(MockResultShareActivity.class);
        assertTrue(new java.io.File(share.getStringExtra("path")).length() > 0);
    }

    /** From the chapter list's row of "第二章 存货" to its first answering screen. */
    public static ChapterTopicActivity openInventoryChapter() {
        ChapterPracticeActivity list = openChapterList();
        assertTrue(AppRun.waitFor(() -> findText(list.getWindow().getDecorView(), "第二章 存货") != null, 10000));
        AppRun.tap(row(findText(list.getWindow().getDecorView(), "第二章 存货")));
        ChapterTopicActivity topics = (ChapterTopicActivity) AppRun.startNext(ChapterTopicActivity.class);
        assertTrue(AppRun.waitFor(() -> topicPage(topics, 10006) != null, 10000));
        return topics;
    }

    /** The content of the dialog fragment shown under this tag. */
    public static View dialog(FragmentActivity activity, String tag) {
        assertTrue(tag + " not shown", AppRun.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing();
        }, 5000));
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** A chapter left unfinished is kept in the Room cache and resumed with its answers. */
    @Test
    public void unfinishedChapterResumesFromCacheWithItsAnswers() {
        ChapterTopicActivity topics = openInventoryChapter();
        choose(topics, 10005, "C");
        topics.onBackPressed();
        AppRun.tap(dialog(topics, "exitDialog").findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(topics::isFinishing, 5000));
        // a finishing activity is paused, which saves the answers
        new Instrumentation().callActivityOnPause(topics);
        assertTrue(AppRun.waitFor(() -> inBackground(() -> lastPractice() != null
                && lastPractice().getJsonStr().contains("\"isAnswer\":1")), 5000));

        ChapterPracticeActivity list = openChapterList();
        assertTrue(AppRun.waitFor(() -> AppRun.screen(list).contains("上次练习: 第二章 存货"), 10000));
        AppRun.tap(row(findText(list.getWindow().getDecorView(), "第二章 存货")));
        View ask = dialog(list, "continueDoTopic");
        assertTrue(AppRun.screen(list), AppRun.screen(list).contains("上次练习已做1题"));
        AppRun.tap(AppRun.withText(ask, "继续上次"));

        ChapterTopicActivity resumed = (ChapterTopicActivity) AppRun.startNext(ChapterTopicActivity.class);
        assertTrue(AppRun.waitFor(() -> topicPage(resumed, 10005) != null, 10000));
        assertEquals("C", topicPage(resumed, 10005).getTopic().getCommitString());
        assertTrue(topicPage(resumed, 10006).getTopic().getCommitAnswers().isEmpty());
    }

    /** While answering, the star collects the topic on the server, the calculator opens and the text size is chosen. */
    @Test
    public void answeringScreenCollectsTopicAndOpensCalculator() {
        ChapterTopicActivity topics = openInventoryChapter();
        ((ViewPager) topics.findViewById(R.id.view_page)).setCurrentItem(1, false);
        AppRun.tap(topics.findViewById(R.id.iv_sign));
        Store.Account me = AppServer.store().byPhone(PHONE);
        // the server keeps it, and its reply shows the app's message
        assertTrue(AppRun.waitFor(() -> me.collectO.containsKey(10006L)
                && topics.getString(R.string.str_collect_success).equals(ShadowToast.getTextOfLatestToast()), 5000));

        AppRun.tap(topics.findViewById(R.id.iv_calculator));
        assertTrue(AppRun.waitFor(() -> topics.findViewById(R.id.ll_calculator).getVisibility() == View.VISIBLE, 2000));
        // 0.1 with its sign changed keeps its decimal digits
        for (int key : new int[]{R.id.item_0, R.id.item_point, R.id.item_1, R.id.item_sign}) {
            AppRun.tap(topics.findViewById(key));
        }
        assertEquals("-0.1", text(topics.findViewById(R.id.ll_calculator), R.id.tv_result));

        // the large text size from the topic's menu is kept by the app and the server
        AppRun.tap(topics.findViewById(R.id.iv_more));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRun.tap(menu.getContentView().findViewById(R.id.rb_big));
        assertTrue(AppRun.waitFor(() -> me.setting != null && me.setting.getIntValue("fontSizeType") == 1, 5000));
        assertEquals(1.2f, MyApplication.getContext().getTopicTextScale(), 0f);
    }

    /** The view that shows exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The view once its pager has brought its page wholly into the window. A pager scrolls a page
     * in as frames are drawn; here nothing draws, so each pass of the wait runs a frame's scroll.
     */
    public static <T extends View> T inView(T view) {
        AppRun.waitFor(() -> {
            for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
                ((View) p).computeScroll();
            }
            Rect seen = new Rect();
            return view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth();
        }, 5000);
        return view;
    }

    /** The view showing exactly this text that lies in the window (a pager keeps other pages beside it), or null. */
    public static TextView findShownText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.getGlobalVisibleRect(new Rect()) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findShownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (direct child of a RecyclerView) holding the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static ObjectiveTopicFragment topicPage(FragmentActivity activity, long topicId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ObjectiveTopicFragment && ((ObjectiveTopicFragment) f).getTopic() != null
                    && ((ObjectiveTopicFragment) f).getTopic().getTopicId() == topicId) {
                return (ObjectiveTopicFragment) f;
            }
        }
        return null;
    }

    /** Swipes to the topic's page and taps the option with this letter. */
    public static void choose(FragmentActivity activity, long topicId, String letter) {
        assertTrue("page of topic " + topicId, AppRun.waitFor(() -> topicPage(activity, topicId) != null, 10000));
        ObjectiveTopicFragment page = topicPage(activity, topicId);
        ((ViewPager) activity.findViewById(R.id.view_page)).setCurrentItem(page.getTopic().getIndex(), false);
        View options = page.requireView().findViewById(R.id.recycler_view_topic);
        RecyclerView list = (RecyclerView) options;
        if (!AppRun.waitFor(() -> AppRun.withText(options, letter) != null, 1000)) {
            // a layout pass as the window would give the page
            View root = page.requireView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        assertTrue("option " + letter + " of " + list.getAdapter().getItemCount() + " shown " + list.getChildCount()
                        + " size " + list.getWidth() + "x" + list.getHeight() + " page shown " + page.requireView().isShown()
                        + " " + AppRun.screen(activity),
                AppRun.waitFor(() -> AppRun.withText(options, letter) != null, 5000));
        AppRun.tap(inView(row(AppRun.withText(options, letter)).findViewById(R.id.view_item)));
    }

}

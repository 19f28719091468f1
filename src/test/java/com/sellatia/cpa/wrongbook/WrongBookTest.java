/*
 * Robolectric tests for the wrong-topic book: each seeds the shared account's wrong book on the
 * in-process server, opens the book from the accounting topic tab, and checks redo scoring, the
 * chapter page with its settings and clear actions, and PDF export against the server's stored
 * state. The class also supplies helpers that CollectNoteSearchTest uses: PHONE, me() for the live
 * account, topicTab() to reach the topic tab, row() to find a list row and hex() to match text
 * inside a PDF. Before each test the account's stats, wrong book and records are emptied and the
 * user logs in again; the server starts once per class.
 */
package com.sellatia.cpa.wrongbook;

import static com.sellatia.cpa.topic.TopicBankTest.choose;
import static com.sellatia.cpa.topic.TopicBankTest.topicPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.topic.TopicBankTest;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.home.HomeTopicFragment;
import com.sellatia.cpa.ui.home.topic.TopicTabFragment;
import com.sellatia.cpa.ui.mock.MockResultActivity;
import com.sellatia.cpa.ui.wrongbook.WrongBookActivity;
import com.sellatia.cpa.ui.wrongbook.WrongTopicActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.AppServer;
import server.Store;

/** The wrong-topic book (recent, by chapter, clear, export PDF) and redoing its topics. */
@RunWith(RobolectricTestRunner.class)
public class WrongBookTest {

    /**
     * Phone of the test account; me() looks the account up by it, and both test classes log in
     * with it.
     */
    public static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Before
    public void login() {
        // Stats, wrong book and records are emptied so the seeded topics are the only ones in the
        // book.
        Store.Account me = me();
        me.ostat.clear();
        me.wrong.clear();
        me.records.clear();
        // Logs in as the same account me() returns.
        AppRun.login(PHONE, "cpa123456");
    }

    public static Store.Account me() {
        // Returns the account object held in the server's store, so seeding through it changes
        // what the server sees and assertions read the server's current values.
        return AppServer.store().byPhone(PHONE);
    }

    /** Puts topics into the account's wrong book as answering them wrong would. */
    static void answeredWrong(long... topicIds) {
        // Stats {1, 0, 1, 0} stand for one wrong answer: index 1 counts right answers and index 2
        // wrong ones, as the redo test reads them. The wrong map gets the time each topic entered
        // the book.
        for (long id : topicIds) {
            me().ostat.put(id, new int[]{1, 0, 1, 0});
            me().wrong.put(id, System.currentTimeMillis());
        }
    }

    /** The topic tab (accounting page) of a freshly started main shell. */
    public static TopicTabFragment topicTab() {
        // Builds a new MainActivity on each call, so each caller starts from a fresh shell.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.tap(main.findViewById(R.id.ll_topic));
        // Waits up to 5 s for the topic fragment to be present and visible before reading its
        // child pages.
        AppRun.waitFor(() -> main.getFragmentTopic() != null && main.getFragmentTopic().isVisible(), 5000);
        HomeTopicFragment home = main.getFragmentTopic();
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Dictionary code 1 selects the accounting page among the tab's pages.
            if (f instanceof TopicTabFragment && ((TopicTabFragment) f).getSubject().getDictCode() == 1) {
                return (TopicTabFragment) f;
            }
        }
        // Reached when no page has code 1.
        throw new AssertionError("no accounting page on the topic tab");
    }

    private static WrongBookActivity openWrongBook() {
        // Opens the book through the tab's wrong-book entry and returns the activity that
        // launched.
        AppRun.tap(topicTab().requireView().findViewById(R.id.ll_wrong_book));
        return (WrongBookActivity) AppRun.startNext(WrongBookActivity.class);
    }

    @Test
    public void recentWrongTopicsAreRedoneFromTheBook() {
        // Two accounting topics in the book.
        answeredWrong(10001L, 10002L);
        WrongBookActivity book = openWrongBook();
        // 错题：2 counts the two seeded topics, listed under today's date.
        assertTrue(AppRun.screen(book), AppRun.waitFor(() -> AppRun.screen(book).contains("错题：2"), 10000));
        assertTrue(AppRun.screen(book).contains(Store.today()));

        AppRun.tap(book.findViewById(R.id.tv_do_topic));
        WrongTopicActivity redo = (WrongTopicActivity) AppRun.startNext(WrongTopicActivity.class);
        // 10001 gets B, which the server scores right; 10002 gets A, scored wrong.
        choose(redo, 10001L, "B");
        choose(redo, 10002L, "A");
        AppRun.tap(redo.findViewById(R.id.tv_commit_exam));
        // Submitting leads to the result screen.
        AppRun.startNext(MockResultActivity.class);

        // the server scored the redo: one right, one wrong again, both still in the book
        List<JSONObject> records = me().records;
        // One redo gives one record, of kind wrong, titled with today's date plus 日错题练习.
        assertEquals(1, records.size());
        assertEquals("wrong", records.get(0).getString("kind"));
        assertEquals(Store.today() + "日错题练习", records.get(0).getString("title"));
        assertEquals(1, records.get(0).getIntValue("correctNum"));
        // 10001 gains one right answer; 10002's wrong count goes from the seeded 1 to 2 and it
        // stays in the book.
        assertEquals(1, me().ostat.get(10001L)[1]);
        assertEquals(2, me().ostat.get(10002L)[2]);
        assertTrue(me().wrong.containsKey(10002L));
    }

    @Test
    public void chapterPageOpensAChaptersWrongTopicsAndClearEmptiesTheBook() {
        // 10001 and 10003 are accounting topics; 20001 belongs to another subject (audit) and
        // checks that clearing is per subject.
        answeredWrong(10001L, 10003L, 20001L);
        WrongBookActivity book = openWrongBook();
        ((ViewPager) book.findViewById(R.id.view_page)).setCurrentItem(1);
        // The chapter page is at pager index 1.
        View chapters = book.getFragmentChapter().requireView();
        assertTrue(AppRun.waitFor(() -> AppRun.withText(chapters, "第一章 总论") != null, 10000));
        // 第一章 counts 2题 because 10001 and 10003 both belong to it.
        assertEquals("2题", ((TextView) row(AppRun.withText(chapters, "第一章 总论")).findViewById(R.id.tv_num)).getText().toString());

        AppRun.tap(TopicBankTest.inView(row(AppRun.withText(chapters, "第一章 总论"))));
        WrongTopicActivity redo = (WrongTopicActivity) AppRun.startNext(WrongTopicActivity.class);
        // The redo opens with pages for both of the chapter's topics.
        assertTrue(AppRun.waitFor(() -> topicPage(redo, 10001L) != null && topicPage(redo, 10003L) != null, 10000));

        // settings panel: each choice is chosen by tap and kept by the server; the dimmed page closes the panel
        int[] times = {R.id.rb_error_times_1, R.id.rb_error_times_2, R.id.rb_error_times_3, R.id.rb_error_times_4};
        for (int i = 0; i < times.length; i++) {
            // A final copy of i for the lambda below.
            int n = i;
            AppRun.tap(book.findViewById(R.id.iv_setting));
            AppRun.tap(book.findViewById(times[i]));
            // Even i picks hand removal and export option 2, odd i picks auto removal and option
            // 1; the server keeps wrongTimes as n and both models as 2 - n % 2, so i=0 gives 0, 2,
            // 2 and i=1 gives 1, 1, 1.
            AppRun.tap(book.findViewById(i % 2 == 0 ? R.id.rb_remover_hand : R.id.rb_remover_auto));
            AppRun.tap(book.findViewById(i % 2 == 0 ? R.id.rb_export_wrong_2 : R.id.rb_export_wrong_1));
            AppRun.tap(book.findViewById(R.id.tv_confirm));
            assertTrue(AppRun.waitFor(() -> AppRun.answered() && me().setting != null && me().setting.getIntValue("wrongTimes") == n
                    && me().setting.getIntValue("removeWrongModel") == 2 - n % 2 && me().setting.getIntValue("exportModel") == 2 - n % 2, 10000));
        }
        AppRun.tap(book.findViewById(R.id.iv_setting));
        // Tapping the dimmed background closes the settings panel.
        AppRun.tap(book.findViewById(R.id.v_bg));
        assertEquals(View.GONE, book.findViewById(R.id.fl_setting).getVisibility());
        // clear the book, confirmed
        AppRun.tap(book.findViewById(R.id.iv_setting));
        assertEquals(View.VISIBLE, book.findViewById(R.id.fl_setting).getVisibility());
        AppRun.tap(book.findViewById(R.id.tv_clean));
        // Clearing asks first through the dialog tagged showCleanWrongBookDialog.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(book.getSupportFragmentManager().findFragmentByTag("showCleanWrongBookDialog")), 10000));
        DialogFragment confirm = (DialogFragment) book.getSupportFragmentManager().findFragmentByTag("showCleanWrongBookDialog");
        assertTrue(AppRun.screen(book).contains("确定清空错题本"));
        // The confirm button is looked up inside the dialog's own window.
        AppRun.tap(AppRun.withText(confirm.getDialog().getWindow().getDecorView(), "确定清空"));
        // the book of the selected subject (accounting) is emptied; the audit topic stays
        assertTrue(AppRun.waitFor(() -> !me().wrong.containsKey(10001L) && !me().wrong.containsKey(10003L), 10000));
        // The audit topic 20001 is still in the book after the clear.
        assertTrue(me().wrong.containsKey(20001L));
        // The emptied book then shows the wrong book's empty notice.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(book).contains(book.getString(R.string.str_empty_notice_wrong_book)), 10000));
    }

    @Test
    public void exportWritesTheChaptersWrongTopicsIntoAPdf() {
        answeredWrong(10001L, 10003L);
        WrongBookActivity book = openWrongBook();
        View chapters = book.getFragmentChapter().requireView();
        assertTrue(AppRun.waitFor(() -> AppRun.withText(chapters, "第一章 总论") != null, 10000));

        // In export mode, exporting with no chapter selected only raises the toast below and
        // writes no file.
        AppRun.tap(book.findViewById(R.id.iv_export));
        AppRun.tap(book.findViewById(R.id.tv_export));
        assertEquals("请选择需要导出的章节", ShadowToast.getTextOfLatestToast());

        // Selects the 第一章 row for export.
        AppRun.tap(TopicBankTest.inView(row(AppRun.withText(chapters, "第一章 总论"))));
        AppRun.tap(book.findViewById(R.id.tv_export));
        Fragment chapterPage = book.getFragmentChapter();
        // This success dialog sits in the chapter fragment's child fragment manager.
        assertTrue(AppRun.waitFor(() -> chapterPage.getChildFragmentManager().findFragmentByTag("showExportSuccessDialog") != null, 10000));
        DialogFragment done = (DialogFragment) chapterPage.getChildFragmentManager().findFragmentByTag("showExportSuccessDialog");
        View dialog = done.getDialog().getWindow().getDecorView();
        assertNotNull(AppRun.withText(dialog, "导出成功"));

        // the server made a PDF of both wrong topics of the chapter
        Map<String, byte[]> files = AppServer.store().state("qa.files", java.util.LinkedHashMap::new);
        // Exactly one file exists, so the earlier empty export wrote nothing.
        assertEquals(1, files.size());
        String pdf = new String(files.values().iterator().next(), java.nio.charset.StandardCharsets.US_ASCII);
        // The bytes start with the PDF header.
        assertTrue(pdf.startsWith("%PDF-1.4"));
        // The chapter name and both topic titles appear in their hex form.
        assertTrue(pdf.contains(hex("第一章 总论")));
        assertTrue(pdf.contains(hex(AppServer.store().otopics.get(10001L).getString("title"))));
        assertTrue(pdf.contains(hex(AppServer.store().otopics.get(10003L).getString("title"))));

        // "view" opens the PDF's link
        AppRun.tap(AppRun.withText(dialog, "查看"));
        // The view button started an ACTION_VIEW intent.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link names the stored file by its key in qa.files.
        assertTrue(view.getDataString(), view.getDataString().contains("/fileapi/file/download?name=" + files.keySet().iterator().next()));
    }

    static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        // Each char becomes four upper-case hex digits of its UTF-16 code, so "A" (0x41) gives
        // 0041.
        for (char c : s.toCharArray()) sb.append(String.format("%04X", (int) c));
        return sb.toString();
    }

    // ---- list helpers ----

    /** The list row (direct child of a RecyclerView) holding the view. */
    public static View row(View view) {
        // Climbs parents until the direct parent is a RecyclerView; the view must have one as an
        // ancestor.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }


}

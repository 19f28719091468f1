/*
 * Robolectric tests that drive the app's collect, note and search screens against an in-process
 * server, then check both what the screens show and the server's account state. Each test reaches
 * a screen from the topic tab of a fresh main shell (WrongBookTest.topicTab), follows the activity
 * chain with AppRun.startNext, and asserts on Store.Account fields such as collectO, collectS,
 * records and ostat. The server starts once per class, and login() empties part of the shared
 * account before each test so one test's collections and records don't leak into the next. Replies
 * arrive asynchronously, so checks go through AppRun.waitFor with timeouts and pass the screen
 * dump as the failure message.
 */
package com.sellatia.cpa.wrongbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.topic.TopicBankTest;
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis;
import com.sellatia.cpa.ui.collect.CollectActivity;
import com.sellatia.cpa.ui.collect.CollectTopicActivity;
import com.sellatia.cpa.ui.collect.SingleTopicAnalysisActivity;
import com.sellatia.cpa.ui.collect.SubjectCollectFragment;
import com.sellatia.cpa.ui.collect.SubjectiveCollectListActivity;
import com.sellatia.cpa.ui.collect.SubjectiveCollectTopicActivity;
import com.sellatia.cpa.ui.home.search.SearchHelper;
import com.sellatia.cpa.ui.home.search.SearchTopicActivity;
import com.sellatia.cpa.ui.home.search.TopicSearchActivity;
import com.sellatia.cpa.ui.note.NoteActivity;
import com.sellatia.cpa.ui.note.NoteAnalysisActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import server.AppServer;
import server.Store;

/** Collected topics and their practice, collect / un-collect, notes, topic search. */
@RunWith(RobolectricTestRunner.class)
public class CollectNoteSearchTest {

    @BeforeClass
    public static void server() {
        // Started once for the whole class; the tests reach it through AppRun and read its state
        // through AppServer.store().
        AppRun.startServer();
    }

    @Before
    public void login() {
        // The account object is shared by every test in the run, so its answer stats, wrong book,
        // records and objective collections are emptied first; collectS is not cleared here.
        Store.Account me = WrongBookTest.me();
        me.ostat.clear();
        me.wrong.clear();
        me.records.clear();
        me.collectO.clear();
        // Logs in only after the clearing, so the app session starts against the emptied account.
        AppRun.login(WrongBookTest.PHONE, "cpa123456");
    }

    @Test
    public void collectedTopicIsPractisedThenUncollectedAndCollectedAgainInItsAnalysis() {
        Store.Account me = WrongBookTest.me();
        // 10005 is collected 1 s before 10001, which makes 10001 the newest and so the first row
        // tapped below.
        me.collectO.put(10005L, System.currentTimeMillis() - 1000);
        me.collectO.put(10001L, System.currentTimeMillis());
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_collect));
        CollectActivity collect = (CollectActivity) AppRun.startNext(CollectActivity.class);
        // The list fills from an async reply; the practice-count text 练习0次 marks that it has
        // loaded.
        assertTrue(AppRun.screen(collect), AppRun.waitFor(() -> AppRun.screen(collect).contains("练习0次"), 10000));
        // Export mode starts off, so 导出 must not be on screen yet.
        assertFalse(AppRun.screen(collect), AppRun.screen(collect).contains("导出"));

        // the newest collected topic first: practise it alone
        AppRun.tap(collect.findViewById(R.id.view_item));
        // startNext returns the activity launched by the tap above, letting the test keep driving
        // the chain.
        CollectTopicActivity practice = (CollectTopicActivity) AppRun.startNext(CollectTopicActivity.class);
        // Answers the only topic, 10001, with B.
        TopicBankTest.choose(practice, 10001L, "B");
        AppRun.tap(practice.findViewById(R.id.tv_commit_exam));
        SingleTopicAnalysisActivity analysis = (SingleTopicAnalysisActivity) AppRun.startNext(SingleTopicAnalysisActivity.class);
        // The newest record is the last appended; the server scored the practice as kind collect
        // with one right answer, so B is correct for 10001.
        JSONObject record = me.records.get(me.records.size() - 1);
        assertEquals("collect", record.getString("kind"));
        assertEquals(1, record.getIntValue("correctNum"));
        // The analysis screen shows the practised topic together with the answer the user gave.
        OTopicAnalysis shown = (OTopicAnalysis) analysis.getCurrentTopic();
        assertEquals(10001L, shown.getTopicId());
        assertEquals("B", shown.myAnswer);

        // the star un-collects, a second tap collects again
        AppRun.tap(analysis.findViewById(R.id.iv_collect));
        // The first star tap removes 10001 from the server's collection map; the request is async,
        // hence the wait.
        assertTrue(AppRun.waitFor(() -> !me.collectO.containsKey(10001L), 10000));
        assertTrue(AppRun.waitFor(AppRun::answered, 10000)); // the app has its reply too
        // Second tap on the same star, made only after the first reply has come back.
        AppRun.tap(analysis.findViewById(R.id.iv_collect));
        // Re-collecting is checked on both sides: the server map has 10001 again and the app
        // showed its success toast.
        assertTrue(AppRun.waitFor(() -> me.collectO.containsKey(10001L)
                && analysis.getString(R.string.str_collect_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void notedTopicIsListedAndOpensInNoteAnalysis() {
        // a note the user saved on topic 10005 of 第二章 (kept by the server as insertUserNote does)
        Map<String, Map<Long, JSONObject>> notes = AppServer.store().state("qa.notes", HashMap::new);
        JSONObject note = new JSONObject();
        note.put("topicId", 10005L);
        note.put("note", "期末按成本与可变现净值孰低计量");
        note.put("time", System.currentTimeMillis());
        notes.computeIfAbsent(WrongBookTest.me().id + ":1", k -> new LinkedHashMap<>()).put(10005L, note);
        WrongBookTest.me().collectO.put(10002L, System.currentTimeMillis()); // collected, not noted

        // Opens the note book from the topic tab's note entry.
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_note));
        NoteActivity noteBook = (NoteActivity) AppRun.startNext(NoteActivity.class);
        // 单选题 on screen means the note list has loaded.
        assertTrue(AppRun.screen(noteBook), AppRun.waitFor(() -> AppRun.screen(noteBook).contains("单选题"), 10000));
        AppRun.tap(noteBook.findViewById(R.id.view_item));
        // The first row opens note analysis on 10005, the only noted topic; 10002 is collected but
        // has no note.
        NoteAnalysisActivity analysis = (NoteAnalysisActivity) AppRun.startNext(NoteAnalysisActivity.class);
        assertEquals(10005L, ((OTopicAnalysis) analysis.getCurrentTopic()).getTopicId());
        // The saved note text appears in the analysis once its reply arrives.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(analysis).contains("期末按成本与可变现净值孰低计量"), 5000));

        // by chapter: the chapters of the noted topics only, a section opening its noted topic
        View tab = AppRun.withText(noteBook.findViewById(R.id.tab_layout), noteBook.getString(R.string.str_chapter));
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        // The chapter label itself may have no click listener, so the loop above climbs to the
        // clickable ancestor before tapping.
        AppRun.tap(tab);
        ViewPager pages = noteBook.findViewById(R.id.view_page);
        // the pager slides to the page frame by frame (each frame computes its scroll)
        assertTrue(AppRun.waitFor(() -> {
            // Each computeScroll call advances the pager's scroller one step; scrollX equal to one
            // page width means it rests on page index 1.
            pages.computeScroll();
            return pages.getScrollX() == pages.getWidth();
        }, 5000));
        // The chapter page's own view, so text lookups below are limited to that page.
        View chapters = noteBook.getFragmentChapter().requireView();
        assertTrue(AppRun.screen(noteBook), AppRun.waitFor(() -> AppRun.withText(chapters, "第二章 存货") != null, 10000));
        // Only 第二章 holds a noted topic, so 第一章 must not be listed.
        assertEquals(null, AppRun.withText(chapters, "第一章 总论"));
        // 导出 shows in export mode only: the export icon's first tap opens it, the second closes it
        assertFalse(AppRun.screen(noteBook), AppRun.screen(noteBook).contains("导出"));
        AppRun.tap(noteBook.findViewById(R.id.iv_export));
        // The first tap on the export icon turns export mode on, shown by tv_export becoming
        // visible.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(noteBook.findViewById(R.id.tv_export)), 5000));
        AppRun.tap(noteBook.findViewById(R.id.iv_export));
        // The second tap turns it off again and 导出 is gone at once, with no wait.
        assertFalse(AppRun.screen(noteBook).contains("导出"));
        // Tapping the chapter row brings its sections into the list for the lookup below.
        AppRun.tap(WrongBookTest.row(AppRun.withText(chapters, "第二章 存货")));
        View section = AppRun.withText(chapters, "第二节 存货的期末计量");
        // The section row (the label's parent) counts its one noted topic as 1题.
        assertEquals("1题", ((TextView) ((View) section.getParent()).findViewById(R.id.tv_count)).getText().toString());
        while (!section.hasOnClickListeners()) section = (View) section.getParent();
        // Tapped through the same climb to a clickable ancestor as the chapter tab.
        AppRun.tap(section);
        NoteAnalysisActivity byChapter = (NoteAnalysisActivity) AppRun.startNext(NoteAnalysisActivity.class);
        // Opening from the section lands on the same noted topic, 10005.
        assertEquals(10005L, ((OTopicAnalysis) byChapter.getCurrentTopic()).getTopicId());
    }

    @Test
    public void searchKeepsTheKeyInHistoryAndPractisesAResult() {
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_search));
        TopicSearchActivity search = (TopicSearchActivity) AppRun.startNext(TopicSearchActivity.class);
        // Searching with an empty box only raises the toast checked below.
        AppRun.tap(search.findViewById(R.id.tv_search));
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_search)).setText("保修义务");
        AppRun.tap(search.findViewById(R.id.tv_search));
        // The result summary 单选：1 shows the single result for the key.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(search).contains("单选：1"), 10000));
        // A search that ran has stored its key in SearchHelper's history.
        assertTrue(SearchHelper.getList().contains("保修义务"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.fl_search_result).getVisibility());
        // the cleared box shows the history, whose key searches again
        ((EditText) search.findViewById(R.id.et_search)).setText("");
        View history = search.findViewById(R.id.ll_search_history);
        // Clearing the box swaps the results for the history panel; waits until the panel and its
        // key are visible.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(history) && AppRun.withText(history, "保修义务") != null, 5000));
        // Taps the history row holding the key, which runs the search again.
        AppRun.tap(WrongBookTest.row(AppRun.withText(history, "保修义务")));
        // item_root, the result row, is visible again once the repeated search has answered.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(search.findViewById(R.id.item_root)), 10000));

        AppRun.tap(search.findViewById(R.id.item_root));
        SearchTopicActivity practice = (SearchTopicActivity) AppRun.startNext(SearchTopicActivity.class);
        // Answers result 10004 with A.
        TopicBankTest.choose(practice, 10004L, "A");
        AppRun.tap(practice.findViewById(R.id.tv_commit_exam));
        SingleTopicAnalysisActivity analysis = (SingleTopicAnalysisActivity) AppRun.startNext(SingleTopicAnalysisActivity.class);
        assertEquals(10004L, ((OTopicAnalysis) analysis.getCurrentTopic()).getTopicId());
        Store.Account me = WrongBookTest.me();
        // The search practice is recorded as kind search.
        assertEquals("search", me.records.get(me.records.size() - 1).getString("kind"));
        // ostat index 1 counts right answers (as in WrongBookTest's redo test), so A was right and
        // 10004 stays out of the wrong book.
        assertEquals(1, me.ostat.get(10004L)[1]);
        assertFalse(me.wrong.containsKey(10004L));
    }

    /** Search history rule: the 10 newest keys, newest first; searching a key again moves it to the front. */
    @Test
    public void searchHistoryKeepsTheTenNewestKeys() throws InterruptedException {
        // Adds 12 keys, key0 to key11, two more than the history keeps.
        for (int i = 0; i < 12; i++) {
            SearchHelper.addHistory("key" + i);
            // Each save is followed by a wait for the millisecond clock to pass the save time, so
            // no two keys share a time and their order is fixed.
            long saved = System.currentTimeMillis();
            assertTrue(AppRun.waitFor(() -> System.currentTimeMillis() > saved, 1000)); // the next key is saved at a later time
        }
        java.util.List<String> history = SearchHelper.getList();
        // 12 keys minus the 10 kept drops key0 and key1, so the list runs from key11 down to key2.
        assertEquals(10, history.size());
        assertEquals("key11", history.get(0));
        assertEquals("key2", history.get(9));
        // The dropped key is gone from the MMKV file itself, not only from the list.
        assertFalse(java.util.Arrays.asList(com.tencent.mmkv.MMKV.mmkvWithID(SearchHelper.TOPIC_SEARCH_KV_FILE,
                com.tencent.mmkv.MMKV.MULTI_PROCESS_MODE).allKeys()).contains("key0"));

        // key5 is already stored, so adding it again moves it to the front and the size stays 10
        // instead of 11.
        SearchHelper.addHistory("key5");
        assertEquals("key5", SearchHelper.getList().get(0));
        assertEquals(10, SearchHelper.getList().size());
    }

    /** A collected subjective topic is listed by its group and opens for practice. */
    @Test
    public void collectedSubjectiveTopicIsListedByGroupAndOpened() {
        Store.Account me = WrongBookTest.me();
        // collectS holds subjective collections; login() does not clear it.
        me.collectS.put(90001L, System.currentTimeMillis());
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_collect));
        CollectActivity collect = (CollectActivity) AppRun.startNext(CollectActivity.class);
        ((ViewPager) collect.findViewById(R.id.view_page)).setCurrentItem(2);
        // the subjective page lists the group of the collected topic with its count
        View root = collect.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SubjectCollectFragment && f.requireArguments().getInt("type") == 1)
                .findFirst().get().requireView();
        // The fragment whose type argument is 1 is the subjective page chosen by
        // setCurrentItem(2); its group row shows the count 1题.
        assertTrue(AppRun.screen(collect), AppRun.waitFor(() -> AppRun.withText(root, "1题") != null, 10000));
        // Taps the view that TopicBankTest.inView picks inside the group's row, which opens the
        // group's list.
        AppRun.tap(TopicBankTest.inView(WrongBookTest.row(AppRun.withText(root, "1题"))));
        SubjectiveCollectListActivity list = (SubjectiveCollectListActivity) AppRun.startNext(SubjectiveCollectListActivity.class);
        // 计算分析题 shows once the collected topics of the group have loaded.
        assertTrue(AppRun.screen(list), AppRun.waitFor(() -> AppRun.screen(list).contains("计算分析题"), 10000));
        AppRun.tap(list.findViewById(R.id.v_item));
        SubjectiveCollectTopicActivity topic = (SubjectiveCollectTopicActivity) AppRun.startNext(SubjectiveCollectTopicActivity.class);
        // The topic screen has loaded when the text 20×1年1 appears.
        assertTrue(AppRun.screen(topic), AppRun.waitFor(() -> AppRun.screen(topic).contains("20×1年1"), 10000));

        // 导出 shows in export mode only: the export icon's first tap opens it; the chosen topic goes into a PDF
        assertFalse(AppRun.shown(list.findViewById(R.id.tv_export)));
        // Enter export mode, select the single list item, then export it.
        AppRun.tap(list.findViewById(R.id.iv_export));
        AppRun.tap(list.findViewById(R.id.v_item));
        AppRun.tap(list.findViewById(R.id.tv_export));
        // Here the success dialog belongs to the list activity's own fragment manager.
        assertTrue(AppRun.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("showExportSuccessDialog") != null, 10000));
        Map<String, byte[]> files = AppServer.store().state("qa.files", LinkedHashMap::new);
        // The newest file is the last in the insertion-ordered map; its bytes are read as ASCII
        // text to search for the title.
        String pdf = new String(files.values().toArray(new byte[0][])[files.size() - 1], java.nio.charset.StandardCharsets.US_ASCII);
        // The title is matched in its four-hex-digits-per-char form from WrongBookTest.hex.
        assertTrue(pdf.contains(WrongBookTest.hex(AppServer.store().stopics.get(90001L).getString("title"))));
    }
}

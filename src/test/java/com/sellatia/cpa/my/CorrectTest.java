/*
 * Tests handout errata from the My tab: the official list by time and by chapter, and a VIP's own
 * question followed by a rating of the reply. The file also holds tapRow, scrollToEnd and layOut,
 * view helpers the other tests in the package call, as lists under Robolectric may need an
 * explicit layout pass before their rows exist. Server-side results are read from the store's
 * my.errata state for the seeded account. The teacher's reply is written straight into that state.
 */
package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.my.correct.CorrectActivity;
import com.sellatia.cpa.ui.my.correct.CorrectBookDetailListActivity;
import com.sellatia.cpa.ui.my.correct.CorrectBookSubjectActivity;
import com.sellatia.cpa.ui.my.correct.add.AddCorrect1Activity;
import com.sellatia.cpa.ui.my.correct.add.AddCorrectCommitActivity;
import com.sellatia.cpa.ui.my.correct.add.CommentCorrectActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** Handout errata from the My tab: the official list by book and chapter, asking one as a VIP and rating the reply. */
@RunWith(RobolectricTestRunner.class)
public class CorrectTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Taps the row (the nearest clickable parent) that shows the text. */
    static void tapRow(View root, String text) {
        // withText finds the view that shows the text. The loop climbs parents until one has a
        // click listener or the parent is no longer a View, so if no view has a listener, the
        // topmost view is tapped.
        View v = AppRun.withText(root, text);
        assertNotNull("no '" + text + "' on screen", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        AppRun.tap(v);
    }

    /** Scrolls the screen's list to its last row, as a user would. */
    static void scrollToEnd(Activity activity) {
        // Scrolls the RecyclerView that AppRun.find returns from under the decor view.
        RecyclerView list = AppRun.find(activity.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // scrollToPosition only asks for the scroll. The layout pass afterwards binds the last
        // rows.
        layOut(list);
    }

    /** Runs the layout pass the window has pending (at the window's own size). */
    static void layOut(View root) {
        // requestLayout marks the view. The wait, at most 1 second with its result ignored, ends
        // once the pass has run and cleared the flag.
        root.requestLayout();
        AppRun.waitFor(() -> !root.isLayoutRequested(), 1000);
    }

    private static boolean shows(Activity activity, String text) {
        // The whole window is laid out first, so rows that have just arrived appear in the screen
        // text.
        layOut(activity.getWindow().getDecorView());
        return AppRun.screen(activity).contains(text);
    }

    private static Activity openCorrect() {
        // Each call logs in and builds a new My tab, so a later call sees changes made on the
        // server since the previous one.
        MyTabTest.login();
        MainActivity main = MyTabTest.openMyTab().get();
        AppRun.tap(main.findViewById(R.id.miv_correct));
        Activity correct = AppRun.startNext();
        assertEquals(CorrectActivity.class, correct.getClass());
        return correct;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> asked() {
        // Questions are kept per account id. computeIfAbsent puts an empty list in place for the
        // seeded account, so callers can read or add without a null check, and they work on the
        // list held in the state map.
        Map<Long, List<JSONObject>> all = AppServer.store().state("my.errata", HashMap::new);
        return all.computeIfAbsent(AppServer.store().byPhone(MyTabTest.PHONE).id, k -> new ArrayList<>());
    }

    @Test
    public void officialErrataByTimeAndByChapter() {
        Activity correct = openCorrect();
        assertTrue(AppRun.waitFor(() -> shows(correct, "会计 基础讲义"), 10000));
        tapRow(correct.getWindow().getDecorView(), "会计 基础讲义");
        Activity book = AppRun.startNext();
        assertEquals(CorrectBookSubjectActivity.class, book.getClass());
        // newest first
        assertTrue(AppRun.waitFor(() -> shows(book, "页码：21"), 10000));
        String byTime = AppRun.screen(book);
        // Newer entries come first, so page 21 appears before page 8 in the screen text. The
        // failure message is the whole text.
        assertTrue(byTime, byTime.indexOf("页码：21") < byTime.indexOf("页码：8"));
        scrollToEnd(book); // the oldest at the end of the list
        assertTrue(AppRun.screen(book), AppRun.waitFor(() -> shows(book, "页码：3"), 2000));

        // The sort toggle switches to grouping by chapter, with each chapter's count shown in 条.
        AppRun.tap(book.findViewById(R.id.tv_sort));
        assertTrue(AppRun.waitFor(() -> shows(book, "第一章 总论"), 10000));
        assertTrue(AppRun.screen(book).contains("2条"));
        tapRow(book.getWindow().getDecorView(), "第一章 总论");
        // The wait's result is not checked, since the tapRow below fails on its own if the section
        // row is missing.
        AppRun.waitFor(() -> shows(book, "第一节 会计基本假设"), 2000);
        tapRow(book.getWindow().getDecorView(), "第一节 会计基本假设");
        Activity chapter = AppRun.startNext();
        assertEquals(CorrectBookDetailListActivity.class, chapter.getClass());
        assertTrue(AppRun.waitFor(() -> shows(chapter, "页码：3"), 10000));
        // The section's list holds only its own errata: page 3, not page 8.
        assertTrue(!AppRun.screen(chapter).contains("页码：8"));
    }

    @Test
    public void onlyVipsAskAndTheyRateTheReply() {
        Activity correct = openCorrect();
        // The 我的勘误 entry switches the list to the user's own questions.
        tapRow(correct.getWindow().getDecorView(), "我的勘误");
        assertTrue(AppRun.waitFor(() -> shows(correct, "您还没有提交讲义勘误问答哦~"), 10000));
        // not a VIP: refused by the app
        AppRun.tap(correct.findViewById(R.id.tv_add_correct));
        // Checked at once without waiting, so the refusal comes from the app, and asked() confirms
        // nothing reached the server.
        assertEquals("仅VIP学员才能提交勘误", ShadowToast.getTextOfLatestToast());
        assertTrue(asked().isEmpty());

        // a VIP through the server's activation, as the app knows after its user info refresh
        VipClassTest.makeVip("CPAVIP0001");
        Activity vipCorrect = openCorrect();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().isVip(), 10000));
        tapRow(vipCorrect.getWindow().getDecorView(), "我的勘误");
        AppRun.waitFor(() -> shows(vipCorrect, "您还没有提交讲义勘误问答哦~"), 10000);
        AppRun.tap(vipCorrect.findViewById(R.id.tv_add_correct));
        Activity ask = AppRun.startNext();
        assertEquals(AddCorrect1Activity.class, ask.getClass());
        // The ask screen's data is in once the times view shows 10.
        assertTrue(AppRun.waitFor(() -> "10".equals(((TextView) ask.findViewById(R.id.tv_times)).getText().toString()), 10000));
        AppRun.tap(ask.findViewById(R.id.tv_book_name));
        FragmentActivity fa = (FragmentActivity) ask;
        // The book picker is the dialog under the tag selectSexDialog, and it is laid out before
        // its row is searched for.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(fa.getSupportFragmentManager().findFragmentByTag("selectSexDialog")), 10000));
        View sheet = ((DialogFragment) fa.getSupportFragmentManager().findFragmentByTag("selectSexDialog")).requireView();
        layOut(sheet);
        tapRow(sheet, "会计 基础讲义");
        ((EditText) ask.findViewById(R.id.et_page_number)).setText("5");
        AppRun.tap(ask.findViewById(R.id.tv_next));
        // no official errata on page 5: straight to the question form
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity commit = AppRun.startNext();
        assertEquals(AddCorrectCommitActivity.class, commit.getClass());
        // Committing with an empty question is refused with a toast, checked without waiting.
        AppRun.tap(commit.findViewById(R.id.tv_commit));
        assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
        ((EditText) commit.findViewById(R.id.et_feedback)).setText("第5页例题的分录借贷方向写反了");
        AppRun.tap(commit.findViewById(R.id.tv_commit));
        // The form finishing marks the question as sent. The stored entry must then carry page 5
        // and the book name.
        assertTrue(AppRun.waitFor(commit::isFinishing, 10000));
        assertEquals(1, asked().size());
        assertEquals(5, asked().get(0).getIntValue("pageNumber"));
        assertEquals("会计 基础讲义", asked().get(0).getString("bookName"));

        // the teacher replies; the VIP rates the reply from their list
        asked().get(0).put("answer", "已核实，感谢指正，修订版已更正。");
        // A new list is opened so that the reply written into the store is fetched.
        Activity mine = openCorrect();
        tapRow(mine.getWindow().getDecorView(), "我的勘误");
        assertTrue(AppRun.waitFor(() -> shows(mine, "评价"), 10000));
        tapRow(mine.getWindow().getDecorView(), "评价");
        Activity rate = AppRun.startNext();
        assertEquals(CommentCorrectActivity.class, rate.getClass());
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_comment)).setText("老师回复很及时，讲解清楚明白");
        // Commit sends the rating of 4 and the comment, and the stored entry must then hold star 4
        // and that text.
        AppRun.tap(rate.findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(rate::isFinishing, 10000));
        assertEquals(4, asked().get(0).getIntValue("star"));
        assertEquals("老师回复很及时，讲解清楚明白", asked().get(0).getString("evaluationContent"));
    }
}

/*
 * Drives the quick-note screens end to end under Robolectric against the in-process server,
 * checking both what the screens show and what the server keeps in the account's note state.
 * Before each test that state is emptied, the account is logged in again and the one-time guide
 * flags are set, so every test starts from zero progress with no overlays in the way. The helpers
 * chain the navigation: openQuickNotes goes from the topic tab to the quick-note home, openChapter
 * opens a chapter's card pager, and page and card find a pager page by its index. page and card
 * return null until the page's view exists, so they can be polled inside waitFor conditions.
 */
package com.sellatia.cpa.quicknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.topic.TopicBankTest;
import com.sellatia.cpa.ui.home.HomeTopicFragment;
import com.sellatia.cpa.ui.home.topic.TopicTabFragment;
import com.sellatia.cpa.ui.quicknote.MemoryCardActivity;
import com.sellatia.cpa.ui.quicknote.QuickNoteActivity;
import com.sellatia.cpa.ui.quicknote.SetPlanActivity;
import com.sellatia.cpa.ui.quicknote.topic.QuickNoteTopicActivity;
import com.sellatia.cpa.ui.quicknote.topic.QuickTopicFragment;
import com.sellatia.cpa.util.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.NoteApi;
import server.Store;

/** Quick notes home, quick-note practice, memory cards and the quick-note study plan. */
@RunWith(RobolectricTestRunner.class)
public class QuickNoteTest {

    @BeforeClass
    public static void server() {
        // Started once for the whole class; every test after login depends on it answering.
        AppRun.startServer();
    }

    /** A logged-in account with no quick-note progress; the one-time guides already seen. */
    @Before
    public void login() {
        // The server state is cleared before logging in, so the home screen loaded afterwards sees
        // no answers, cards or plan; counts such as 0/5 and the no-plan layout then hold whatever
        // order the tests run in.
        NoteApi.Notes notes = notes();
        notes.done.clear();
        notes.cards.clear();
        notes.reviewed.clear();
        notes.plan.clear();
        notes.today.clear();
        notes.planDone.clear();
        TopicBankTest.freshLogin();
        // Marking these guide keys as already shown keeps first-run guides from appearing over the
        // buttons the tests tap.
        for (String guide : new String[]{"guide_quick_note", "guide_quick_note_set_plan",
                "quick_note_topic_left_right_scroll", "quick_note_topic_add_memory_card"}) {
            SPUtils.getInstance().setGuideShow(guide, true);
        }
    }

    private static NoteApi.Notes notes() {
        // Reads the note state straight from the store the server writes, for the account behind
        // the shared test phone, so tests can check what each request changed.
        return NoteApi.notes(AppServer.store(), AppServer.store().byPhone(TopicBankTest.PHONE));
    }

    /** Topic tab (accounting) → quick-note tile → QuickNoteActivity with the server's tree loaded. */
    private static QuickNoteActivity openQuickNotes() {
        HomeTopicFragment home = TopicBankTest.openTopicTab();
        // Page 1 of the topic tab is the accounting subject, whose chapter titles the later waits
        // look for.
        TopicTabFragment accounting = TopicBankTest.page(home, 1);
        View tile = accounting.requireView().findViewById(R.id.ll_quick_note);
        // The tile is waited for because the tab fills it in after its own request; a tap before
        // then would hit a hidden view.
        assertTrue(AppRun.waitFor(() -> tile.getVisibility() == View.VISIBLE, 10000));
        AppRun.tap(tile);
        QuickNoteActivity quick = (QuickNoteActivity) AppRun.startNext(QuickNoteActivity.class);
        // Returns only once a chapter title from the server's tree is on screen, so callers can
        // tap chapter rows straight away.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(quick).contains("第二章 存货"), 10000));
        return quick;
    }

    /** Opens the quick-note cards of the chapter row with this title. */
    private static QuickNoteTopicActivity openChapter(Activity list, String title) {
        AppRun.tap(TopicBankTest.row(TopicBankTest.findText(list.getWindow().getDecorView(), title)));
        QuickNoteTopicActivity cards = (QuickNoteTopicActivity) AppRun.startNext(QuickNoteTopicActivity.class);
        // The pager builds its pages only after the cards arrive, so the first page's view is
        // waited for before returning.
        assertTrue(AppRun.waitFor(() -> card(cards, 0) != null, 10000));
        return cards;
    }

    /** The card page at this index once its view is made. */
    private static QuickTopicFragment page(QuickNoteTopicActivity cards, int index) {
        // Pages are matched by their own index rather than by their position in the fragment list,
        // and a page whose view is not yet made is skipped.
        for (Fragment f : cards.getSupportFragmentManager().getFragments()) {
            // Integer.valueOf(index).equals(...) compares by value and gives false when the page's
            // index is null, so such a page matches nothing.
            if (f instanceof QuickTopicFragment && Integer.valueOf(index).equals(((QuickTopicFragment) f).getIndex()) && f.getView() != null) {
                return (QuickTopicFragment) f;
            }
        }
        // null means the page is not made yet; the waits poll until a view appears.
        return null;
    }

    /** The view of the card page at this index once shown. */
    private static View card(QuickNoteTopicActivity cards, int index) {
        QuickTopicFragment page = page(cards, index);
        return page == null ? null : page.getView();
    }

    @Test
    public void homeShowsChapterTreeAndCountsFromServer() {
        QuickNoteActivity quick = openQuickNotes();
        String screen = AppRun.screen(quick);
        // Accounting chapters are listed while the auditing chapter title is absent, so only the
        // chosen subject's tree is shown.
        assertTrue(screen, screen.contains("第一章 总论"));
        // Chapter counts read done/total; the done part is 0 because login cleared all answers.
        assertTrue(screen, screen.contains("0/5"));
        assertTrue(screen, screen.contains("0/2"));
        assertFalse(screen, screen.contains("第一章 审计概述"));
        // a chapter's sections stand under its title
        TextView chapter = TopicBankTest.findText(quick.getWindow().getDecorView(), "第一章 总论");
        // The section's top must be at or below the bottom edge of the chapter title (top +
        // height), so it is laid out under the title rather than beside or over it.
        int[] top = new int[2], below = new int[2];
        chapter.getLocationInWindow(top);
        TopicBankTest.findText(quick.getWindow().getDecorView(), "第一节 会计基本假设与会计基础").getLocationInWindow(below);
        assertTrue(below[1] >= top[1] + chapter.getHeight());
        // the counts come in a reply of their own
        AppRun.waitFor(() -> "7".equals(TopicBankTest.text(quick.getWindow().getDecorView(), R.id.tv_total_number)), 20000);
        assertEquals("7", TopicBankTest.text(quick.getWindow().getDecorView(), R.id.tv_total_number));
        // no plan: today's count, not the target's numbers and the days left
        assertTrue(AppRun.shown(quick.findViewById(R.id.tv_today_number)));
        assertFalse(quick.findViewById(R.id.tv_today_target_number).isShown());
        assertFalse(quick.findViewById(R.id.tv_remain_day).isShown());
        assertEquals("设置完整速记计划", TopicBankTest.text(quick.getWindow().getDecorView(), R.id.tv_set_plan));

        // settings: wrong answers no longer go to the memory cards
        AppRun.tap(quick.findViewById(R.id.iv_setting));
        // The settings dialog is looked up by tag until its view exists, since the fragment is
        // added asynchronously after the tap.
        assertTrue(AppRun.waitFor(() -> {
            Fragment f = quick.getSupportFragmentManager().findFragmentByTag("showSettingDialog");
            return f != null && f.getView() != null;
        }, 5000));
        CheckBox toMemory = quick.getSupportFragmentManager().findFragmentByTag("showSettingDialog").requireView().findViewById(R.id.sb_default);
        // Checked to begin with, in line with the account setting memoryCard = 1 that the judge
        // test relies on.
        assertTrue(toMemory.isChecked());
        AppRun.tap(toMemory);
        Store.Account me = AppServer.store().byPhone(TopicBankTest.PHONE);
        // The server's account setting must turn memoryCard to 0, so the switch reaches the server
        // and is not only kept on the device.
        assertTrue(AppRun.waitFor(() -> me.setting != null && me.setting.getIntValue("memoryCard") == 0, 5000));
    }

    @Test
    public void judgeCardsAreAnsweredAndBookedOnServer() {
        QuickNoteTopicActivity cards = openChapter(openQuickNotes(), "第二章 存货");
        // The title shows the card's place among the chapter's two cards.
        assertEquals("边学边练1/2", TopicBankTest.text(cards.getWindow().getDecorView(), R.id.tv_title));

        // 30006 is true, 30007 false: both judged "right"
        assertFalse(card(cards, 0).findViewById(R.id.tv_add_memory_card).isShown());
        // Judging "right" on the first card records topic 30006 in the server's done map.
        AppRun.tap(card(cards, 0).findViewById(R.id.tv_judge_right));
        assertTrue(AppRun.waitFor(() -> notes().done.containsKey(30006L), 5000));
        assertEquals(View.VISIBLE, card(cards, 0).findViewById(R.id.fl_analysis).getVisibility());
        // judged: the judge buttons go, the memory-card button and the error report come
        assertFalse(card(cards, 0).findViewById(R.id.tv_judge_error).isShown());
        assertTrue(AppRun.shown(card(cards, 0).findViewById(R.id.tv_add_memory_card)));
        // the card's error report is kept by the server (type 3, a quick-note topic)
        AppRun.tap(card(cards, 0).findViewById(R.id.iv_error_correction));
        // The error-report dialog is a child of the card page, so it is found through that page's
        // child fragment manager.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(page(cards, 0).getChildFragmentManager().findFragmentByTag("showErrorCorrectionDialog")), 5000));
        View form = page(cards, 0).getChildFragmentManager().findFragmentByTag("showErrorCorrectionDialog").requireView();
        // The list of report reasons comes from a request, so its row is waited for before it is
        // tapped.
        assertTrue(AppRun.waitFor(() -> AppRun.withText(form, "解析有误") != null, 10000));
        AppRun.tap(TopicBankTest.row(AppRun.withText(form, "解析有误")));
        ((EditText) form.findViewById(R.id.et_content)).setText("解析少了一句");
        AppRun.tap(form.findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The first stored error report carries the card's topic id, 30006.
        assertEquals(30006L, AppServer.store().state("qa.errorReports", java.util.ArrayList<com.alibaba.fastjson.JSONObject>::new).get(0).getLongValue("topicId"));
        ((ViewPager) cards.findViewById(R.id.view_page)).setCurrentItem(1);
        assertTrue(AppRun.waitFor(() -> card(cards, 1) != null, 5000));
        AppRun.tap(TopicBankTest.inView(card(cards, 1).findViewById(R.id.tv_judge_right)));
        assertTrue(AppRun.waitFor(() -> notes().done.containsKey(30007L), 5000));

        // Element 0 of each done entry records whether the answer was right: 30006 is true, so
        // "right" scores 1, and 30007 is false, so it scores 0.
        assertEquals(1, notes().done.get(30006L)[0]);
        assertEquals(0, notes().done.get(30007L)[0]);
        // the wrong one went to the memory cards (global setting memoryCard = 1)
        assertTrue(AppRun.waitFor(() -> AppRun.answered() && notes().cards.containsKey(30007L), 5000));
        assertFalse(notes().cards.containsKey(30006L));
        // Answering the last card of the set brings the end-of-set toast.
        assertTrue(AppRun.waitFor(() -> "已到本次刷题最后一题！".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void memoryCardIsAddedReviewedAndRemoved() {
        QuickNoteActivity quick = openQuickNotes();
        QuickNoteTopicActivity cards = openChapter(quick, "第二章 存货");
        AppRun.tap(card(cards, 0).findViewById(R.id.tv_judge_right));
        assertTrue(AppRun.waitFor(() -> notes().done.containsKey(30006L), 5000));
        // The add-to-memory-card button only shows once the card is judged, so it is tapped after
        // the answer is stored.
        AppRun.tap(card(cards, 0).findViewById(R.id.tv_add_memory_card));
        assertTrue(AppRun.waitFor(() -> notes().cards.containsKey(30006L), 5000));
        // Once the server accepts the card, the page swaps the add button for the remove button.
        assertTrue(AppRun.waitFor(() -> card(cards, 0).findViewById(R.id.tv_remove_memory_card).getVisibility() == View.VISIBLE, 5000));

        AppRun.tap(quick.findViewById(R.id.iv_memory_card));
        MemoryCardActivity memory = (MemoryCardActivity) AppRun.startNext(MemoryCardActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.screen(memory).contains("第二章 存货"), 10000));
        // The memory-card list groups cards by chapter; "1张" is the single card added above.
        assertTrue(AppRun.screen(memory), AppRun.screen(memory).contains("1张"));

        QuickNoteTopicActivity review = openChapter(memory, "第二章 存货");
        // Opening a chapter from the memory-card list makes the server record today's date as this
        // card's review.
        assertTrue(AppRun.waitFor(() -> Store.today().equals(notes().reviewed.get(30006L)), 5000));
        AppRun.tap(card(review, 0).findViewById(R.id.tv_remove_memory_card));
        // Removing the card empties the server's card map, and the page shows the add button
        // again.
        assertTrue(AppRun.waitFor(() -> notes().cards.isEmpty(), 5000));
        assertTrue(AppRun.waitFor(() -> card(review, 0).findViewById(R.id.tv_add_memory_card).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void studyPlanIsSetFromServersSuggestion() {
        QuickNoteActivity quick = openQuickNotes();
        // Waits for the home data to load before opening the plan screen.
        assertTrue(AppRun.waitFor(() -> quick.getMQuickNoteHomeBean() != null, 10000));
        AppRun.tap(quick.findViewById(R.id.tv_set_plan));
        SetPlanActivity plan = (SetPlanActivity) AppRun.startNext(SetPlanActivity.class);
        // The plan screen opens with a notice dialog, which is dismissed through its cancel
        // button.
        AppRun.tap(TopicBankTest.dialog(plan, "showSetPlanNoticeDialog").findViewById(R.id.tv_cancel));
        assertTrue(AppRun.waitFor(() -> AppRun.screen(plan).contains("科目未做题数：7题"), 10000));

        AppRun.tap(plan.findViewById(R.id.tv_commit));
        // Committing without changing anything saves the suggested value, and the screen finishes
        // once it is saved.
        assertTrue(AppRun.waitFor(plan::isFinishing, 10000));
        // the suggestion: the fewest topics a day that still finish before the exam
        assertEquals(Integer.valueOf(2), notes().plan.get(1));

        // today's target (judge cards: the fill-in ones done before) worked through to its last card
        notes().done.put(30003L, new int[]{1, 1});
        notes().done.put(30005L, new int[]{1, 1});
        QuickNoteActivity planned = openQuickNotes();
        // With a plan set, the home layout flips: the target count shows and today's plain count
        // hides.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(planned.findViewById(R.id.tv_today_target_number)), 10000));
        assertFalse(planned.findViewById(R.id.tv_today_number).isShown());
        AppRun.tap(planned.findViewById(R.id.ll_go_topic));
        QuickNoteTopicActivity target = (QuickNoteTopicActivity) AppRun.startNext(QuickNoteTopicActivity.class);
        assertTrue(AppRun.waitFor(() -> card(target, 0) != null, 10000));
        AppRun.tap(card(target, 0).findViewById(R.id.tv_judge_right));
        ((ViewPager) target.findViewById(R.id.view_page)).setCurrentItem(1);
        assertTrue(AppRun.waitFor(() -> card(target, 1) != null, 5000));
        AppRun.tap(TopicBankTest.inView(card(target, 1).findViewById(R.id.tv_judge_right)));
        // The second answered card meets the daily target of 2, so the target-complete dialog
        // appears under page 1.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(page(target, 1).getChildFragmentManager().findFragmentByTag("TargetCompleteDialog")), 5000));
        // the target met, only 我知道了 shows; the plan's next cards follow (超出今日目标)
        assertTrue(AppRun.waitFor(() -> AppRun.answered() && card(target, 2) != null, 10000));
        assertNull(target.getSupportFragmentManager().findFragmentByTag("planOverNoticeDialog"));
        AppRun.tap(page(target, 1).getChildFragmentManager().findFragmentByTag("TargetCompleteDialog").requireView().findViewById(R.id.tv_I_know));
        AppRun.tap(TopicBankTest.inView(card(target, 2).findViewById(R.id.tv_judge_right)));
        // One card answered past the target of 2 makes the title read "超出今日目标1题".
        assertTrue(AppRun.waitFor(() -> "超出今日目标1题".equals(TopicBankTest.text(target.getWindow().getDecorView(), R.id.tv_title)), 5000));
    }
}

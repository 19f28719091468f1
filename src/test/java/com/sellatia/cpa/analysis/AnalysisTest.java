/*
 * Drives the answer analysis screens under Robolectric against the in-process server, checking
 * both what the screens show and what the server stores. Before each test, login() resets the seed
 * account's records, collections, stats and VIP info and then logs in. Most tests begin with
 * analysisOfPractisedTopic, which collects topic 10001, practises it answering B and returns its
 * analysis screen. The fragment and dialog helpers find fragments in nested managers and wait for
 * tagged dialogs, while comment and last read the server's "qa.comments" list. Because the app
 * talks to the server asynchronously, each effect is awaited by polling AppRun.waitFor with a
 * timeout, and the result is asserted where it matters.
 */
package com.sellatia.cpa.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.topic.TopicBankTest;
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.ui.analysis.AnalysisActivity;
import com.sellatia.cpa.ui.analysis.AnalysisFragment;
import com.sellatia.cpa.ui.analysis.comment.CommentActivity;
import com.sellatia.cpa.ui.analysis.comment.CommentFragment;
import com.sellatia.cpa.ui.analysis.comment.ReportCommentActivity;
import com.sellatia.cpa.ui.analysis.qa.AnalysisQAListFragment;
import com.sellatia.cpa.ui.analysis.qa.QAListActivity;
import com.sellatia.cpa.ui.collect.CollectActivity;
import com.sellatia.cpa.ui.collect.CollectTopicActivity;
import com.sellatia.cpa.ui.collect.SingleTopicAnalysisActivity;
import com.sellatia.cpa.ui.note.NoteActivity;
import com.sellatia.cpa.ui.note.NoteAnalysisActivity;
import com.sellatia.cpa.video.VideoFragment;
import com.sellatia.cpa.wrongbook.WrongBookTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;
import server.Store;

/** The answer analysis, its note / exam point / video, error reports, comments, questions (QA). */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    @BeforeClass
    public static void server() {
        // Runs once for the whole class, so the server and its store are shared by every test;
        // only the account fields cleared in login() are reset between tests.
        AppRun.startServer();
    }

    @Before
    public void login() {
        // The same account object the server keeps, so clearing its collections here changes what
        // the server answers.
        Store.Account me = WrongBookTest.me();
        me.records.clear();
        me.collectO.clear();
        me.ostat.clear();
        // The reset happens before the login call, so the app loads the cleared state. Otherwise a
        // VIP activation from one test would carry over into the next.
        me.vipInfo = null; // each test starts as the seed user is: not VIP
        AppRun.login(WrongBookTest.PHONE, "cpa123456");
    }

    /** Practises collected topic 10001 (answering B) and returns its analysis screen. */
    static SingleTopicAnalysisActivity analysisOfPractisedTopic() {
        // Puts topic 10001 into the server's collection with the current time. This must happen
        // before the collect entry is opened, or the list would be empty.
        WrongBookTest.me().collectO.put(10001L, System.currentTimeMillis());
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_collect));
        CollectActivity collect = (CollectActivity) AppRun.startNext(CollectActivity.class);
        // The list fills only after the server answers, so the wait's result is asserted before
        // the first row is tapped.
        assertTrue(AppRun.waitFor(() -> collect.findViewById(R.id.view_item) != null, 10000));
        AppRun.tap(collect.findViewById(R.id.view_item));
        CollectTopicActivity practice = (CollectTopicActivity) AppRun.startNext(CollectTopicActivity.class);
        // Answers topic 10001 with option B on the practice screen. The submit tap that follows
        // leads to the analysis activity.
        TopicBankTest.choose(practice, 10001L, "B");
        AppRun.tap(practice.findViewById(R.id.tv_commit_exam));
        SingleTopicAnalysisActivity analysis = (SingleTopicAnalysisActivity) AppRun.startNext(SingleTopicAnalysisActivity.class);
        // Waits up to 5 s for the AnalysisFragment to attach, so callers can look it up right
        // away. The wait's result is not asserted here.
        AppRun.waitFor(() -> fragment(analysis, AnalysisFragment.class) != null, 5000);
        return analysis;
    }

    /** The first fragment of the type in the activity, nested ones included. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Starts the recursive search at the activity's support fragment manager.
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Depth-first in manager order: each fragment is checked before its children. For example,
        // if the activity holds fragment A whose child is a CommentFragment, the search checks A,
        // then finds the CommentFragment in A's child manager.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        // Null when no fragment of the type is attached anywhere in the tree.
        return null;
    }

    static DialogFragment dialog(FragmentManager fm, String tag) {
        // Gives up after 5 s and then returns null. The cast throws if the tag belongs to a
        // fragment that is not a DialogFragment.
        AppRun.waitFor(() -> fm.findFragmentByTag(tag) != null, 5000);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    @Test
    public void analysisShowsTheAnswerAndTheServersStatistics() {
        SingleTopicAnalysisActivity analysis = analysisOfPractisedTopic();
        String screen = AppRun.screen(analysis);
        assertTrue(screen, screen.contains("B"));
        assertEquals(10001L, analysis.getCurrentTopic().getID());
        // After the single practice, the server's stat array for topic 10001 holds 1 at index 1.
        assertEquals(1, WrongBookTest.me().ostat.get(10001L)[1]);
        // the statistics rows read the account's counts from the server
        assertTrue(screen, screen.contains(String.format(analysis.getString(R.string.str_analysis_total_done_number), 1)));
        // the result's analysis carries the topic's exam points and explanation video
        View page = fragment(analysis, AnalysisFragment.class).requireView();
        // The exam points arrive in a later response, so this polls the list for the point's text
        // instead of reading it once.
        assertTrue(AppRun.waitFor(() -> AppRun.withText(page.findViewById(R.id.rv_exam_point), "会计基本假设") != null, 5000));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_video_analysis).getVisibility());

        // the small text size from the analysis menu is kept by the app and the server
        AppRun.tap(analysis.findViewById(R.id.iv_more));
        // The iv_more tap opened a popup, and the application shadow's latest popup is that menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRun.tap(menu.getContentView().findViewById(R.id.rb_small));
        Store.Account me = WrongBookTest.me();
        // Polls the server's stored setting until fontSizeType is 3. The app-side scale below is
        // compared with a delta of 0, so it must be exactly 0.8f.
        assertTrue(AppRun.waitFor(() -> me.setting != null && me.setting.getIntValue("fontSizeType") == 3, 5000));
        assertEquals(0.8f, MyApplication.getContext().getTopicTextScale(), 0f);
    }

    @Test
    public void noteIsSavedThenShownWithExamPointAndVideoInNoteAnalysis() {
        SingleTopicAnalysisActivity analysis = analysisOfPractisedTopic();
        View page = fragment(analysis, AnalysisFragment.class).requireView();
        AppRun.tap(page.findViewById(R.id.ll_edit));
        ((EditText) page.findViewById(R.id.et_my_node)).setText("持续经营是会计基本假设之一");
        AppRun.tap(page.findViewById(R.id.ll_save));
        // The success toast is the signal that the save request has been answered.
        assertTrue(AppRun.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, Map<Long, JSONObject>> notes = AppServer.store().state("qa.notes", HashMap::new);
        // Notes are kept per key of account id plus ":1", then per topic id; for account id 7 the
        // key would be "7:1", then 10001.
        assertEquals("持续经营是会计基本假设之一", notes.get(WrongBookTest.me().id + ":1").get(10001L).getString("note"));

        // the note book lists the topic; its analysis carries the note, the exam points and the video
        AppRun.tap(WrongBookTest.topicTab().requireView().findViewById(R.id.ll_note));
        // The note book is opened from the same topic tab that the collect entry used.
        NoteActivity noteBook = (NoteActivity) AppRun.startNext(NoteActivity.class);
        assertTrue(AppRun.waitFor(() -> noteBook.findViewById(R.id.view_item) != null, 10000));
        AppRun.tap(noteBook.findViewById(R.id.view_item));
        NoteAnalysisActivity noted = (NoteAnalysisActivity) AppRun.startNext(NoteAnalysisActivity.class);
        assertTrue(AppRun.waitFor(() -> fragment(noted, AnalysisFragment.class) != null, 5000));
        AnalysisFragment analysisPage = fragment(noted, AnalysisFragment.class);
        View notedPage = analysisPage.requireView();
        assertTrue(AppRun.screen(noted).contains("持续经营是会计基本假设之一"));

        RecyclerView points = notedPage.findViewById(R.id.rv_exam_point);
        assertTrue(AppRun.waitFor(() -> AppRun.withText(points, "会计基本假设") != null, 5000));
        AppRun.tap(WrongBookTest.row(AppRun.withText(points, "会计基本假设")));
        // The exam point dialog is shown through the AnalysisFragment's child fragment manager,
        // not the activity's, so that is the manager searched here.
        DialogFragment point = dialog(analysisPage.getChildFragmentManager(), "ExamPointDetailDialog");
        assertNotNull(point);
        // The dialog's window exists only once the fragment has created its Dialog, so getDialog()
        // is checked for null before the decor view is searched.
        assertTrue(AppRun.waitFor(() -> point.getDialog() != null && AppRun.withText(point.getDialog().getWindow().getDecorView(),
                "考点: 会计基本假设") != null, 5000));

        assertEquals(View.VISIBLE, notedPage.findViewById(R.id.ll_video_analysis).getVisibility());
        // The video part is a VideoFragment nested in the noted analysis screen, found by the
        // recursive search.
        assertNotNull(fragment(noted, VideoFragment.class));
    }

    @Test
    public void errorReportNeedsATypeAndIsKeptByTheServer() {
        SingleTopicAnalysisActivity analysis = analysisOfPractisedTopic();
        AppRun.tap(analysis.findViewById(R.id.iv_more));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu entry with id tv_collect opens the error correction dialog.
        AppRun.tap(popup.getContentView().findViewById(R.id.tv_collect));
        DialogFragment report = dialog(analysis.getSupportFragmentManager(), "showErrorCorrectionDialog");
        View form = report.requireView();
        // The correction types come from the server, so this waits for the "答案有误" row before
        // filling in the form.
        assertTrue(AppRun.waitFor(() -> AppRun.withText(form, "答案有误") != null, 10000));

        ((EditText) form.findViewById(R.id.et_content)).setText("选项B的表述不完整");
        AppRun.tap(form.findViewById(R.id.tv_confirm));
        // The content is filled before this submit, so the refusal is caused only by the missing
        // type; the toast is read straight away without waiting.
        assertEquals("请选择纠错类型", ShadowToast.getTextOfLatestToast());

        // row() takes the list row that holds the text, and tapping it selects that type. The
        // assertions below pin this row to errorTypeId 2 and rb_content_2 to errorScope 2.
        AppRun.tap(WrongBookTest.row(AppRun.withText(form, "答案有误")));
        AppRun.tap(form.findViewById(R.id.rb_content_2));
        AppRun.tap(form.findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<JSONObject> reports = AppServer.store().state("qa.errorReports", java.util.ArrayList::new);
        // The store is not cleared between tests, so exactly one report here assumes no other test
        // in this class files one.
        assertEquals(1, reports.size());
        assertEquals(2, reports.get(0).getIntValue("errorTypeId"));
        assertEquals(2, reports.get(0).getIntValue("errorScope"));
        assertEquals(10001L, reports.get(0).getLongValue("topicId"));
        assertEquals("选项B的表述不完整", reports.get(0).getString("errorIntro"));
    }

    @Test
    public void commentsAreListedLikedRepliedDeletedAndReported() {
        SingleTopicAnalysisActivity analysis = analysisOfPractisedTopic();
        CommentFragment commentPart = fragment(analysis, CommentFragment.class);
        View section = commentPart.requireView();
        // A one-element array, because the anonymous listener cannot assign to a local variable
        // but can write into an array element.
        String[] failed = new String[1];
        // If the comments never load, the scoringComment request is sent directly and its answer
        // or error is put into the failure message. That branch always ends in an AssertionError.
        if (!AppRun.waitFor(() -> commentPart.getListData() != null && !commentPart.getListData().isEmpty(), 10000)) {
            DataManager.getInstance().scoringComment(commentPart.getTopicBean(), 0, 0, 3).subscribe(new DataHelper.OnResultListener<Object>() {
                @Override
                public void onSuccess(BaseResponse<Object> response) {
                    failed[0] = "ok " + response.getData();
                }

                @Override
                public void onFail(Integer code, String message) {
                    failed[0] = code + " " + message;
                }
            });
            AppRun.waitFor(() -> failed[0] != null, 10000);
            throw new AssertionError("comments not loaded: " + failed[0]);
        }
        // Rows are bound only after layout. When the comment text is not yet found, an exact
        // 1080x4000 measure and layout is forced so the RecyclerView binds its rows.
        if (AppRun.withText(section, "历史成本是计量属性，别选错了。") == null) {
            // a layout pass as the window would give the page
            View root = fragment(analysis, AnalysisFragment.class).requireView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
        }
        assertTrue(AppRun.screen(analysis), AppRun.waitFor(() -> AppRun.withText(section, "历史成本是计量属性，别选错了。") != null, 10000));

        // like on the analysis page: the server counts it once
        AppRun.tap(WrongBookTest.row(AppRun.withText(section, "历史成本是计量属性，别选错了。")).findViewById(R.id.layout_lick));
        // The server's record of comment 80001 must reach a likeCount of 3. This same record is
        // later checked to stay at 3.
        assertTrue(AppRun.waitFor(() -> comment(80001L).getIntValue("likeCount") == 3, 10000));

        AppRun.tap(WrongBookTest.row(AppRun.withText(section, "历史成本是计量属性，别选错了。")));
        CommentActivity comments = (CommentActivity) AppRun.startNext(CommentActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.screen(comments).contains("同意，权责发生制是会计基础。"), 10000));
        // The comment screen lists the same comment again; row() walks from its text to the list
        // row holding the buttons.
        View first = WrongBookTest.row(AppRun.withText(comments.getWindow().getDecorView(), "历史成本是计量属性，别选错了。"));

        // a comment row shows the comments' like and menu only
        assertFalse(AppRun.shown(first.findViewById(R.id.ll_lick)));
        assertFalse(AppRun.shown(first.findViewById(R.id.iv_setting)));
        // liked already: the app says so
        AppRun.tap(first.findViewById(R.id.ll_like));
        assertEquals(comments.getString(R.string.str_already_click_lick), ShadowToast.getTextOfLatestToast());
        // The refused second like must not reach the server, so the count is still 3.
        assertEquals(3, comment(80001L).getIntValue("likeCount"));

        // reply to it
        AppRun.tap(first.findViewById(R.id.tv_reply));
        DialogFragment input = dialog(comments.getSupportFragmentManager(), "showInputCommentDialog");
        ((EditText) input.requireView().findViewById(R.id.et_input)).setText("谢谢提醒");
        AppRun.tap(input.requireView().findViewById(R.id.tv_send));
        assertTrue(AppRun.waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A new comment or reply is appended to the end of "qa.comments", so last() is the one
        // just sent.
        JSONObject reply = last();
        assertEquals("谢谢提醒", reply.getString("content"));
        // The reply is linked to comment 80001 by its parentId.
        assertEquals(80001L, reply.getLongValue("parentId"));
        // the reply shows under the comment, and a tap on the replies opens them
        View replies = WrongBookTest.row(AppRun.withText(comments.getWindow().getDecorView(), "历史成本是计量属性，别选错了。")).findViewById(R.id.ll_child);
        // The row is looked up again after the send because the list may have been rebound.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(replies), 5000));
        AppRun.tap(replies);
        DialogFragment more = dialog(comments.getSupportFragmentManager(), "showMoreDialog");
        // with the replies loaded, the dialog's own reply and close stay in reach
        assertTrue(AppRun.waitFor(() -> AppRun.shown(more) && AppRun.withText(more.requireView(), "谢谢提醒") != null, 5000));
        // the comment, liked already, is not liked again from the dialog
        AppRun.tap(more.requireView().findViewById(R.id.iv_lick));
        assertEquals(comments.getString(R.string.str_already_click_lick), ShadowToast.getTextOfLatestToast());
        assertEquals(3, comment(80001L).getIntValue("likeCount"));
        // a reply row shows the replies' like and menu only, both working: like it, then delete it
        View replyRow = WrongBookTest.row(AppRun.withText(more.requireView(), "谢谢提醒"));
        assertFalse(AppRun.shown(replyRow.findViewById(R.id.ll_like)));
        assertFalse(AppRun.shown(replyRow.findViewById(R.id.fl_more)));
        // Reply rows use ll_lick and iv_setting, the reverse of comment rows. The captured reply
        // object is later seen with likeCount 1, so the server updates that same record in place.
        AppRun.tap(replyRow.findViewById(R.id.ll_lick));
        assertTrue(AppRun.waitFor(() -> reply.getIntValue("likeCount") == 1, 10000));
        AppRun.tap(WrongBookTest.row(AppRun.withText(more.requireView(), "谢谢提醒")).findViewById(R.id.iv_setting));
        // The reply list is a fragment in the dialog's fl_container. Its menus are shown through
        // that fragment's child manager, which is why the dialogs below are looked up there and
        // not in the activity.
        FragmentManager replyList = more.getChildFragmentManager().findFragmentById(R.id.fl_container).getChildFragmentManager();
        DialogFragment replyMenu = dialog(replyList, "showSettingDialog");
        AppRun.tap(WrongBookTest.row(AppRun.withText(replyMenu.getDialog().getWindow().getDecorView(), "删除")));
        DialogFragment delReply = dialog(replyList, "showDelCommentDialog");
        AppRun.tap(AppRun.withText(delReply.getDialog().getWindow().getDecorView(), comments.getString(R.string.str_del)));
        // Deleting a reply keeps the record but sets displayStatus to 3 on it.
        assertTrue(AppRun.waitFor(() -> reply.getIntValue("displayStatus") == 3, 10000));
        AppRun.tap(more.requireView().findViewById(R.id.tv_reply));
        input = dialog(more.getChildFragmentManager(), "showInputCommentDialog");
        ((EditText) input.requireView().findViewById(R.id.et_input)).setText("不客气");
        AppRun.tap(input.requireView().findViewById(R.id.tv_send));
        // Each poll reads last() afresh, so the condition holds only once "不客气" is the newest
        // record and is tied to 80001.
        assertTrue(AppRun.waitFor(() -> "不客气".equals(last().getString("content")) && last().getLongValue("parentId") == 80001L, 10000));
        // Closing the replies dialog brings the comment list back into focus for the steps that
        // follow.
        AppRun.tap(more.requireView().findViewById(R.id.iv_cancel));

        // a comment of one's own: delete
        AppRun.tap(comments.findViewById(R.id.tv_bottom_comment));
        input = dialog(comments.getSupportFragmentManager(), "showInputCommentDialog");
        ((EditText) input.requireView().findViewById(R.id.et_input)).setText("我选了B");
        AppRun.tap(input.requireView().findViewById(R.id.tv_send));
        assertTrue(AppRun.waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()) && "我选了B".equals(last().getString("content")), 10000));
        // Gives the list 2 s to show the new comment by itself. Only if it does not is an exact
        // 1080x4000 layout forced.
        if (!AppRun.waitFor(() -> AppRun.withText(comments.getWindow().getDecorView(), "我选了B") != null, 2000)) {
            // a layout pass as the window would give the list
            View root = comments.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
        }
        assertTrue(AppRun.waitFor(() -> AppRun.withText(comments.getWindow().getDecorView(), "我选了B") != null, 5000));
        // Taken right after the send, while the user's own comment is still the newest record.
        JSONObject mine = last();
        AppRun.tap(WrongBookTest.row(AppRun.withText(comments.getWindow().getDecorView(), "我选了B")).findViewById(R.id.fl_more));
        DialogFragment menu = dialog(comments.getSupportFragmentManager(), "showSettingDialog");
        AppRun.tap(WrongBookTest.row(AppRun.withText(menu.getDialog().getWindow().getDecorView(), "删除")));
        DialogFragment confirm = dialog(comments.getSupportFragmentManager(), "showDelCommentDialog");
        AppRun.tap(AppRun.withText(confirm.getDialog().getWindow().getDecorView(), comments.getString(R.string.str_del)));
        // Same rule as for replies: a deleted comment stays in the store with displayStatus 3.
        assertTrue(AppRun.waitFor(() -> mine.getIntValue("displayStatus") == 3, 10000));

        // someone else's comment: report (the user scrolls the reloaded list down to it)
        RecyclerView list = comments.findViewById(R.id.mRecyclerView);
        // The list reloads after the deletion. Each poll scrolls down by half the list's height
        // until the row with the text is bound, and a height of 0 scrolls nothing.
        assertTrue(AppRun.waitFor(() -> {
            if (AppRun.withText(list, "历史成本是计量属性，别选错了。") != null) return true;
            list.scrollBy(0, list.getHeight() / 2);
            return false;
        }, 10000));
        AppRun.tap(WrongBookTest.row(AppRun.withText(comments.getWindow().getDecorView(), "历史成本是计量属性，别选错了。"))
                .findViewById(R.id.fl_more));
        menu = dialog(comments.getSupportFragmentManager(), "showSettingDialog");
        AppRun.tap(WrongBookTest.row(AppRun.withText(menu.getDialog().getWindow().getDecorView(), "举报")));
        // The "举报" entry of the row menu starts a separate ReportCommentActivity instead of a
        // dialog.
        ReportCommentActivity report = (ReportCommentActivity) AppRun.startNext(ReportCommentActivity.class);
        View reportRoot = report.getWindow().getDecorView();
        // The report reasons load asynchronously and have no window layout, so every poll measures
        // and lays out the root before searching it for "不友善言论".
        assertTrue(AppRun.screen(report), AppRun.waitFor(() -> {
            reportRoot.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            reportRoot.layout(0, 0, 1080, 4000);
            return AppRun.withText(reportRoot, "不友善言论") != null;
        }, 10000));
        AppRun.tap(WrongBookTest.row(AppRun.withText(report.getWindow().getDecorView(), "不友善言论")));
        ((EditText) report.findViewById(R.id.et_report)).setText("言语不当");
        AppRun.tap(report.findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<JSONObject> reports = AppServer.store().state("qa.commentReports", java.util.ArrayList::new);
        assertEquals(80001L, reports.get(0).getLongValue("commentId"));
        // The reason row "不友善言论" is stored as tagId 2.
        assertEquals(2, reports.get(0).getIntValue("tagId"));
    }

    private static JSONObject comment(long id) {
        // A linear scan of the server's comments. It returns null when the id is missing, and
        // callers that chain getIntValue would then throw.
        for (JSONObject c : AppServer.store().<List<JSONObject>>state("qa.comments", java.util.ArrayList::new)) {
            if (c.getLongValue("id") == id) return c;
        }
        return null;
    }

    private static JSONObject last() {
        // Throws if the list is empty, so call it only after a comment has been sent or seeded.
        List<JSONObject> all = AppServer.store().state("qa.comments", java.util.ArrayList::new);
        return all.get(all.size() - 1);
    }

    /** The request the app's activation screens send, with a VIP code of data.json. */
    private static void becomeVip(String code) {
        AppRun.activateVip(WrongBookTest.PHONE, code);
        // Activation is confirmed on the server's account record, not on the app side.
        assertNotNull(WrongBookTest.me().vipInfo);
    }

    @Test
    public void askingIsRefusedToNonVipThenAVipAsksOnTheTopic() {
        SingleTopicAnalysisActivity analysis = analysisOfPractisedTopic();
        AnalysisQAListFragment qa = fragment(analysis, AnalysisQAListFragment.class);
        View section = qa.requireView();
        // The question-times data must be loaded first, because the edit tap is judged against it.
        assertTrue(AppRun.waitFor(() -> qa.getQuestionTimesBean() != null, 10000));
        assertTrue(AppRun.waitFor(() -> AppRun.withText(section, "会计分期是不是也属于基本假设？") != null, 10000));
        AppRun.tap(section.findViewById(R.id.ll_qa_edit));
        assertEquals("非VIP学员不能提交答疑", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the question input hidden.
        assertEquals(View.GONE, section.findViewById(R.id.ll_qa_edit_content).getVisibility());

        // made VIP by the server's own code activation; the main shell reloads the user info
        becomeVip("CPAVIP0002");
        // A fresh main shell is built only to make the app reload the user info; the activity
        // itself is not kept.
        org.robolectric.Robolectric.buildActivity(com.sellatia.cpa.ui.MainActivity.class).setup();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().isVip(), 10000));
        // Practising again gives a new analysis screen whose QA part is created while the app
        // already knows the user is VIP.
        SingleTopicAnalysisActivity again = analysisOfPractisedTopic();
        AnalysisQAListFragment vipQa = fragment(again, AnalysisQAListFragment.class);
        View vipSection = vipQa.requireView();
        assertTrue(AppRun.waitFor(() -> vipQa.getQuestionTimesBean() != null, 10000));
        AppRun.tap(vipSection.findViewById(R.id.ll_qa_edit));
        assertEquals(View.VISIBLE, vipSection.findViewById(R.id.ll_qa_edit_content).getVisibility());
        ((EditText) vipSection.findViewById(R.id.et_qa_content)).setText("货币计量为什么也是基本假设？");
        AppRun.tap(vipSection.findViewById(R.id.tv_qa_commit));
        assertTrue(AppRun.waitFor(() -> "提问成功，请耐心等待老师解答".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject asked = null;
        // The whole list is scanned and the last matching question is kept.
        for (JSONObject q : AppServer.store().<List<JSONObject>>state("qa.questions", java.util.ArrayList::new)) {
            if ("货币计量为什么也是基本假设？".equals(q.getString("content"))) asked = q;
        }
        assertNotNull(asked);
        assertEquals(10001L, asked.getLongValue("topicId"));
        // The question is tied to both the topic and the asking account.
        assertEquals(WrongBookTest.me().id, asked.getLongValue("fromUserId"));

        // "我的答疑" under the topic's questions opens the list of them, the one just asked among them
        AppRun.tap(section.findViewById(R.id.tv_qa_my));
        Activity list = AppRun.startNext(QAListActivity.class);
        assertTrue(AppRun.screen(list), AppRun.waitFor(() -> AppRun.screen(list).contains("货币计量为什么也是基本假设？"), 10000));
    }

    @Test
    public void myAnsweredQuestionIsRatedThenFollowedUp() {
        becomeVip("CPAVIP0001");
        com.sellatia.cpa.ui.MainActivity main = org.robolectric.Robolectric.buildActivity(com.sellatia.cpa.ui.MainActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().isVip(), 10000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        // The "mine" tab has to finish loading before its QA entry is tapped.
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        AppRun.tap(main.findViewById(R.id.miv_qa));
        Activity myQa = AppRun.startNext(com.sellatia.cpa.ui.my.qa.MyQAActivity.class);
        assertTrue(AppRun.screen(myQa), AppRun.waitFor(() -> AppRun.screen(myQa).contains("持续经营为什么是基本假设而不是会计基础？"), 10000));
        // The tap goes to the row's child with id line, found from the question's text.
        AppRun.tap(WrongBookTest.row(AppRun.withText(myQa.getWindow().getDecorView(), "持续经营为什么是基本假设而不是会计基础？"))
                .findViewById(R.id.line));
        com.sellatia.cpa.ui.analysis.qa.QADetailActivity detail =
                (com.sellatia.cpa.ui.analysis.qa.QADetailActivity) AppRun.startNext(com.sellatia.cpa.ui.analysis.qa.QADetailActivity.class);
        // The scoring button is looked up on every poll, because it may be absent or hidden until
        // the detail loads.
        assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.tv_scoring) != null
                && detail.findViewById(R.id.tv_scoring).getVisibility() == View.VISIBLE, 10000));

        // rate the teacher's answer
        AppRun.tap(detail.findViewById(R.id.tv_scoring));
        Activity score = AppRun.startNext(com.sellatia.cpa.ui.my.qa.MakeQAScoreActivity.class);
        ((EditText) score.findViewById(R.id.et_comment)).setText("解答清楚，一看就懂了，谢谢老师");
        // No star is tapped, so the 5 checked below is the rating the screen submits unchanged.
        AppRun.tap(score.findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject question = null;
        for (JSONObject q : AppServer.store().<List<JSONObject>>state("qa.questions", java.util.ArrayList::new)) {
            if (q.getLongValue("id") == 70001L) question = q;
        }
        assertEquals(5, question.getJSONObject("answer").getIntValue("star"));
        assertEquals("解答清楚，一看就懂了，谢谢老师", question.getJSONObject("answer").getString("evaluationContent"));

        // follow-up question on the same thread
        AppRun.tap(detail.findViewById(R.id.tv_question_more));
        DialogFragment ask = dialog(detail.getSupportFragmentManager(), "showMoreAskDialog");
        assertTrue(AppRun.waitFor(() -> ask.getView() != null, 5000));
        ((EditText) ask.requireView().findViewById(R.id.et_qa_content)).setText("那会计分期呢？");
        AppRun.tap(ask.requireView().findViewById(R.id.tv_qa_commit));
        // The store hands back the live list, so the polls below see questions appended after this
        // line.
        List<JSONObject> all = AppServer.store().state("qa.questions", java.util.ArrayList::new);
        assertTrue(AppRun.waitFor(() -> "那会计分期呢？".equals(all.get(all.size() - 1).getString("content")), 10000));
        // A follow-up is a new question that points back to the thread it continues through
        // mainId, here 70001.
        assertEquals(70001L, all.get(all.size() - 1).getLongValue("mainId"));
    }
}

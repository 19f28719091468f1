/*
 * Robolectric tests that drive the study tab of the real app against a local server, which every
 * test in the class shares. Each test logs in the seed user, builds MainActivity, taps views and
 * takes each activity the tap started with AppRun.startNext. Server replies arrive asynchronously,
 * so the helpers poll the screen text or the fragment managers until the content appears. State
 * such as a followed plan persists on the server between tests, so tests that add a plan also
 * remove it.
 */
package com.sellatia.cpa.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.study.ModifyPlanActivity;
import com.sellatia.cpa.ui.study.PlanListActivity;
import com.sellatia.cpa.ui.study.RecommendPlanActivity;
import com.sellatia.cpa.ui.study.SeniorsDetailActivity;
import com.sellatia.cpa.ui.study.SeniorsListActivity;
import com.sellatia.cpa.ui.study.StudyPlanActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** The study tab home, a plan made from tags, joining, switching and removing a plan, the seniors ("学霸带学"). */
@RunWith(RobolectricTestRunner.class)
public class StudyTabTest {

    /**
     * Runs once before any test, so all tests in the class talk to the same server instance and
     * see each other's leftover state.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Logs in the seed user and starts the app on its study tab (the default one) once the server's content shows. */
    static MainActivity openStudyTab() {
        // The session must exist before MainActivity is built, because the activity loads the
        // study tab's content for the logged-in user as it starts.
        AppRun.login("13800000001", "cpa123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for a senior's name proves the server's content has loaded, not only the layout;
        // on a timeout the failure message is the whole screen text.
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> AppRun.screen(main).contains("林学长"), 10000));
        return main;
    }

    /**
     * Polls the screen text for up to 10 s and returns false instead of failing, so callers wrap
     * it in assertTrue with the screen as the message.
     */
    static boolean shows(Activity activity, String text) {
        return AppRun.waitFor(() -> AppRun.screen(activity).contains(text), 10000);
    }

    /**
     * Looks only in the activity's own fragment manager: it waits up to 5 s for the tag, then up
     * to 2 s for the dialog's view.
     */
    static void clickDialog(FragmentActivity activity, String tag, int id) {
        assertTrue(tag, AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The result is not checked; if the view never appears, requireView below throws instead.
        AppRun.waitFor(() -> dialog.getView() != null, 2000);
        AppRun.tap(dialog.requireView().findViewById(id));
    }

    /** The dialog shown under this tag by the activity or one of its fragments. */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // An AtomicReference lets the polling lambda record the match, because a lambda cannot
        // assign a local variable.
        AtomicReference<DialogFragment> found = new AtomicReference<>();
        assertTrue(tag, AppRun.waitFor(() -> {
            // Child managers are searched first and the activity's own manager last, so a dialog
            // found there replaces any child match.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                Fragment child = f.getChildFragmentManager().findFragmentByTag(tag);
                if (child != null) {
                    found.set((DialogFragment) child);
                }
            }
            Fragment own = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (own != null) {
                found.set((DialogFragment) own);
            }
            // The wait also covers the view, so the callers' requireView does not throw on a
            // dialog that is added but not yet created.
            return found.get() != null && found.get().getView() != null;
        }, 10000));
        return found.get();
    }

    /** The view (or its nearest ancestor) that has a click listener. */
    static View clickable(View view) {
        // The caller passes a view inside a tappable row, such as its text, whose ancestor holds
        // the listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void joinSwitchAndRemovePlan() {
        MainActivity main = openStudyTab();
        // the senior's plan joined (its first step is free)
        AppRun.tap(main.findViewById(R.id.cl_seniors_card).findViewById(R.id.cl_root));
        // The cast gives access to the support fragment manager, which the dialog lookups on this
        // page need.
        FragmentActivity plan = (FragmentActivity) AppRun.startNext();
        assertTrue(AppRun.screen(plan), shows(plan, "01.会计全程班·基础"));
        AppRun.tap(plan.findViewById(R.id.tv_add_learn));
        // The remove button becoming visible shows that the join reply was handled; only then is
        // the success toast text checked.
        assertTrue(AppRun.waitFor(() -> plan.findViewById(R.id.tv_remove).getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppRun.screen(plan), shows(plan, "加入计划成功"));

        // the My tab shows the plan followed; "更换计划" lists all plans
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.screen(main), shows(main, "会计90天通关计划"));
        AppRun.tap(main.findViewById(R.id.btn_task_plan));
        // The change-plan dialog belongs to one of main's fragments, which is why dialog() also
        // searches child managers.
        AppRun.tap(dialog(main, "showChangePlanDialog").requireView().findViewById(R.id.tv_change_plan));
        Activity list = AppRun.startNext();
        assertEquals(PlanListActivity.class, list.getClass());
        assertTrue(AppRun.screen(list), shows(list, "会计60天冲刺计划"));
        assertTrue(AppRun.screen(list), shows(list, "会计30天入门计划"));

        // another plan joined: the switch is confirmed first
        AppRun.tap(clickable(AppRun.withText(list.getWindow().getDecorView(), "会计30天入门计划")));
        FragmentActivity other = (FragmentActivity) AppRun.startNext();
        assertEquals(StudyPlanActivity.class, other.getClass());
        assertTrue(AppRun.screen(other), shows(other, "01.会计全程班·入门"));
        AppRun.tap(other.findViewById(R.id.tv_add_learn));
        // Joining while another plan is followed raises this confirm dialog, which names the
        // current plan.
        DialogFragment change = dialog(other, "showCommonConfirmDialogChangePlan");
        assertTrue(AppRun.screen(other), AppRun.screen(other).contains("你目前正在跟学“会计90天通关计划”计划"));
        // On this dialog, tv_cancel carries out the switch: after the tap, the new plan shows as
        // joined.
        AppRun.tap(change.requireView().findViewById(R.id.tv_cancel));
        assertTrue(AppRun.waitFor(() -> other.findViewById(R.id.tv_remove).getVisibility() == View.VISIBLE, 10000));

        // and removed from its page
        AppRun.tap(other.findViewById(R.id.tv_remove));
        // Removing a plan goes through two dialogs in order: the plan's options, then a
        // confirmation.
        AppRun.tap(dialog(other, "showChangeStudyPlanDialog").requireView().findViewById(R.id.tv_remove_plan));
        AppRun.tap(dialog(other, "mChangePlanDialogCommonConfirmDialog").requireView().findViewById(R.id.tv_confirm));
        // Both views are checked in one poll, so the test passes only when the hidden remove
        // button and the shown join bar are seen together.
        assertTrue(AppRun.waitFor(() -> other.findViewById(R.id.tv_remove).getVisibility() == View.GONE
                && other.findViewById(R.id.ll_bottom_learn).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void studyTabShowsServerContent() {
        MainActivity main = openStudyTab();
        String screen = AppRun.screen(main);
        assertTrue(screen, screen.contains("今日尚未学习"));
        assertTrue(screen, screen.contains("陈学姐"));
        // below the header, the exam's package as a row a user reaches; its VIP gate answers the tap
        RecyclerView rows = main.getFragmentStudy().requireView().findViewById(R.id.mRecyclerView);
        // The rows are bound asynchronously, so the test waits for at least one child before it
        // reads row 0.
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> rows.getChildCount() > 0, 10000));
        View row = rows.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().endsWith("CPA会计全程班"));
        assertEquals(View.GONE, row.findViewById(R.id.tv_practice_unit).getVisibility());
        AppRun.tap(row);
        // The seed user is not a VIP here, so tapping the row shows this toast instead of opening
        // the package.
        assertEquals("仅VIP学员可以学习", ShadowToast.getTextOfLatestToast());
        // the exam's packages with the study numbers of the course tab
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(AppRun.screen(main), shows(main, "128人已学"));
        // Only bound rows appear in the screen text, so scrolling to position 1 brings the second
        // package's title and count into the layout.
        rows.scrollToPosition(1);
        assertTrue(AppRun.screen(main), shows(main, "会计入门体验包") && shows(main, "560人已学"));
    }

    @Test
    public void seniorCardOpensPlanDetail() {
        MainActivity main = openStudyTab();
        // a senior's card opens the plan they followed
        AppRun.tap(main.findViewById(R.id.cl_seniors_card).findViewById(R.id.cl_root));
        FragmentActivity plan = (FragmentActivity) AppRun.startNext();
        assertEquals(StudyPlanActivity.class, plan.getClass());
        assertTrue(AppRun.screen(plan), shows(plan, "按学长的节奏三阶段学完会计。"));
        assertTrue(AppRun.screen(plan), shows(plan, "01.会计全程班·基础"));
    }

    @Test
    public void seniorsListDetailAndCustomPlan() {
        MainActivity main = openStudyTab();
        // the senior's name on the card opens their page
        AppRun.tap(main.findViewById(R.id.cl_seniors_card).findViewById(R.id.tv_seniors_name));
        Activity detail = AppRun.startNext();
        assertEquals(SeniorsDetailActivity.class, detail.getClass());
        assertTrue(AppRun.screen(detail), shows(detail, "六科一次通过"));

        // customize a plan from subjects and the study-base tag
        AppRun.tap(detail.findViewById(R.id.tv_modify));
        Activity modify = AppRun.startNext();
        assertEquals(ModifyPlanActivity.class, modify.getClass());
        AppRun.tap(AppRun.withText(modify.getWindow().getDecorView(), "会计"));
        // The first step's subject is chosen before tv_commit_1; the tags of the second step
        // appear only after that.
        AppRun.tap(modify.findViewById(R.id.tv_commit_1));
        assertTrue(AppRun.screen(modify), shows(modify, "零基础"));
        AppRun.tap(AppRun.withText(modify.getWindow().getDecorView(), "零基础"));
        AppRun.tap(modify.findViewById(R.id.tv_commit));
        // The recommend page starts only after the server replies, so the test peeks at the next
        // started intent without taking it, and startNext takes it afterwards.
        assertTrue(AppRun.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && RecommendPlanActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
        Activity recommend = AppRun.startNext();
        assertEquals(RecommendPlanActivity.class, recommend.getClass());
        // This is captured before the wait and is used only as the failure message.
        String screen = AppRun.screen(recommend);
        assertTrue(screen, shows(recommend, "陈学姐"));
        // The recommendation follows the chosen tag, so one senior is listed and the other is
        // absent.
        assertTrue(screen, !AppRun.screen(recommend).contains("林学长"));
        assertTrue(screen, AppRun.screen(recommend).contains("CPA会计全程班"));

        // the senior's page shows her plan's length, two years
        AppRun.tap(clickable(AppRun.withText(recommend.getWindow().getDecorView(), "陈学姐")));
        Activity chen = AppRun.startNext();
        assertEquals(SeniorsDetailActivity.class, chen.getClass());
        assertTrue(AppRun.screen(chen), shows(chen, "2年过考"));
    }

    /** With a plan followed, "更多学霸" lists the seniors, filtered by the length of their pass plan. */
    @Test
    public void seniorsListFiltersByPlanLength() {
        AppRun.login("13800000001", "cpa123456");
        // The plan is joined through the app's DataManager before MainActivity is built, so the
        // home shows the more-seniors entry; AppRun.reply returns the reply's message, expected
        // "ok".
        assertEquals("ok", AppRun.reply(DataManager.getInstance().addPlanById(1, 1)));
        // The finally block removes plan 1 even when an assertion fails, so later tests on the
        // shared server start without a followed plan.
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(AppRun.screen(home), AppRun.waitFor(() -> home.findViewById(R.id.tv_more_seniors) != null, 10000));
            // Discards the activities the main screen started by itself, so the next startNext
            // returns the seniors list.
            AppRun.drainStarted();
            AppRun.tap(home.findViewById(R.id.tv_more_seniors));
            FragmentActivity seniors = (FragmentActivity) AppRun.startNext();
            assertEquals(SeniorsListActivity.class, seniors.getClass());
            assertTrue(AppRun.screen(seniors), shows(seniors, "林学长") && shows(seniors, "陈学姐"));
            AppRun.tap(seniors.findViewById(R.id.tv_all));
            AppRun.tap(clickable(AppRun.withText(dialog(seniors, "showSelectTagDialog").requireView(), "2年过考计划")));
            // The filter drops the senior whose plan has another length and keeps the other, as
            // the next assertion checks.
            assertTrue(AppRun.screen(seniors), AppRun.waitFor(() -> !AppRun.screen(seniors).contains("林学长"), 10000));
            assertTrue(AppRun.screen(seniors), AppRun.screen(seniors).contains("陈学姐"));
        } finally {
            AppRun.reply(DataManager.getInstance().removePlanById(1));
        }
    }
}

package com.sellatia.cpa.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.base.WebActivity;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.study.StudyPackageActivity;
import com.sellatia.cpa.ui.task.AdjustTaskActivity;
import com.sellatia.cpa.ui.task.EnergyRecordActivity;
import com.sellatia.cpa.ui.task.TaskActivity;
import com.sellatia.cpa.mvp.bean.task.challenge.ContinueChallengeBean;
import com.sellatia.cpa.ui.my.honor.ShareSingleHonorActivity;
import com.sellatia.cpa.ui.task.challenge.ContinueStudyChallengeActivity;
import com.sellatia.cpa.ui.task.challenge.InviteJoinGroupActivity;
import com.sellatia.cpa.ui.task.challenge.StudyTimeChallengeActivity;
import com.sellatia.cpa.ui.task.challenge.TopicNumberChallengeActivity;
import com.sellatia.cpa.ui.task.plan.BindWXGZHActivity;
import com.sellatia.cpa.ui.task.plan.ConfirmSetPlanDialog;
import com.sellatia.cpa.ui.task.plan.PlanDetailActivity;
import com.sellatia.cpa.ui.task.plan.PreviewPlanActivity;
import com.sellatia.cpa.widget.task.ChallengeTaskContinueView;
import com.sellatia.cpa.widget.task.ChallengeTaskStudyTimeView;
import com.sellatia.cpa.widget.task.ChallengeTaskTopicView;
import com.sellatia.cpa.widget.task.TaskEnergyView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;
import server.Store;

/** The daily task plan and its detail, WeChat reminders, the energy and task centre, the daily goal, energy records and the challenges. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class TaskTest {

    static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /**
     * Each test starts from the seed user's study and course state as a new account has it (no daily
     * plan, the default goal, no energy, challenges or sections studied), whatever ran before it.
     */
    @Before
    public void freshState() {
        synchronized (AppServer.store()) {
            long id = AppServer.store().byPhone(PHONE).id;
            AppServer.store().state("study", java.util.HashMap::new).remove(id);
            AppServer.store().state("course", java.util.HashMap::new).remove(id);
        }
    }

    @After
    public void settle() {
        AppRun.settle();
    }

    static boolean shows(Activity activity, String text) {
        return AppRun.waitFor(() -> AppRun.screen(activity).contains(text), 10000);
    }

    /**
     * Confirms the previewed plan; the server's reply lands within the dialog's 3.5 s animation, as on
     * a phone, where it runs in real time (the dialog closes without going on otherwise): its frames
     * come as the clock reaches them, not each at once, and the clock goes at the wall clock's pace.
     */
    static void commit(FragmentActivity preview) {
        ConfirmSetPlanDialog confirm = (ConfirmSetPlanDialog) dialog(preview.getSupportFragmentManager(), "showConfirmDialog");
        ShadowChoreographer.setPaused(true);
        try {
            AppRun.tap(confirm.requireView().findViewById(R.id.tv_confirm));
            assertFalse(AppRun.shown(confirm.requireView().findViewById(R.id.tv_confirm)));
            assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.inStep(confirm::getCommitSuccess, 20000));
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** The set-plan dialog once it shows the server's suggested daily hours, as a user sees them before committing. */
    static DialogFragment setPlan(FragmentManager fm, String tag) {
        DialogFragment set = dialog(fm, tag);
        TextView suggest = set.requireView().findViewById(R.id.tv_suggest_time);
        assertTrue(AppRun.waitFor(() -> suggest.getText().toString().startsWith("建议每天至少学习"), 10000));
        return set;
    }

    static DialogFragment dialog(FragmentManager fm, String tag) {
        assertTrue(tag, AppRun.waitFor(() -> fm.findFragmentByTag(tag) != null
                && ((DialogFragment) fm.findFragmentByTag(tag)).getView() != null, 5000));
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /** Makes the seed user a VIP through the server's activation of a VIP code, as the app sends it. */
    static void activateVip() {
        AppRun.activateVip(PHONE, "CPAVIP0001");
    }

    /** Starts the app, logs in and opens the energy & task centre the way the app does: an H5 page calls goEnergyPage. */
    static TaskActivity openTaskCentre() throws Exception {
        AppRun.login(PHONE, "cpa123456");
        MainActivity main = AppRun.main();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 10000));
        while (AppRun.startNext() != null) {
            // what the main screen opened by itself
        }
        WebActivity.Companion.newIntent(main, "https://h5.studyapp.example/collectCard");
        Activity web = AppRun.startNext();
        WebView webView = web.findViewById(R.id.webview);
        Object js = shadowOf(webView).getJavascriptInterface("cpaAndroid");
        js.getClass().getMethod("goEnergyPage", String.class).invoke(js, "");
        Activity task = AppRun.startNext();
        assertEquals(TaskActivity.class, task.getClass());
        return (TaskActivity) task;
    }

    /** The seed user is a VIP (made one with a VIP code, unless an earlier test did). */
    static void vip() {
        if (AppServer.store().byPhone(PHONE).vipInfo == null) {
            activateVip();
        }
    }

    /** Sections of the plan's course studied, as the course player reports each one it opens. */
    static void studied(long... sections) {
        for (long section : sections) {
            assertEquals("ok", AppRun.reply(DataManager.getInstance().changeSection(2, 1, 201L, section, 1)));
        }
    }

    @Test
    public void dailyTaskPlanConfirmedFollowedAndReminded() {
        AppRun.login(PHONE, "cpa123456");
        vip();
        MainActivity main = AppRun.main();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().isVip(), 10000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.screen(main), shows(main, "会计60天冲刺计划"));
        while (AppRun.startNext() != null) {
            // what the main screen opened by itself
        }

        // a VIP chooses 4-8 hours a day, previews the plan and confirms it
        AppRun.tap(main.findViewById(R.id.btn_task_plan));
        AtomicReference<Fragment> my = new AtomicReference<>();
        assertTrue(AppRun.waitFor(() -> {
            main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getChildFragmentManager().findFragmentByTag("showSetPlanDialog") != null).findFirst().ifPresent(my::set);
            return my.get() != null;
        }, 5000));
        DialogFragment set = setPlan(my.get().getChildFragmentManager(), "showSetPlanDialog");
        assertEquals(4, ((cn.carbswang.android.numberpickerview.library.NumberPickerView) set.requireView().findViewById(R.id.number_picker_time)).getMinValue());
        AppRun.tap(set.requireView().findViewById(R.id.tv_commit));
        FragmentActivity preview = (FragmentActivity) AppRun.startNext();
        assertEquals(PreviewPlanActivity.class, preview.getClass());
        assertTrue(AppRun.screen(preview), shows(preview, "每日学习4小时"));
        assertTrue(AppRun.screen(preview), shows(preview, "1.1 会计概述"));
        AppRun.tap(preview.findViewById(R.id.tv_confirm));
        commit(preview);
        assertTrue(AppRun.waitFor(preview::isFinishing, 20000));
        FragmentActivity detail = (FragmentActivity) AppRun.startNext();
        assertEquals(PlanDetailActivity.class, detail.getClass());

        // the day's tasks; the hours not to be changed again so soon; no next step before they are studied
        assertTrue(AppRun.screen(detail), shows(detail, "每日学习4小时"));
        assertTrue(AppRun.screen(detail), shows(detail, "2.1 存货的确认和初始计量"));
        assertFalse(AppRun.shown(detail.findViewById(R.id.tv_net_course_clock)));
        AppRun.tap(detail.findViewById(R.id.tv_day_study_time));
        assertTrue(AppRun.screen(detail), shows(detail, "每15天只能修改一次哦~"));
        AppRun.tap(detail.findViewById(R.id.tv_next_step));
        assertEquals("本次安排的内容还未学习完成，学完后才能进入下一内容学习", ShadowToast.getTextOfLatestToast());

        // WeChat reminders: the bind code from the server, copied for the official account
        assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.tv_gxy_notice).getVisibility() == View.VISIBLE, 10000));
        AppRun.tap(detail.findViewById(R.id.tv_gxy_notice));
        Activity bind = AppRun.startNext();
        assertEquals(BindWXGZHActivity.class, bind.getClass());
        TextView code = bind.findViewById(R.id.tv_message);
        assertTrue(AppRun.waitFor(() -> code.getText().toString().startsWith("CPA"), 10000));
        AppRun.tap(bind.findViewById(R.id.tv_copy_message));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) bind.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // once every section is studied, "每日任务" on the My tab opens the plan with its completion
        studied(2201, 2202, 2203);
        MainActivity again = AppRun.main();
        AppRun.tap(again.findViewById(R.id.ll_mine));
        assertTrue(AppRun.screen(again), shows(again, "每日任务"));
        while (AppRun.startNext() != null) {
            // what the main screen opened by itself
        }
        AppRun.tap(again.findViewById(R.id.btn_task_plan));
        FragmentActivity done = (FragmentActivity) AppRun.startNext();
        assertEquals(PlanDetailActivity.class, done.getClass());
        dialog(done.getSupportFragmentManager(), "showPackageNotCompleteDialog1");
        assertTrue(AppRun.screen(done), shows(done, "恭喜完成《CPA会计全程班》的学习"));
    }

    /**
     * A VIP opens the package from the course tab, sets a daily task on it (no plan) and
     * confirms the preview, which shows the first section: the plan detail the app opens then.
     */
    static FragmentActivity packageDailyTask(String name, String firstSection) {
        AppRun.login(PHONE, "cpa123456");
        vip();
        MainActivity main = AppRun.main();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().isVip(), 10000));
        AppRun.tap(main.findViewById(R.id.ll_course));
        assertTrue(AppRun.screen(main), shows(main, "CPA会计全程班"));
        StudyPackageActivity pack = com.sellatia.cpa.course.CourseTest.openPackage(main, name);
        assertTrue(AppRun.waitFor(() -> pack.findViewById(R.id.ll_set_plan).getVisibility() == View.VISIBLE, 20000));
        AppRun.tap(pack.findViewById(R.id.ll_set_plan));
        AppRun.tap(setPlan(pack.getSupportFragmentManager(), "showSetPlanDialog").requireView().findViewById(R.id.tv_commit));
        FragmentActivity preview = AppRun.startNext(PreviewPlanActivity.class);
        assertTrue(AppRun.screen(preview), shows(preview, firstSection));
        AppRun.tap(preview.findViewById(R.id.tv_confirm));
        commit(preview);
        assertTrue(AppRun.waitFor(preview::isFinishing, 20000));
        return AppRun.startNext(PlanDetailActivity.class);
    }

    /** A daily task set from a study package (no plan), the free one with its own course, is removed from its detail ("移除任务"). */
    @Test
    public void packageDailyTaskRemoved() {
        FragmentActivity detail = packageDailyTask("会计入门体验包", "1.1 认识会计");
        assertTrue(AppRun.screen(detail), shows(detail, "2.1 资产和负债"));
        assertTrue(AppRun.screen(detail), shows(detail, "移除任务"));
        AppRun.tap(detail.findViewById(R.id.tv_change_plan));
        AppRun.tap(dialog(detail.getSupportFragmentManager(), "showRemoveTaskDialog").requireView().findViewById(R.id.tv_cancel));
        assertTrue(AppRun.waitFor(detail::isFinishing, 20000));

        // the server holds no daily plan any more
        assertEquals("你还没有设置每日任务", AppRun.reply(DataManager.getInstance().selectUserDailyPlan()));
    }

    /** A daily task on the net-disk package shows its clock-in row; 打卡 opens the net-disk course. */
    @Test
    public void netDiskPackageDailyTaskOpensItsCourse() {
        FragmentActivity detail = packageDailyTask("会计网盘精讲包", "1.1 会计概述");
        assertTrue(AppRun.screen(detail), shows(detail, "1.1 会计概述"));
        assertFalse(AppRun.shown(detail.findViewById(R.id.tv_next_step)));
        AppRun.tap(detail.findViewById(R.id.tv_net_course_clock));
        assertEquals(com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity.class, AppRun.startNext().getClass());
    }

    /** Answers given today on the server, as answering would record them. */
    static void answeredToday(int count) {
        AppServer.store().byPhone(PHONE).daily.merge(Store.today(), count, Integer::sum);
    }

    @Test
    public void energyCentreGoalAndRecords() throws Exception {
        answeredToday(30);
        int answered = AppServer.store().byPhone(PHONE).daily.get(Store.today());
        TaskActivity task = openTaskCentre();

        // today's tasks against the goal, and the energy earned by answering, collected
        assertTrue(AppRun.screen(task), shows(task, "做题量"));
        assertTrue(AppRun.screen(task), shows(task, "(" + answered + "/20)"));
        assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.tev_topic).getVisibility() == View.VISIBLE
                && ((android.widget.TextView) task.findViewById(R.id.tv_total_energy)).getText().toString().matches("\\d+"), 20000));
        int before = Integer.parseInt(((android.widget.TextView) task.findViewById(R.id.tv_total_energy)).getText().toString());
        int earned = Integer.parseInt(((android.widget.TextView) task.findViewById(R.id.tev_topic).findViewById(R.id.tv_energy)).getText().toString());
        assertTrue(earned >= 30);
        AppRun.tap(task.findViewById(R.id.tev_topic));
        assertTrue(AppRun.waitFor(() -> "收取成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppRun.waitFor(() -> String.valueOf(before + earned).contentEquals(((android.widget.TextView) task.findViewById(R.id.tv_total_energy)).getText()), 10000));
        // 任务说明: how energy is earned; closed with back
        AppRun.tap(task.findViewById(R.id.tv_notice));
        assertTrue(AppRun.screen(task), shows(task, "做题、听课和学习速记本可获得能量"));
        dialog(task.getSupportFragmentManager(), "showTaskNoticeDialog").getDialog().onBackPressed();

        // the daily goal, an empty field refused, then raised to 40 answers
        AppRun.tap(task.findViewById(R.id.tv_task_setting));
        Activity adjust = AppRun.startNext();
        assertEquals(AdjustTaskActivity.class, adjust.getClass());
        assertTrue(AppRun.waitFor(() -> "20".contentEquals(((android.widget.EditText) adjust.findViewById(R.id.et_topic_num)).getText()), 10000));
        ((android.widget.EditText) adjust.findViewById(R.id.et_topic_num)).setText("");
        AppRun.tap(adjust.findViewById(R.id.tv_confirm));
        assertEquals("请输入做题量", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) adjust.findViewById(R.id.et_topic_num)).setText("40");
        AppRun.tap(adjust.findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(adjust::isFinishing, 10000));
        task.getStudyTaskList();
        assertTrue(AppRun.screen(task), shows(task, "(" + answered + "/40)"));

        // the energy records
        AppRun.tap(task.findViewById(R.id.cl_user));
        Activity records = AppRun.startNext();
        assertEquals(EnergyRecordActivity.class, records.getClass());
        assertTrue(AppRun.screen(records), shows(records, "+" + earned));
        assertTrue(AppRun.screen(records), shows(records, "做题获得能量"));
    }

    /** Collects the energy of today's answers once the server's energy shows on the task centre. */
    static void collectAnswerEnergy(TaskActivity task) {
        TaskEnergyView topic = task.findViewById(R.id.tev_topic);
        assertTrue(AppRun.waitFor(() -> topic.getData() != null && topic.getVisibility() == View.VISIBLE, 20000));
        AppRun.tap(topic);
        assertTrue(AppRun.waitFor(() -> "收取成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    static Activity openChallenge(TaskActivity task, Class<? extends View> type) {
        assertTrue(AppRun.waitFor(() -> AppRun.find(task.findViewById(R.id.ll_challenge_task), type) != null, 10000));
        AppRun.tap(AppRun.find(task.findViewById(R.id.ll_challenge_task), type));
        return AppRun.startNext();
    }

    static void confirm(FragmentActivity activity, String tag) {
        AppRun.tap(dialog(activity.getSupportFragmentManager(), tag).requireView().findViewById(R.id.btn_confirm));
    }

    @Test
    public void challengesSoloAndTeam() throws Exception {
        answeredToday(60);
        TaskActivity task = openTaskCentre();
        collectAnswerEnergy(task);

        // a one-hour study-time challenge for 10 energy is under way
        FragmentActivity time = (FragmentActivity) openChallenge(task, ChallengeTaskStudyTimeView.class);
        assertEquals(StudyTimeChallengeActivity.class, time.getClass());
        assertTrue(AppRun.screen(time), shows(time, "x10  立即挑战"));
        assertFalse(AppRun.screen(time).contains("正在向你招手"));
        AppRun.tap(time.findViewById(R.id.ll_start_challenge));
        confirm(time, "startChallengeClick");
        assertTrue(AppRun.waitFor(() -> time.findViewById(R.id.ll_status_ing).getVisibility() == View.VISIBLE, 10000));

        // a 20-answer challenge, taken and then won by answering
        FragmentActivity topic = (FragmentActivity) openChallenge(task, ChallengeTaskTopicView.class);
        assertEquals(TopicNumberChallengeActivity.class, topic.getClass());
        // the challenge as the server gave it: its price on the start button
        assertTrue(AppRun.screen(topic), AppRun.waitFor(() -> topic.findViewById(R.id.ll_start_challenge).getVisibility() == View.VISIBLE
                && ((TextView) topic.findViewById(R.id.tv_start_challenge)).getText().toString().startsWith("x"), 10000));
        AppRun.tap(topic.findViewById(R.id.ll_start_challenge));
        confirm(topic, "startChallengeClick");
        assertTrue(AppRun.waitFor(() -> topic.findViewById(R.id.ll_status_ing).getVisibility() == View.VISIBLE, 10000));
        answeredToday(20);
        FragmentActivity again = (FragmentActivity) openChallenge(task, ChallengeTaskTopicView.class);
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.ll_status_success).getVisibility() == View.VISIBLE, 10000));
        assertFalse(AppRun.shown(again.findViewById(R.id.progress_bar_1)));

        // a team challenge, paid with energy, waits for its teammate with the invitation shown
        FragmentActivity cont = (FragmentActivity) openChallenge(task, ChallengeTaskContinueView.class);
        assertEquals(ContinueStudyChallengeActivity.class, cont.getClass());
        assertTrue(AppRun.waitFor(() -> cont.findViewById(R.id.ll_challenge_group) != null && ((ContinueStudyChallengeActivity) cont).getMContinueChallengeBean() != null, 10000));
        AppRun.tap(cont.findViewById(R.id.ll_challenge_group));
        confirm(cont, "startGroupChallengeClick");
        assertTrue(AppRun.waitFor(() -> challenge(cont) != null && challenge(cont).type == 2 && challenge(cont).status == 0, 10000));
        assertEquals(View.VISIBLE, cont.findViewById(R.id.ll_invite).getVisibility());

        // the invitation card with its QR code; then the team cancelled and the energy returned
        AppRun.tap(cont.findViewById(R.id.ll_send_invite));
        Activity invite = AppRun.startNext();
        assertEquals(InviteJoinGroupActivity.class, invite.getClass());
        assertNotNull(((ImageView) invite.findViewById(R.id.iv_qr_code)).getDrawable());
        AppRun.tap(cont.findViewById(R.id.tv_cancel_invite));
        AppRun.tap(dialog(cont.getSupportFragmentManager(), "cancelGroup").requireView().findViewById(R.id.tv_cancel));
        assertTrue(AppRun.waitFor(() -> cont.findViewById(R.id.ll_group_cancel).getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppRun.screen(cont), shows(cont, "系统已退回20能量值"));
        assertFalse(AppRun.shown(cont.findViewById(R.id.tv_cancel_invite)));
    }

    static ContinueChallengeBean.ChallengerInfo challenge(FragmentActivity activity) {
        ContinueChallengeBean bean = ((ContinueStudyChallengeActivity) activity).getMContinueChallengeBean();
        return bean == null ? null : bean.challengerInfo;
    }

    @Test
    public void continuousChallengeHonour() throws Exception {
        answeredToday(60);
        TaskActivity task = openTaskCentre();
        collectAnswerEnergy(task);

        // a solo continuous-study challenge taken ...
        FragmentActivity cont = (FragmentActivity) openChallenge(task, ChallengeTaskContinueView.class);
        assertTrue(AppRun.waitFor(() -> ((ContinueStudyChallengeActivity) cont).getMContinueChallengeBean() != null, 10000));
        AppRun.tap(cont.findViewById(R.id.ll_challenge_single));
        confirm(cont, "startSingleChallengeClick");
        // the solo challenge as the server gave it back
        assertTrue(AppRun.waitFor(() -> challenge(cont) != null && challenge(cont).type == 1 && challenge(cont).status == 1
                && cont.findViewById(R.id.ll_status_ing).getVisibility() == View.VISIBLE, 20000));
        // each stage of the strip with its reward
        assertTrue(AppRun.screen(cont), shows(cont, "10 | 连续2天 | 20 | 连续5天 | 30 | 连续8天 | 50 | 连续12天 | 80 | 连续15天"));

        // ... as if 14 days ago, with answers on each calendar day since (the server's clock cannot be moved)
        // (at once, as the server's handlers see its state: a request still on its way would find the
        // start moved back and no answers on those days, and fail the challenge)
        synchronized (AppServer.store()) {
            java.util.List<com.alibaba.fastjson.JSONObject> all = AppServer.store().state("study.continuous", java.util.ArrayList::new);
            for (int d = 1; d <= 14; d++) {
                AppServer.store().byPhone(PHONE).daily.merge(java.time.LocalDate.now().minusDays(d).toString(), 10, Integer::sum);
            }
            all.get(all.size() - 1).put("beginDate", java.time.LocalDate.now().minusDays(14).toString());
        }

        // continued past the 2-, 5-, 8- and 12-day stages to the 15-day one, then ended with its badge, shared
        FragmentActivity again = (FragmentActivity) openChallenge(task, ChallengeTaskContinueView.class);
        for (int stage : new int[]{12, 13, 14, 15}) {
            assertTrue(AppRun.waitFor(() -> challenge(again) != null && challenge(again).status == 2, 10000));
            AppRun.tap(again.findViewById(R.id.tv_single_continue_challenge));
            confirm(again, "continueChallenge");
            assertTrue(AppRun.waitFor(() -> challenge(again).challengeConfigSubId == stage && challenge(again).status == 2, 10000));
        }
        AppRun.tap(again.findViewById(R.id.tv_single_end_challenge));
        confirm(again, "endChallenge");
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.ll_status_all_success).getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppRun.screen(again), shows(again, "恭喜完成15天连续学习挑战任务 获得80能量值"));
        assertFalse(AppRun.shown(again.findViewById(R.id.tv_single_continue_challenge)));
        AppRun.tap(again.findViewById(R.id.tv_share_honer));
        Activity share = AppRun.startNext();
        assertEquals(ShareSingleHonorActivity.class, share.getClass());
        assertTrue(AppRun.screen(share), shows(share, "坚持不懈"));
        assertTrue(AppRun.screen(share), shows(share, "连续学习15天"));
        // the stage's reward paid
        AppRun.tap(task.findViewById(R.id.cl_user));
        Activity records = AppRun.startNext(EnergyRecordActivity.class);
        assertTrue(AppRun.screen(records), shows(records, "连续学习挑战成功"));
        assertTrue(AppRun.screen(records), shows(records, "+80"));
    }

    /** Rule: a non-VIP chooses 1-8 daily hours (a VIP 4-8, see the daily plan's test); the untouched picker sends 1. */
    @Test
    public void setPlanHoursForNonVip() {
        FragmentActivity main = AppRun.main();
        com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean bean = new com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean();
        bean.planId = 1;
        com.sellatia.cpa.ui.task.plan.SetPlanDialog.Companion.newInstance(bean).show(main.getSupportFragmentManager(), "setPlan");
        DialogFragment set = dialog(main.getSupportFragmentManager(), "setPlan");
        cn.carbswang.android.numberpickerview.library.NumberPickerView picker = set.requireView().findViewById(R.id.number_picker_time);
        assertEquals(1, picker.getMinValue());
        assertEquals(8, picker.getMaxValue());
        assertEquals(Integer.valueOf(1), ((com.sellatia.cpa.ui.task.plan.SetPlanDialog) set).getRequestBean().studyTimeHour);
    }
}

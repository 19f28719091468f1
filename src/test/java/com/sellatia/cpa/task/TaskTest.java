package com.sellatia.cpa.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.request.VipActiveBean;
import com.sellatia.cpa.mvp.bean.vip.UserAddressBean;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.task.AdjustTaskActivity;
import com.sellatia.cpa.ui.task.EnergyRecordActivity;
import com.sellatia.cpa.ui.task.TaskActivity;
import com.sellatia.cpa.ui.task.challenge.ContinueStudyChallengeActivity;
import com.sellatia.cpa.ui.task.challenge.StudyTimeChallengeActivity;
import com.sellatia.cpa.ui.task.challenge.TopicNumberChallengeActivity;
import com.sellatia.cpa.ui.task.plan.BindWXGZHActivity;
import com.sellatia.cpa.ui.task.plan.PlanDetailActivity;
import com.sellatia.cpa.ui.task.plan.PreviewPlanActivity;
import com.sellatia.cpa.widget.task.ChallengeTaskContinueView;
import com.sellatia.cpa.widget.task.ChallengeTaskStudyTimeView;
import com.sellatia.cpa.widget.task.ChallengeTaskTopicView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;
import server.Store;

/** Jobs 70-78: the daily task plan, WeChat reminders, the energy and task centre, the daily goal, energy records and the challenges. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    static boolean shows(Activity activity, String text) {
        return AppRun.waitFor(() -> AppRun.screen(activity).contains(text), 10000);
    }

    static DialogFragment dialog(FragmentManager fm, String tag) {
        assertTrue(tag, AppRun.waitFor(() -> fm.findFragmentByTag(tag) != null
                && ((DialogFragment) fm.findFragmentByTag(tag)).getView() != null, 5000));
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /** Makes the seed user a VIP through the server's activation of a VIP code, as the app sends it. */
    static void activateVip() {
        VipActiveBean bean = new VipActiveBean();
        bean.code = "CPAVIP0001";
        bean.classTypeId = 1;
        bean.vipId = 1;
        bean.realName = "王小明";
        bean.phone = PHONE;
        bean.umsUserAddressQO = new UserAddressBean();
        bean.umsUserAddressQO.receiver = "王小明";
        bean.umsUserAddressQO.detail = "人民路1号";
        AtomicReference<String> done = new AtomicReference<>();
        DataManager.getInstance().activeVip(bean).subscribe(new DataHelper.OnResultListener<Void>() {
            @Override
            public void onSuccess(BaseResponse<Void> response) {
                done.set("ok");
            }

            @Override
            public void onFail(Integer code, String message) {
                done.set(message);
            }
        });
        assertTrue(AppRun.waitFor(() -> done.get() != null, 10000));
        assertEquals("ok", done.get());
    }

    /** Starts the app, logs in and opens the energy & task centre the way the app does: an H5 page calls goEnergyPage. */
    static TaskActivity openTaskCentre() throws Exception {
        AppRun.login(PHONE, "cpa123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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

    @Test
    public void dailyTaskPlanHoursAndPreview() {
        AppRun.login(PHONE, "cpa123456");
        activateVip();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().isVip(), 10000));
        main.findViewById(R.id.ll_mine).performClick();
        assertTrue(AppRun.screen(main), shows(main, "会计60天冲刺计划"));
        while (AppRun.startNext() != null) {
            // what the main screen opened by itself
        }

        // job 70: a VIP chooses 4-8 hours a day, previews the plan and confirms it
        main.findViewById(R.id.btn_task_plan).performClick();
        AtomicReference<Fragment> my = new AtomicReference<>();
        assertTrue(AppRun.waitFor(() -> {
            main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getChildFragmentManager().findFragmentByTag("showSetPlanDialog") != null).findFirst().ifPresent(my::set);
            return my.get() != null;
        }, 5000));
        DialogFragment set = dialog(my.get().getChildFragmentManager(), "showSetPlanDialog");
        assertEquals(4, ((cn.carbswang.android.numberpickerview.library.NumberPickerView) set.requireView().findViewById(R.id.number_picker_time)).getMinValue());
        set.requireView().findViewById(R.id.tv_commit).performClick();
        FragmentActivity preview = (FragmentActivity) AppRun.startNext();
        assertEquals(PreviewPlanActivity.class, preview.getClass());
        assertTrue(AppRun.screen(preview), shows(preview, "每日学习4小时"));
        assertTrue(AppRun.screen(preview), shows(preview, "1.1 会计概述"));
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

        // job 73: today's tasks against the goal, and the energy earned by answering, collected
        assertTrue(AppRun.screen(task), shows(task, "做题量"));
        assertTrue(AppRun.screen(task), shows(task, "(" + answered + "/20)"));
        assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.tev_topic).getVisibility() == View.VISIBLE, 10000));
        int before = Integer.parseInt(((android.widget.TextView) task.findViewById(R.id.tv_total_energy)).getText().toString());
        int earned = Integer.parseInt(((android.widget.TextView) task.findViewById(R.id.tev_topic).findViewById(R.id.tv_energy)).getText().toString());
        assertTrue(earned >= 30);
        task.findViewById(R.id.tev_topic).performClick();
        assertTrue(AppRun.waitFor(() -> "收取成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppRun.waitFor(() -> String.valueOf(before + earned).contentEquals(((android.widget.TextView) task.findViewById(R.id.tv_total_energy)).getText()), 10000));

        // job 74: the daily goal, an empty field refused, then raised to 40 answers
        task.findViewById(R.id.tv_task_setting).performClick();
        Activity adjust = AppRun.startNext();
        assertEquals(AdjustTaskActivity.class, adjust.getClass());
        assertTrue(AppRun.waitFor(() -> "20".contentEquals(((android.widget.EditText) adjust.findViewById(R.id.et_topic_num)).getText()), 10000));
        ((android.widget.EditText) adjust.findViewById(R.id.et_topic_num)).setText("");
        adjust.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入做题量", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) adjust.findViewById(R.id.et_topic_num)).setText("40");
        adjust.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppRun.waitFor(adjust::isFinishing, 10000));
        task.getStudyTaskList();
        assertTrue(AppRun.screen(task), shows(task, "(" + answered + "/40)"));

        // job 75: the energy records
        task.findViewById(R.id.cl_user).performClick();
        Activity records = AppRun.startNext();
        assertEquals(EnergyRecordActivity.class, records.getClass());
        assertTrue(AppRun.screen(records), shows(records, "+" + earned));
        assertTrue(AppRun.screen(records), shows(records, "做题获得能量"));
    }

    static Activity openChallenge(TaskActivity task, Class<? extends View> type) {
        assertTrue(AppRun.waitFor(() -> AppRun.find(task.findViewById(R.id.ll_challenge_task), type) != null, 10000));
        AppRun.find(task.findViewById(R.id.ll_challenge_task), type).performClick();
        return AppRun.startNext();
    }

    static void confirm(FragmentActivity activity, String tag) {
        dialog(activity.getSupportFragmentManager(), tag).requireView().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void challengesSoloAndTeam() throws Exception {
        answeredToday(60);
        TaskActivity task = openTaskCentre();
        task.findViewById(R.id.tev_topic).performClick();
        assertTrue(AppRun.waitFor(() -> "收取成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // job 76: a one-hour study-time challenge for 10 energy is under way
        FragmentActivity time = (FragmentActivity) openChallenge(task, ChallengeTaskStudyTimeView.class);
        assertEquals(StudyTimeChallengeActivity.class, time.getClass());
        assertTrue(AppRun.screen(time), shows(time, "x10  立即挑战"));
        time.findViewById(R.id.ll_start_challenge).performClick();
        confirm(time, "startChallengeClick");
        assertTrue(AppRun.waitFor(() -> time.findViewById(R.id.ll_status_ing).getVisibility() == View.VISIBLE, 10000));

        // job 77: a 20-answer challenge, taken and then won by answering
        FragmentActivity topic = (FragmentActivity) openChallenge(task, ChallengeTaskTopicView.class);
        assertEquals(TopicNumberChallengeActivity.class, topic.getClass());
        // the challenge as the server gave it: its price on the start button
        assertTrue(AppRun.screen(topic), AppRun.waitFor(() -> topic.findViewById(R.id.ll_start_challenge).getVisibility() == View.VISIBLE
                && ((TextView) topic.findViewById(R.id.tv_start_challenge)).getText().toString().startsWith("x"), 10000));
        topic.findViewById(R.id.ll_start_challenge).performClick();
        confirm(topic, "startChallengeClick");
        assertTrue(AppRun.waitFor(() -> topic.findViewById(R.id.ll_status_ing).getVisibility() == View.VISIBLE, 10000));
        answeredToday(20);
        FragmentActivity again = (FragmentActivity) openChallenge(task, ChallengeTaskTopicView.class);
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.ll_status_success).getVisibility() == View.VISIBLE, 10000));

        // job 78: a team challenge, paid with energy, waits for its teammate with the invitation shown
        FragmentActivity cont = (FragmentActivity) openChallenge(task, ChallengeTaskContinueView.class);
        assertEquals(ContinueStudyChallengeActivity.class, cont.getClass());
        assertTrue(AppRun.waitFor(() -> cont.findViewById(R.id.ll_challenge_group) != null && ((ContinueStudyChallengeActivity) cont).getMContinueChallengeBean() != null, 10000));
        cont.findViewById(R.id.ll_challenge_group).performClick();
        confirm(cont, "startGroupChallengeClick");
        assertTrue(AppRun.waitFor(() -> cont.findViewById(R.id.ll_invite).getVisibility() == View.VISIBLE, 10000));
    }

    /** Rule: a non-VIP chooses 1-8 daily hours (a VIP 4-8, see the daily plan job); the untouched picker sends 1. */
    @Test
    public void setPlanHoursForNonVip() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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

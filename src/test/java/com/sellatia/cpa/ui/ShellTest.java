/*
 * Exercises start-up paths and the main shell against the local test server, with each test
 * setting up the state it needs. Tests sign in through AppRun, change the server store (version,
 * popups, VIP info, daily counts, flags), open MainActivity and wait for the expected dialog by
 * fragment tag. Store changes that other tests would see are undone in finally blocks. The dialog,
 * consent and downloadService helpers are shared steps. AppRun.settle runs after each test.
 */
package com.sellatia.cpa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.base.WebActivity;
import com.sellatia.cpa.mvp.bean.ExamTypeBean;
import com.sellatia.cpa.ui.home.launch.ComfortActivity;
import com.sellatia.cpa.ui.my.classes.DivisionOverActivity;
import com.sellatia.cpa.ui.my.honor.ShareSingleHonorActivity;
import com.sellatia.cpa.ui.study.ConfigurationLabelActivity;
import com.sellatia.cpa.ui.task.TaskActivity;
import com.sellatia.cpa.util.SPUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import server.AppServer;
import server.Store;

/**
 * The late-night start through the comfort page, the main shell (user, settings,
 * join-group float, notification prompt), the update check, the start-up popups leading to the web
 * page and its JS bridge, an earned badge's popup shared, the subject picker and the study-tags
 * questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
// the WeChat SDK's classes carry no stack map frames (fine on Android, refused by the JVM's
// verifier): instrumented, they are rewritten with frames
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ShellTest {

    /**
     * The seed account's phone number, used for login and for store lookups by phone.
     */
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Polls up to 10 s for a fragment with the tag and ignores the poll's result. If none appears,
     * it returns null and the caller fails when it uses the dialog.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** First start: the privacy terms accepted on the splash (the SDKs start), the welcome left. */
    private static void consent() {
        // Agreeing twice is impossible, since the dialog is only shown while this flag is unset.
        if (SPUtils.getInstance().isGuideShow(SPUtils.GUIDE_MAIN_PRIVACY)) {
            return; // given before: the app started the SDKs when it was created
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FragmentActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        AppRun.tap(dialog(launch, "showPrivacyDialog").requireView().findViewById(R.id.tv_agree));
        // Taking the started WelcomeActivity intent off the queue keeps it out of later
        // getNextStartedActivity reads, such as the installer search in the update test.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The downloader's service (declared in the library's manifest, which this build does not
     * merge) answers the downloader's bind as Android would.
     */
    private static void downloadService() {
        // The intent names the downloader's separate-process service class, so its component is
        // the one the downloader binds to.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        // Robolectric hands this binder to any bindService call for that component. Without it the
        // bind would get no service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), service.onBind(bind));
    }

    @Test
    public void lateNightStartShowsComfortPageThenMain() {
        // Consent and init are set in advance so the splash goes straight to its time-of-day
        // choice, with no dialog or welcome pages.
        SPUtils.getInstance().setGuideShow(SPUtils.GUIDE_MAIN_PRIVACY, true);
        MyApplication.getContext().setInit(true);
        TimeZone zone = TimeZone.getDefault();
        // a time zone in which it is 23 o'clock now
        int offset = (23 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // %+03d always writes a sign and two digits, such as +03 or -06, which gives a valid GMT
        // id.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        // The zone only needs to hold while the splash decides. It is put back in finally, so a
        // failed launch does not leave other tests running in the shifted zone.
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
            assertTrue(AppRun.waitFor(launch::isFinishing, 5000));
        } finally {
            TimeZone.setDefault(zone);
        }
        Activity comfort = AppRun.startNext();
        assertEquals(ComfortActivity.class, comfort.getClass());
        assertFalse(((TextView) comfort.findViewById(R.id.tv_content)).getText().toString().isEmpty());
        // the page moves on by itself after its countdown
        assertTrue(AppRun.waitFor(comfort::isFinishing, 6000));
        // ComfortActivity itself starts MainActivity once its countdown has finished it.
        assertEquals(MainActivity.class, AppRun.startNext().getClass());
    }

    @Test
    public void mainShellLoadsUserOffersGroupAndAsksForNotifications() {
        AppRun.login(PHONE, "cpa123456");
        // With notifications reported as off, the shell adds its notification_dialog prompt.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = AppRun.main();
        DialogFragment prompt = dialog(main, "notification_dialog");
        assertTrue(AppRun.screen(main).contains("请在“设置”中打开通知权限"));
        // The user info comes from the server for the phone used at login, so the phone must
        // match.
        assertEquals(PHONE, MyApplication.getContext().getUserInfo().getPhone());
        assertNotNull(MyApplication.getContext().getGlobalSetting());

        AppRun.tap(AppRun.withText(prompt.requireView(), "取消"));
        assertTrue(AppRun.waitFor(() -> !prompt.isAdded() && AppRun.answered(), 10000)); // the group check's answer among the shell's
        // The cancel tap stores the prompt's flag under the dialog_notice_permission key.
        assertTrue(SPUtils.getInstance().isGuideShow("dialog_notice_permission"));

        // not VIP and not in the group: the float is offered; WeChat is absent here
        assertEquals(View.VISIBLE, main.getFloatingView().getVisibility());
        AppRun.tap(main.getFloatingView());
        // The float's tap tries to open WeChat. With WeChat absent, only the failure toast shows.
        assertEquals("启动微信失败，请检查后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The first entry of the store's versions array is the one the update check reads in this
        // test. seed holds its fields from before the edits.
        JSONObject version = (JSONObject) AppServer.store().array("versions").get(0);
        JSONObject seed = Store.copy(version);
        // These edits make the server offer version 1.1. The dialog shows it as "1.1 |
        // description".
        version.put("upgradeVersionCode", 2);
        version.put("versionCode", "1.1");
        version.put("description", "修复已知问题");
        try {
            // Consent comes before the shell so the SDKs the app starts on consent are running,
            // whether they started now or at creation.
            consent();
            // The binder must be registered before the download starts, or the downloader would
            // have no service to bind to.
            downloadService();
            MainActivity main = AppRun.main();
            DialogFragment update = dialog(main, "UpdateDialog");
            assertTrue(AppRun.screen(main).contains("1.1 | 修复已知问题"));
            AppRun.tap(update.requireView().findViewById(R.id.tv_update));
            // The latest shown dialog is the progress dialog opened by the update tap.
            Dialog download = ShadowDialog.getLatestDialog();
            assertTrue(download.isShowing());
            assertEquals("下载中", ((TextView) download.findViewById(R.id.tv_file_name)).getText().toString());
            // the server's upgrade file of 1.1 comes down whole and goes to the installer
            assertTrue(AppRun.waitFor(() -> !download.isShowing(), 10000));
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Other screens may have been started in the meantime, so started intents are skipped
            // until the first ACTION_VIEW one. getNextStartedActivity gives null once the queue is
            // empty, which then fails assertNotNull.
            while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertNotNull(install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // the file behind the installer's content link (external_files: the app's external files dir)
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                    install.getData().getPath().substring("/external_files/".length()));
            // The first zip entry must be the manifest. The \A delimiter makes Scanner read that
            // entry's whole text as one token, which must name version 1.1.
            try (java.util.zip.ZipInputStream apk = new java.util.zip.ZipInputStream(new java.io.FileInputStream(file))) {
                assertEquals("META-INF/MANIFEST.MF", apk.getNextEntry().getName());
                assertTrue(new java.util.Scanner(apk, "UTF-8").useDelimiter("\\A").next().contains("Implementation-Version: 1.1"));
            }
            // not a forced update: its ✕ closes the offer
            AppRun.tap(update.requireView().findViewById(R.id.iv_cancel));
            assertTrue(AppRun.waitFor(() -> !update.isAdded(), 5000));
        } finally {
            // Clearing before putAll keeps no key the test added. The version entry ends up with
            // seed's fields only, as later tests expect.
            version.clear();
            version.putAll(seed);
        }
    }

    @Test
    public void startUpPopupOpensWebPageWithJsBridge() throws Exception {
        AppRun.login(PHONE, "cpa123456");
        String token = MyApplication.getContext().getAccessToken();
        JSONObject popups = AppServer.store().data.getJSONObject("popups");
        // isCard set to 1 makes the server's popup data produce the dialog_home_adv card at start.
        // It is reset in finally once the card has been dismissed.
        popups.put("isCard", 1);
        try {
            MainActivity main = AppRun.main();
            DialogFragment card = dialog(main, "dialog_home_adv");
            // Tapping the card's picture dismisses it and starts the web page.
            AppRun.tap(card.requireView().findViewById(R.id.iv_content));
            assertTrue(AppRun.waitFor(() -> !card.isAdded(), 5000));
            assertFalse(card.isAdded());
        } finally {
            popups.put("isCard", 0);
        }
        Activity web = AppRun.startNext();
        assertEquals(WebActivity.class, web.getClass());
        WebView view = web.findViewById(R.id.webview);
        assertEquals("https://h5.studyapp.example/collectCard", shadowOf(view).getLastLoadedUrl());
        // The page gets the login token through injectToken, so the token read right after login
        // must be the one passed.
        assertEquals("injectToken('" + token + "')", shadowOf(view).getLastEvaluatedJavascript());

        // The bridge is fetched by its JavaScript name and its methods are called by reflection,
        // as the page's scripts would call them, without the test naming its class.
        Object js = shadowOf(view).getJavascriptInterface("cpaAndroid");
        assertEquals(token, js.getClass().getMethod("getToken", String.class).invoke(js, ""));
        js.getClass().getMethod("goEnergyPage", String.class).invoke(js, "");
        assertEquals(TaskActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // a link on the page's own site opens in place; one to another site goes to the browser, away from the bridge
        AppRun.installScreen("com.android.browser", "https");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A URL on the page's own host is loaded in the same WebView, so it becomes the last
        // loaded URL.
        client.shouldOverrideUrlLoading(view, "https://h5.studyapp.example/energy");
        assertEquals("https://h5.studyapp.example/energy", shadowOf(view).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
        // The last loaded URL is unchanged, which shows the off-site link was not loaded in the
        // WebView that carries the bridge.
        assertEquals("https://h5.studyapp.example/energy", shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());

        // a VIP whose class is not divided yet has no class popup at start; one whose class opened has
        Store.Account me = AppServer.store().byPhone(PHONE);
        // vipInfo is changed on the store's account itself. The finally block sets it to null so
        // later tests see a non-VIP account.
        try {
            AppRun.activateVip(PHONE, "CPAVIP0005");
            MainActivity vip = AppRun.main();
            assertTrue(AppRun.waitFor(() -> AppRun.answered() && MyApplication.getContext().getUserInfo() != null, 10000));
            // The account is VIP but vipInfo has no classId yet, so no class dialog is added at
            // start.
            assertNull(vip.getSupportFragmentManager().findFragmentByTag("showVipClassDialog"));
            // With a class id set, the next MainActivity adds showVipClassDialog.
            me.vipInfo.put("classId", 2);
            TextView go = dialog(AppRun.main(), "showVipClassDialog").requireView().findViewById(R.id.tv_go);
            // The button's text comes from the server's reply, so it is polled before the tap.
            assertTrue(AppRun.waitFor(() -> "进入班级".contentEquals(go.getText()), 10000));
            AppRun.tap(go);
            AppRun.sentIntent(DivisionOverActivity.class);
        } finally {
            me.vipInfo = null;
        }
    }

    @Test
    public void earnedBadgePopupIsSharedFromItsButton() {
        AppRun.login(PHONE, "cpa123456");
        // ten answers: the badge for 10 topics is earned (its medal picture is none)
        AppServer.store().byPhone(PHONE).daily.merge(Store.today(), 10, Integer::sum);
        MainActivity main = AppRun.main();
        // The dialog's tag is GetHonorDialog followed by the badge kind.
        DialogFragment badge = dialog(main, "GetHonorDialogtopicBadges");
        assertTrue(AppRun.waitFor(() -> AppRun.shown(badge), 5000));
        assertTrue(AppRun.screen(main), AppRun.screen(main).contains("初露锋芒"));
        AppRun.tap(badge.requireView().findViewById(R.id.tv_show_off));
        assertEquals(ShareSingleHonorActivity.class, AppRun.startNext().getClass());
    }

    @Test
    public void subjectPickerKeepsAtLeastOneSubject() {
        // No login here: the subject picker is reached without signing in.
        MainActivity main = AppRun.main();
        AppRun.tap(main.findViewById(R.id.ll_topic));
        assertTrue(AppRun.waitFor(() -> AppRun.shown(main.findViewById(R.id.iv_select_subject)), 5000));
        AppRun.tap(main.findViewById(R.id.iv_select_subject));
        Fragment topic = main.getFragmentTopic();
        // The picker is added to the topic fragment's child manager, so the activity's own manager
        // would not find it.
        AppRun.waitFor(() -> topic.getChildFragmentManager().findFragmentByTag("showSelectSubjectDialog") != null, 5000);
        DialogFragment picker = (DialogFragment) topic.getChildFragmentManager().findFragmentByTag("showSelectSubjectDialog");
        // Each of the six subjects is tapped in turn. The assertions below need the picker to
        // refuse to clear the last selected one, so after the loop only the final subject is
        // selected and the refusal toast is the latest.
        for (String subject : new String[] {"会计", "审计", "经济法", "税法", "财管", "战略"}) {
            AppRun.waitFor(() -> AppRun.withText(picker.requireView(), subject) != null, 3000);
            AppRun.tap((View) AppRun.withText(picker.requireView(), subject).getParent());
            // Waiting until no layout is pending lets the list redraw after each tap, so the next
            // label lookup finds a current view.
            assertTrue(AppRun.waitFor(() -> !picker.requireView().isLayoutRequested(), 3000));
        }
        assertEquals("请至少选择一个科目", ShadowToast.getTextOfLatestToast());
        AppRun.tap(picker.requireView().findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(() -> !picker.isAdded(), 5000));

        // Counts the selected subjects of the chosen exam type, so a second selected subject, or
        // none, fails the count of 1.
        int selected = 0;
        for (ExamTypeBean.Subject subject : MyApplication.getContext().getSelectExamType().getChildren()) {
            if (subject.isSelect) {
                selected++;
                assertEquals("战略", subject.getDictCodeDescription());
            }
        }
        assertEquals(1, selected);
    }

    @Test
    public void studyTagsQuestionnaireIsAskedOnceAndSaved() {
        AppRun.login(PHONE, "cpa123456");
        // Clearing the flag makes MainActivity start ConfigurationLabelActivity. The flag is set
        // again as soon as the questionnaire is shown.
        SPUtils.getInstance().setGuideShow("set_user_tag", false);
        AppRun.main();
        Activity tags = AppRun.startNext(ConfigurationLabelActivity.class);
        assertTrue(SPUtils.getInstance().isGuideShow("set_user_tag"));
        assertTrue(AppRun.screen(tags), AppRun.waitFor(() -> AppRun.screen(tags).contains("1-3小时"), 10000));

        AppRun.tap(tags.findViewById(R.id.tv_commit));
        // A commit with nothing picked is refused with a toast, and the activity stays open.
        assertEquals("请选择学习基础标签", ShadowToast.getTextOfLatestToast());
        AppRun.tap(AppRun.withText(tags.findViewById(R.id.rv_1), "零基础"));
        AppRun.tap(AppRun.withText(tags.findViewById(R.id.rv_2), "1-3小时"));
        AppRun.tap(tags.findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(tags::isFinishing, 10000));

        // state returns the stored map or a new empty HashMap. If nothing was saved,
        // saved.get(10001L) is null and the next line throws.
        Map<Long, Map<Integer, Integer>> saved = AppServer.store().state("userTags", java.util.HashMap::new);
        assertEquals(Integer.valueOf(21), saved.get(10001L).get(2));
        assertEquals(Integer.valueOf(12), saved.get(10001L).get(1));
        // After saving, the questionnaire starts MainActivity with the TYPE_STUDY tab type.
        Intent next = shadowOf(tags).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.TYPE_STUDY, next.getStringExtra("type"));
    }
}

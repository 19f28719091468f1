package com.sellatia.cpa.course;

import static com.sellatia.cpa.topic.TopicBankTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.topic.TopicBankTest;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.MainActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sellatia.cpa.ui.course.notpurchased.CourseCommentActivity;
import com.sellatia.cpa.ui.course.play.CoursePlayManager;
import com.sellatia.cpa.db.download.DownloadDataBase;
import com.sellatia.cpa.db.download.SectionDB;
import com.sellatia.cpa.ui.course.download.BulkDownloadActivity;
import com.sellatia.cpa.ui.course.download.CourseDownloadManageActivity;
import com.sellatia.cpa.ui.course.download.MyDownloadActivity;
import java.util.List;
import com.sellatia.cpa.base.FileReaderActivity;
import com.sellatia.cpa.ui.course.purchased.CoursePracticeResultActivity;
import com.sellatia.cpa.ui.course.purchased.CourseTopicActivity;
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity;
import com.sellatia.cpa.ui.course.purchased.OwnCourseDataFragment;
import com.sellatia.cpa.mvp.bean.MockResultBean;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.sellatia.cpa.ui.study.StudyPackageActivity;
import com.sellatia.cpa.ui.study.StudyPackageTopicActivity;
import com.sellatia.cpa.ui.mock.MockResultActivity;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.ui.study.active.ActiveStudyPackageActivity;
import com.sellatia.cpa.ui.study.active.ActiveStudyPackageSuccessActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import server.AppServer;
import server.Store;

/** Course tab, package detail and its gates, package discussion, package paper, package code, own course, course materials, section practice, bulk download. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Before
    public void login() {
        // the player is a process-wide singleton: each test starts as a fresh app would, with none playing
        CoursePlayManager.getInstance().release();
        AppRun.login(PHONE, "cpa123456");
    }

    /** Taps the segment of the course tab's switch showing this text. */
    static void segment(View root, String text) {
        View tab = AppRun.withText(root, text);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        AppRun.tap(tab);
    }

    /** Runs the frames (Robolectric draws none) that carry the pager to its chosen page. */
    static void pageSettles(ViewPager pager) {
        assertTrue(AppRun.waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        }, 5000));
    }

    private static Activity startedNext(long ms) {
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, ms);
        return AppRun.startNext();
    }

    /** The main shell on the course tab. */
    static MainActivity openCourseTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> com.sellatia.cpa.MyApplication.getContext().getUserInfo() != null, 10000));
        AppRun.tap(main.findViewById(R.id.ll_course));
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        AppRun.drainStarted();
        return main;
    }

    /** The row of the package in the course tab's first subject page (scrolled to), or null. */
    public static View packageRow(MainActivity main, String name) {
        View root = main.getWindow().getDecorView();
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> rows(root) != null, 10000));
        RecyclerView packages = rows(root);
        for (int i = 0; i < packages.getAdapter().getItemCount() && AppRun.withText(packages, name) == null; i++) {
            packages.scrollToPosition(i);
            assertTrue(AppRun.waitFor(() -> !packages.isLayoutRequested(), 1000));
        }
        View row = AppRun.withText(packages, name);
        while (row != null && row.getParent() != packages) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The package list of the shown subject page. */
    static RecyclerView rows(View root) {
        View any = AppRun.withText(root, "CPA会计全程班") != null ? AppRun.withText(root, "CPA会计全程班") : AppRun.withText(root, "会计入门体验包");
        if (any == null) {
            return null;
        }
        while (!(any.getParent() instanceof RecyclerView)) {
            any = (View) any.getParent();
        }
        return (RecyclerView) any.getParent();
    }

    /** Opens the package from its row in the course tab's first subject page. */
    public static StudyPackageActivity openPackage(MainActivity main, String name) {
        View row = packageRow(main, name);
        assertNotNull(AppRun.screen(main), row);
        AppRun.drainStarted();
        AppRun.tap(row);
        Activity next = startedNext(5000);
        assertEquals(StudyPackageActivity.class, next.getClass());
        StudyPackageActivity pack = (StudyPackageActivity) next;
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> pack.getMStudyPackageDetailBean() != null, 10000));
        return pack;
    }

    @Test
    public void courseTabListsSubjectPackagesThenMyCourses() {
        MainActivity main = openCourseTab();
        View root = main.getWindow().getDecorView();
        // the packages of the first subject, as the server lists them, with the price
        assertNotNull(packageRow(main, "CPA会计全程班"));
        assertNotNull(AppRun.withText(packageRow(main, "CPA会计全程班"), "1980"));
        assertNotNull(packageRow(main, "会计入门体验包"));

        // "我的课程": only the packages the user joined (the free one, joined from its page)
        StudyPackageActivity free = openPackage(main, "会计入门体验包");
        AppRun.tap(stepRow(free, 0));
        assertTrue(AppRun.waitFor(() -> free.getMStudyPackageDetailBean().isJoin, 10000));
        segment(root, "我的课程");
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> {
            View row = packageRow(main, "会计入门体验包");
            return row != null && row.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE;
        }, 10000));
        View joined = packageRow(main, "会计入门体验包");
        assertEquals(main.getString(R.string.str_study_status_learning), ((TextView) joined.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void activateCodeUnlocksPackage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> com.sellatia.cpa.MyApplication.getContext().getUserInfo() != null, 10000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        AppRun.drainStarted();
        AppRun.tap(main.findViewById(R.id.miv_active));
        Activity activate = AppRun.startNext();
        assertEquals(ActiveStudyPackageActivity.class, activate.getClass());

        AppRun.tap(activate.findViewById(R.id.tv_active));
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        ((EditText) activate.findViewById(R.id.et_input)).setText("CPAPKG9999");
        AppRun.tap(activate.findViewById(R.id.tv_active));
        assertTrue(AppRun.waitFor(() -> "激活码不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));

        AppServer.store().sellCode("CPAPKG0001", 2, 1);
        ((EditText) activate.findViewById(R.id.et_input)).setText("CPAPKG0001");
        AppRun.tap(activate.findViewById(R.id.tv_active));
        Activity success = startedNext(10000);
        assertEquals(ActiveStudyPackageSuccessActivity.class, success.getClass());
        assertEquals("《CPA会计全程班》", ((TextView) success.findViewById(R.id.tv_package_name)).getText().toString());
        for (Object code : AppServer.store().array("codes")) {
            assertEquals(1, ((JSONObject) code).getIntValue("status"));
        }

        // the package opens bought: no buy bar
        AppRun.tap(success.findViewById(R.id.tv_next));
        StudyPackageActivity pack = (StudyPackageActivity) AppRun.startNext();
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> pack.getMStudyPackageDetailBean() != null, 10000));
        assertTrue(pack.getMStudyPackageDetailBean().isJoin);
        assertEquals(View.GONE, pack.findViewById(R.id.ll_bottom).getVisibility());
    }

    /** A second account with the seed user's password, for the not-bought side of the gates. */
    static void loginOther() {
        Store.Account b = AppServer.store().byPhone("13800000002");
        if (b == null) {
            b = AppServer.store().register("13800000002");
            b.password = AppServer.store().byPhone(PHONE).password;
        }
        AppRun.login("13800000002", "cpa123456");
    }

    private static View stepRow(StudyPackageActivity pack, int position) {
        RecyclerView steps = pack.findViewById(R.id.rv_course);
        AppRun.waitFor(() -> steps.getChildCount() > position, 3000);
        return steps.getChildAt(position);
    }

    @Test
    public void packageDetailBuyLinkTeacherChoiceAndGate() {
        loginOther();
        MainActivity main = openCourseTab();
        StudyPackageActivity pack = openPackage(main, "CPA会计全程班");
        String screen = AppRun.screen(pack);
        assertTrue(screen, screen.contains("01.基础精讲") && screen.contains("02.阶段模考"));

        // not bought: the buy bar; its buy button only hands the shop link to the browser
        assertEquals(View.VISIBLE, pack.findViewById(R.id.ll_bottom).getVisibility());
        AppRun.tap(pack.findViewById(R.id.tv_go_buy));
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://shop.example/package/1", buy.getDataString());

        // the paper step stays locked until the package is bought
        AppRun.tap(stepRow(pack, 1));
        assertEquals("购买学习包才能解锁权限", ShadowToast.getTextOfLatestToast());

        // the course step joins the package and offers its two teachers; choosing one opens that course
        AppRun.tap(stepRow(pack, 0));
        FragmentActivity fa = pack;
        assertTrue(AppRun.waitFor(() -> fa.getSupportFragmentManager().findFragmentByTag("showSelectTeacherDialog") != null, 10000));
        assertTrue(AppRun.waitFor(() -> pack.getMStudyPackageDetailBean().isJoin, 10000)); // the join sent with the tap, reloaded
        assertTrue(pack.getMStudyPackageDetailBean().isJoin);
        View dialog = fa.getSupportFragmentManager().findFragmentByTag("showSelectTeacherDialog").requireView();
        View teacher = AppRun.withText(dialog, "王老师");
        assertNotNull(AppRun.screen(pack), teacher);
        while (AppRun.withText((View) teacher, "跟学") == null) {
            teacher = (View) teacher.getParent();
        }
        AppRun.drainStarted();
        AppRun.tap(AppRun.withText(teacher, "跟学"));
        Activity course = startedNext(10000);
        assertEquals(OwnCourseActivity.class, course.getClass());
        assertEquals(203L, ((OwnCourseActivity) course).getCourseID());
        // still not bought: the course shows its buy bar
        assertTrue(AppRun.waitFor(() -> ((OwnCourseActivity) course).getMCourseDetailBean() != null, 10000));
        assertEquals(View.VISIBLE, course.findViewById(R.id.ll_bottom_buy).getVisibility());
        // a paid package that is neither bought nor expired cannot be removed
        assertEquals(View.GONE, pack.findViewById(R.id.tv_remove).getVisibility());
    }

    /** Course tab, the free package, its course step: the own-course screen of course 202 with its catalog loaded. */
    public static OwnCourseActivity openFreeCourse() {
        MainActivity main = openCourseTab();
        StudyPackageActivity pack = openPackage(main, "会计入门体验包");
        AppRun.tap(stepRow(pack, 0));
        Activity next = startedNext(10000);
        assertEquals(OwnCourseActivity.class, next.getClass());
        OwnCourseActivity course = (OwnCourseActivity) next;
        assertTrue(AppRun.waitFor(() -> course.getMOwnCourseCatalogFragment() != null
                && course.getMOwnCourseCatalogFragment().getMCourseCatalogBean() != null && course.getNowSection() != null, 10000));
        return course;
    }

    /** The clickable row of a section in the catalog. */
    public static View sectionRow(OwnCourseActivity course, String name) {
        View catalog = course.getMOwnCourseCatalogFragment().requireView();
        // the catalog rebuilds its rows on each reply: the row is looked up once the replies are in and laid out
        assertTrue(AppRun.screen(course), AppRun.waitFor(() -> AppRun.answered() && !catalog.isLayoutRequested() && AppRun.withText(catalog, name) != null, 10000));
        View row = AppRun.withText(catalog, name);
        while (((View) row.getParent()).getId() != R.id.ll_child) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void ownCoursePlaysSwitchesSectionRecordsAndRates() {
        OwnCourseActivity course = openFreeCourse();
        assertEquals("会计入门", ((TextView) course.findViewById(R.id.tv_course_title)).getText().toString());
        // a section plays from the server's file host
        AppRun.tap(sectionRow(course, "1.1 认识会计"));
        assertTrue(AppRun.waitFor(() -> course.getNowSection().id == 2601L, 10000));
        assertTrue(CoursePlayManager.getInstance().getCoursePlayInfo().getVideoUrl().endsWith("/media/202/2601/index.m3u8"));

        AppRun.tap(sectionRow(course, "1.2 会计的职能"));
        assertTrue(AppRun.waitFor(() -> course.getNowSection().id == 2602L, 10000));
        assertTrue(CoursePlayManager.getInstance().getCoursePlayInfo().getVideoUrl().endsWith("/media/202/2602.mp4"));

        // the server kept the section as the last one studied: a new screen resumes there
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        OwnCourseActivity again = Robolectric.buildActivity(OwnCourseActivity.class, course.getIntent()).setup().get();
        assertTrue(AppRun.waitFor(() -> again.getMOwnCourseCatalogFragment() != null
                && again.getMOwnCourseCatalogFragment().getMCourseCatalogBean() != null, 10000));
        assertEquals(2602L, again.getMOwnCourseCatalogFragment().getMCourseCatalogBean().lastStudySection.sectionId);

        // rate the course
        AppRun.drainStarted();
        AppRun.tap(course.findViewById(R.id.iv_comment));
        Activity rate = AppRun.startNext();
        assertEquals(CourseCommentActivity.class, rate.getClass());
        assertTrue(AppRun.waitFor(() -> AppRun.withText(rate.getWindow().getDecorView(), "讲解清晰") != null, 10000));
        ((EditText) rate.findViewById(R.id.et_report)).setText("讲得很清楚");
        AppRun.tap(rate.findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        java.util.List<JSONObject> evaluations = AppServer.store().state("course.evaluations", java.util.ArrayList::new);
        assertEquals("讲得很清楚", evaluations.get(0).getString("content"));
        assertEquals(202L, evaluations.get(0).getLongValue("courseId"));
    }

    /** A finger's tap on the player's picture, scrolled into the player, where the window has it. */
    private static void tapPicture(Activity activity) {
        View picture = activity.findViewById(R.id.surface_view);
        picture.requestRectangleOnScreen(new android.graphics.Rect(0, 0, picture.getWidth(), picture.getHeight()), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(picture.getGlobalVisibleRect(seen));
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, seen.exactCenterX(), seen.exactCenterY(), 0));
        }
    }

    /**
     * A lesson paused after some seconds (its controls, hidden as it plays, brought back by a tap on the
     * picture) plays on from there when the course is opened again.
     */
    @Test
    public void pausedSectionReopensWhereItWasPaused() {
        OwnCourseActivity course = openFreeCourse();
        AppRun.tap(sectionRow(course, "1.2 会计的职能"));
        assertTrue(AppRun.waitFor(() -> course.getNowSection().id == 2602L, 10000));
        // no media decoder here: the lesson's length is what its playlist gives (two segments of 5 s)
        String other = CoursePlayManager.getInstance().getCoursePlayInfo().getVideoUrl();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(
                other.substring(0, other.indexOf("/media/")) + "/media/202/2601/index.m3u8", new java.util.HashMap<>()),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        AppRun.tap(sectionRow(course, "1.1 认识会计"));
        // some seconds into it the controls hide, and a tap on the picture brings them back
        assertTrue(AppRun.inStep(() -> course.getNowSection().id == 2601L && CoursePlayManager.getInstance().isPlaying()
                && !AppRun.shown(course.findViewById(R.id.iv_pause)), 20000));
        tapPicture(course);
        assertTrue(AppRun.waitFor(() -> AppRun.shown(course.findViewById(R.id.iv_pause)), 5000));
        AppRun.tap(course.findViewById(R.id.iv_pause));
        Map<Long, Map<String, JSONObject>> records = AppServer.store().state("baidu.studyRecords", java.util.HashMap::new);
        long me = AppServer.store().byPhone(PHONE).id;
        assertTrue(AppRun.waitFor(() -> records.containsKey(me) && records.get(me).containsKey("course-202-2601"), 10000));
        JSONObject paused = records.get(me).get("course-202-2601");

        // opened again with no player left (as after a restart): the catalog tells how much was studied, the lesson goes on at its place
        CoursePlayManager.getInstance().release();
        OwnCourseActivity again = Robolectric.buildActivity(OwnCourseActivity.class, course.getIntent()).setup().get();
        assertTrue(AppRun.waitFor(() -> again.getMOwnCourseCatalogFragment() != null && again.getMOwnCourseCatalogFragment().getMCourseCatalogBean() != null, 10000));
        assertNotNull(AppRun.withText(sectionRow(again, "1.1 认识会计"), "已学习" + paused.getIntValue("studyPercent") + "%"));
        assertTrue(AppRun.waitFor(() -> CoursePlayManager.getInstance().getVideoManager().getCurrent() > 0, 20000));
        assertTrue(CoursePlayManager.getInstance().getVideoManager().getCurrent() >= paused.getLongValue("studyProgress") * 1000);
    }

    /** A mark on the section's video (text, second, snapshot) kept by the server, listed, edited and deleted. */
    @Test
    public void videoMarkIsKeptEditedAndDeletedByTheServer() throws Exception {
        OwnCourseActivity course = openFreeCourse();
        AppRun.tap(sectionRow(course, "1.2 会计的职能"));
        assertTrue(AppRun.waitFor(() -> course.getNowSection().id == 2602L, 10000));
        AppRun.tap(course.findViewById(R.id.iv_scale)); // the mark controls show in full screen
        AppRun.tap(course.findViewById(R.id.iv_tag));
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("会计的职能");
        AppRun.tap(input.findViewById(R.id.tv_save));
        com.sellatia.video.widget.TagListView marks = course.findViewById(R.id.tag_view);
        assertTrue(AppRun.waitFor(() -> marks.getListData().size() == 1, 10000));
        com.sellatia.video.bean.TagBean mark = marks.getListData().get(0);
        assertEquals("会计的职能", mark.content);
        // the snapshot is kept by the server as a PNG behind the mark's link
        try (java.io.InputStream png = new java.net.URL(mark.imgUrl).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, png.read(head));
            assertEquals("PNG", new String(head, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
        }

        // the list of marks: edit the mark, then delete it
        AppRun.tap(course.findViewById(R.id.tv_tag));
        assertTrue(AppRun.waitFor(() -> marks.findViewById(R.id.iv_edit) != null, 5000));
        AppRun.tap(marks.findViewById(R.id.iv_edit));
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_input)).setText("会计的基本职能");
        AppRun.tap(edit.findViewById(R.id.tv_save));
        assertTrue(AppRun.waitFor(() -> AppRun.withText(marks, "会计的基本职能") != null, 10000));
        assertEquals(mark.id, marks.getListData().get(0).id);
        AppRun.tap(marks.findViewById(R.id.iv_del));
        AppRun.waitFor(() -> course.getSupportFragmentManager().findFragmentByTag("delTagCommonConfirmDialog") != null, 5000);
        AppRun.tap(AppRun.withText(((androidx.fragment.app.DialogFragment) course.getSupportFragmentManager()
                .findFragmentByTag("delTagCommonConfirmDialog")).requireView(), "确定"));
        // the list is the section's marks as the server gives them after each change
        assertTrue(AppRun.waitFor(() -> marks.getListData().isEmpty(), 10000));
    }

    @Test
    public void sectionPracticeSubmitsAndShowsResult() {
        OwnCourseActivity course = openFreeCourse();
        AppRun.drainStarted();
        AppRun.tap(sectionRow(course, "1.3 本章练习"));
        Activity next = startedNext(10000);
        assertEquals(CourseTopicActivity.class, next.getClass());
        FragmentActivity topics = (FragmentActivity) next;
        assertTrue(AppRun.waitFor(() -> TopicBankTest.topicPage(topics, 10001L) != null, 10000));
        choose(topics, 10001L, "B");
        choose(topics, 10002L, "A");
        AppRun.drainStarted();
        AppRun.tap(topics.findViewById(R.id.tv_commit_exam));
        Activity result = startedNext(10000);
        assertEquals(CoursePracticeResultActivity.class, result.getClass());
        // one of the two answers right: the server's score of the paper
        MockResultBean report = (MockResultBean) result.getIntent().getSerializableExtra("data");
        assertEquals(1.5f, report.totalScore, 0.001f);
        assertEquals(3f, report.testScore, 0.001f);
        assertTrue(AppRun.screen(result), AppRun.screen(result).contains("50"));
    }

    /** The rows of the app's download database (read off the main thread, as Room requires). */
    static List<SectionDB> downloads() {
        java.util.concurrent.atomic.AtomicReference<List<SectionDB>> rows = new java.util.concurrent.atomic.AtomicReference<>();
        Thread t = new Thread(() -> rows.set(DownloadDataBase.getInstance(RuntimeEnvironment.getApplication()).getSectionDao().getAllFiles()));
        t.start();
        try {
            t.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return rows.get();
    }

    @Test
    public void bulkDownloadRecordsChosenVideos() {
        bindDownloadService();
        OwnCourseActivity course = openFreeCourse();
        AppRun.drainStarted();
        AppRun.tap(course.findViewById(R.id.iv_download));
        // the server's lists reach the pages before the window's first frame makes them (a slow phone):
        // the materials tab then lists the course's files, not its loading panel
        org.robolectric.android.controller.ActivityController<BulkDownloadActivity> start = Robolectric.buildActivity(
                BulkDownloadActivity.class, AppRun.sentIntent(BulkDownloadActivity.class)).create().start().resume();
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        Activity bulk = start.visible().get();
        segment(bulk.findViewById(R.id.tab_layout), "资料");
        assertTrue(AppRun.screen(bulk), AppRun.waitFor(() -> AppRun.shown(AppRun.withText(bulk.findViewById(R.id.view_page), "入门讲义.pdf")), 10000));
        segment(bulk.findViewById(R.id.tab_layout), "视频");
        // no audio on the server: the video tab with the course's video sections
        assertTrue(ShadowToast.getTextOfLatestToast() + AppRun.screen(bulk), AppRun.waitFor(() -> AppRun.screen(bulk).contains("第二章 会计要素"), 10000));
        assertEquals(1, ((ViewPager) bulk.findViewById(R.id.view_page)).getCurrentItem());

        AppRun.tap(bulk.findViewById(R.id.tv_all_select));
        AppRun.tap(bulk.findViewById(R.id.tv_download));
        Activity manage = startedNext(10000);
        assertEquals(CourseDownloadManageActivity.class, manage.getClass());
        List<SectionDB> rows = downloads();
        assertEquals(3, rows.size());
        for (SectionDB row : rows) {
            assertEquals(2, row.getType());
            assertTrue(row.getUrl(), row.getUrl().matches("http://127\\.0\\.0\\.1:\\d+/media/202/.*"));
        }
    }

    /** The download service, made once: FileDownloader's process-wide singletons stay with the first one, as Android keeps one. */
    private static android.os.IBinder downloadService;

    /** Binds FileDownloader's download service for the app, as Android would on its bindService. */
    static void bindDownloadService() {
        // the downloader's replies reach the main looper one by one: a batch of an earlier test, dropped with its looper's queue, would hold up the rest
        com.liulishuo.filedownloader.FileDownloader.disableAvoidDropFrame();
        if (downloadService == null) {
            android.app.Service service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
            downloadService = service.onBind(new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class));
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class), downloadService);
    }

    @Test
    public void packageDiscussionPostsAComment() {
        MainActivity main = openCourseTab();
        StudyPackageActivity pack = openPackage(main, "会计入门体验包");
        AppRun.tap(pack.findViewById(R.id.tv_go_comment));
        assertTrue(AppRun.waitFor(() -> pack.getSupportFragmentManager().findFragmentByTag("StudyPackageCommentDialog") != null
                && pack.getSupportFragmentManager().findFragmentByTag("StudyPackageCommentDialog").getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.sellatia.cpa.ui.study.StudyCommentFragment && AppRun.shown(f)), 10000));
        androidx.fragment.app.DialogFragment comments = (androidx.fragment.app.DialogFragment)
                pack.getSupportFragmentManager().findFragmentByTag("StudyPackageCommentDialog");
        assertNotNull(comments);
        Fragment discussion = null;
        for (Fragment f : comments.getChildFragmentManager().getFragments()) {
            if (f instanceof com.sellatia.cpa.ui.study.StudyCommentFragment) {
                discussion = f;
            }
        }
        assertNotNull(discussion);
        post(discussion, "第一章讲得很清楚");
        List<JSONObject> stored = AppServer.store().state("course.comments", java.util.ArrayList::new);
        assertEquals("第一章讲得很清楚", stored.get(stored.size() - 1).getString("content"));
        assertEquals(2, stored.get(stored.size() - 1).getIntValue("packageId"));

        // the newest post stands at the bottom (index 0 of the reversed list), after a reload too
        post(discussion, "第二章也很清楚");
        com.sellatia.cpa.ui.study.StudyCommentFragment shown = (com.sellatia.cpa.ui.study.StudyCommentFragment) discussion;
        assertEquals("第二章也很清楚", shown.getListData().get(0).content);
        assertEquals("第一章讲得很清楚", shown.getListData().get(1).content);
        shown.refresh();
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        assertEquals("第二章也很清楚", shown.getListData().get(0).content);
        assertEquals("第一章讲得很清楚", shown.getListData().get(1).content);

        // the help page is chosen by its tab
        segment(comments.requireView().findViewById(R.id.tab_layout), "求助");
        assertEquals(1, ((ViewPager) comments.requireView().findViewById(R.id.view_page)).getCurrentItem());
    }

    /** Sends a post through the discussion's input dialog and waits for it in the list. */
    private static void post(Fragment discussion, String text) {
        AppRun.tap(discussion.requireView().findViewById(R.id.tv_bottom_comment));
        assertTrue(AppRun.waitFor(() -> AppRun.shown(discussion.getChildFragmentManager().findFragmentByTag("showInputCommentDialog")), 10000));
        androidx.fragment.app.DialogFragment input = (androidx.fragment.app.DialogFragment)
                discussion.getChildFragmentManager().findFragmentByTag("showInputCommentDialog");
        ((EditText) input.requireView().findViewById(R.id.et_input)).setText(text);
        AppRun.tap(input.requireView().findViewById(R.id.tv_send));
        View list = discussion.requireView();
        assertTrue(AppRun.waitFor(() -> AppRun.withText(list, text) != null, 10000));
    }

    @Test
    public void courseMaterialDownloadsAndOpensAsPdf() {
        bindDownloadService();
        OwnCourseActivity course = openFreeCourse();
        segment(course.findViewById(R.id.tab_layout), "资料");
        assertEquals(1, ((ViewPager) course.findViewById(R.id.view_page)).getCurrentItem());
        pageSettles(course.findViewById(R.id.view_page));
        View pager = course.findViewById(R.id.view_page);
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> AppRun.withText(pager, "入门讲义.pdf") != null, 20000));
        // 我的下载 opens the own courses' downloads
        AppRun.drainStarted();
        AppRun.tap(course.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OwnCourseDataFragment).findFirst().get().requireView().findViewById(R.id.tv_my_download));
        assertEquals(MyDownloadActivity.class, AppRun.startNext().getClass());
        View row = AppRun.withText(pager, "入门讲义.pdf");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        AppRun.drainStarted();
        AppRun.tap(row);
        // downloaded from the server's file host, then opened in the PDF reader
        Activity reader = startedNext(30000);
        assertEquals(FileReaderActivity.class, reader.getClass());
        java.io.File file = new java.io.File(reader.getIntent().getStringExtra("path"));
        assertTrue(file.getPath(), file.isFile() && file.getName().endsWith(".pdf"));
        try {
            assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A third account with the seed user's password, made VIP through the app's activation call (a code CPAVIP0001 sold to it). */
    static void loginVip() {
        if (AppServer.store().byPhone("13800000003") == null) {
            AppServer.store().register("13800000003").password = AppServer.store().byPhone(PHONE).password;
        }
        AppRun.login("13800000003", "cpa123456");
        if (AppServer.store().byPhone("13800000003").vipInfo != null) {
            return;
        }
        AppRun.activateVip("13800000003", "CPAVIP0001");
    }

    @Test
    public void packagePaperHandedInShowsItsResult() {
        loginVip();
        MainActivity main = openCourseTab();
        StudyPackageActivity pack = openPackage(main, "CPA会计全程班");
        // a VIP has the paid package: no buy bar, the paper step opens the stage paper
        assertEquals(View.GONE, pack.findViewById(R.id.ll_bottom).getVisibility());
        AppRun.drainStarted();
        AppRun.tap(stepRow(pack, 1));
        Activity next = startedNext(20000);
        assertEquals(StudyPackageTopicActivity.class, next.getClass());
        FragmentActivity paper = (FragmentActivity) next;
        assertTrue(AppRun.waitFor(() -> TopicBankTest.topicPage(paper, 10001L) != null, 10000));
        choose(paper, 10001L, "B");
        choose(paper, 10005L, "A");
        AppRun.drainStarted();
        // two topics left open: handed in after the app's question
        AppRun.tap(paper.findViewById(R.id.tv_commit_exam));
        assertTrue(AppRun.waitFor(() -> paper.getSupportFragmentManager().findFragmentByTag("CommitConfirmDialog") != null, 5000));
        AppRun.tap(((androidx.fragment.app.DialogFragment) paper.getSupportFragmentManager().findFragmentByTag("CommitConfirmDialog"))
                .getDialog().findViewById(R.id.tv_confirm));
        Activity result = startedNext(20000);
        assertEquals(MockResultActivity.class, result.getClass());

        // the server scored it: one of the three objective topics right (1.5 of 15 points)
        List<JSONObject> records = AppServer.store().byPhone("13800000003").records;
        JSONObject rec = records.get(records.size() - 1);
        assertEquals("package", rec.getString("kind"));
        assertEquals(1.5f, rec.getFloatValue("totalScore"), 0.001f);
        assertEquals(15f, rec.getFloatValue("testScore"), 0.001f);
        assertEquals(4, rec.getJSONArray("otopics").size() + rec.getJSONArray("stopics").size());
        // the result page shows the package paper's score out of its full marks (the subjective topic's 10 points with them)
        TextView score = result.findViewById(R.id.tv_score);
        assertTrue(AppRun.screen(result), AppRun.waitFor(() -> "1.5".equals(score.getText().toString()), 20000));
        assertEquals(result.getString(R.string.str_total_score) + "15.0", ((TextView) result.findViewById(R.id.tv_total_score)).getText().toString());
    }

    @Test
    public void packagePaperNeedsThePackage() {
        // joining a paid package hides its buy bar; the paper itself stays with those who have the package
        loginOther();
        assertEquals("购买学习包后才能做题", AppRun.reply(DataManager.getInstance().frontFetchPackagePaperInfoByPaperId(3001L)));
    }
}

package com.sellatia.cpa.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sellatia.baidunetdisk.AuthActivity;
import com.sellatia.baidunetdisk.BaiduNetDiskManager;
import com.sellatia.baidunetdisk.NetDiskLoginActivity;
import com.sellatia.baidunetdisk.database.FileDB;
import com.sellatia.baidunetdisk.database.FileDataBase;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.db.tag.TagDB;
import com.sellatia.cpa.db.tag.TagDataBase;
import com.sellatia.cpa.topic.TopicBankTest;
import com.sellatia.cpa.ui.LaunchActivity;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.course.download.MyDownloadActivity;
import com.sellatia.cpa.ui.course.play.CoursePlayManager;
import com.sellatia.cpa.ui.course.purchased.CourseTopicActivity;
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity;
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseCatalogFragment;
import com.sellatia.cpa.ui.study.StudyPackageActivity;
import com.sellatia.cpa.util.SPUtils;
import com.sellatia.cpa.video.BaiduFullScreenVideoActivity;
import com.sellatia.cpa.video.NetDiskActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import server.AppServer;

/**
 * The Baidu net disk from the My tab: authorize on the OAuth page of stubs/server, browse the
 * account's folders, download a file (its record in the net-disk Room database) and play a
 * video (ad first, then the playlist) and mark a moment of it (the tag database).
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiskTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** A returning user who accepted the privacy terms on the splash (which starts the SDKs, the net disk's too). */
    static void startApp() {
        AppRun.login("13800000001", "cpa123456");
        // the terms come up again on each start here (an earlier test of this JVM may have agreed to them)
        SPUtils.getInstance().setGuideShow(SPUtils.GUIDE_MAIN_PRIVACY, false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FragmentActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        assertTrue(AppRun.waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog") != null, 5000));
        AppRun.tap(((DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog"))
                .requireView().findViewById(R.id.tv_agree));
        AppRun.drainStarted();
    }

    /** Like AppRun.startNext, keeping the controller (to go back / leave the screen later). */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * From the My tab's net-disk entry through the Baidu sign-in (the user signs in on the OAuth
     * page; the page's redirect carries the token) to the root of the net disk.
     */
    static ActivityController<Activity> openNetDisk() throws Exception {
        startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 10000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        AppRun.drainStarted();
        AppRun.tap(main.findViewById(R.id.miv_net_disk));
        ActivityController<Activity> disk = next();
        assertEquals(NetDiskActivity.class, disk.get().getClass());

        Activity login = next().get();
        assertEquals(NetDiskLoginActivity.class, login.getClass());
        AppRun.tap(login.findViewById(R.id.ll_login));
        signIn();
        assertTrue(login.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(AppRun.waitFor(() -> row(disk.get(), "CPA网课") != null, 10000));
        return disk;
    }

    /** On the Baidu OAuth page the app opened: the user signs in, the page's redirect carries the token. */
    static void signIn() throws Exception {
        Activity auth = AppRun.startNext();
        assertEquals(AuthActivity.class, auth.getClass());
        WebView web = auth.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(System.getProperty("cpa.baidu.url") + "oauth/2.0/authorize?"));
        String redirect = JSON.parseObject(get(page + "&username=cpa_pan&password=pan123456")).getString("redirect");
        web.getWebViewClient().shouldOverrideUrlLoading(web, URI.create(page).resolve(redirect).toString());
        assertTrue(BaiduNetDiskManager.isAuth());
        assertTrue(auth.isFinishing());
    }

    /** The list row showing this file name, or null. */
    static View row(Activity disk, String name) {
        return row(disk.getWindow().getDecorView(), name);
    }

    /** The row of this file name in the net-disk list under the view, or null. */
    static View row(View disk, String name) {
        RecyclerView list = disk.findViewById(R.id.mRecyclerView);
        TextView text = AppRun.withText(list, name);
        if (text == null) {
            return null;
        }
        View row = text;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Opens the folder (unless open), then taps the video in it: it plays after the ad, in the full-screen player. */
    static ActivityController<Activity> playLesson(Activity disk) {
        if (row(disk, "CPA网课") != null) {
            AppRun.tap(row(disk, "CPA网课"));
        }
        assertTrue(AppRun.waitFor(() -> row(disk, "会计第一讲.mp4") != null, 10000));
        AppRun.drainStarted();
        AppRun.tap(row(disk, "会计第一讲.mp4"));
        ActivityController<Activity> player = next();
        assertEquals(BaiduFullScreenVideoActivity.class, player.get().getClass());
        assertTrue(AppRun.waitFor(() -> CoursePlayManager.getInstance().getCoursePlayInfo() != null, 15000));
        return player;
    }

    /** The net-disk download record of the file (Room answers off the main thread only), or null. */
    static FileDB savedDownload(long fsId) {
        try {
            List<FileDB> files = Executors.newSingleThreadExecutor().submit(() ->
                    FileDataBase.getInstance(RuntimeEnvironment.getApplication()).getFileDao().getAllFiles()).get();
            return files.stream().filter(f -> f.getFid() == fsId).findFirst().orElse(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android connects the downloader to its service, declared by the library. */
    static void bindDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        Service downloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                downloader.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
    }

    @Test
    public void authorizeBrowseDownloadAndPlay() throws Exception {
        Activity disk = openNetDisk().get();
        assertNotNull(row(disk, "考试大纲.pdf"));

        // into the folder: its files, and its name above the list
        AppRun.tap(row(disk, "CPA网课"));
        assertTrue(AppRun.waitFor(() -> row(disk, "会计第一讲讲义.pdf") != null, 10000));
        assertEquals("CPA网课", ((TextView) disk.findViewById(R.id.tv_parent)).getText().toString());
        assertNotNull(row(disk, "审计串讲.mp3"));

        // a long press selects the handout, the download bar saves it (the download record)
        bindDownloader();
        AppRun.drainStarted();
        AppRun.longTap(row(disk, "会计第一讲讲义.pdf"));
        assertEquals(View.VISIBLE, disk.findViewById(R.id.ll_bottom).getVisibility());
        AppRun.tap(disk.findViewById(R.id.tv_download));
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent downloads = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyDownloadActivity.class.getName(), downloads.getComponent().getClassName());
        assertTrue(AppRun.waitFor(() -> savedDownload(700003L) != null, 10000));
        FileDB saved = savedDownload(700003L);
        assertEquals("会计第一讲讲义.pdf", saved.getFileName());
        assertTrue(saved.getUrl(), saved.getUrl().contains("fs_id=700003"));
        assertTrue(AppRun.waitFor(() -> new File(saved.getPath()).length() > 0, 10000));

        // the lesson plays from the playlist the server sent after the ad
        Activity player = playLesson(disk).get();
        assertEquals("会计第一讲.mp4", CoursePlayManager.getInstance().getCoursePlayInfo().getName());
        assertEquals(Long.valueOf(700002L), CoursePlayManager.getInstance().getCoursePlayInfo().getNewBdpanCourseId());
        String playlist = CoursePlayManager.getInstance().getVideoManager().getPlayUrl();
        assertTrue(playlist, playlist.endsWith("700002.m3u8"));
        assertTrue(new String(Files.readAllBytes(Paths.get(playlist)), StandardCharsets.UTF_8).contains("#EXTINF:10,"));

        // a mark on the lesson (the tag database)
        AppRun.tap(player.findViewById(R.id.iv_tag));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("借贷记账法");
        AppRun.tap(input.findViewById(R.id.tv_save));
        assertTrue(AppRun.waitFor(() -> savedTags(700002L).stream().anyMatch(t -> "借贷记账法".equals(t.content)), 10000));
    }

    /** The first view holding the text that takes taps (the text itself or a row around it). */
    static View tappable(View root, String text) {
        View view = AppRun.withText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** tappable(root, text) once root has laid out its last change (a list rebuilds its rows on each). */
    static View settled(View root, String text) {
        assertTrue(text, AppRun.waitFor(() -> !root.isLayoutRequested() && tappable(root, text).isShown(), 5000));
        return tappable(root, text);
    }

    /**
     * A net-disk course opened from its study package in the course tab: the Baidu sign-in
     * from its catalog, a lesson played from the net disk after the ad, its materials, and lessons
     * clocked in (progress from the server, the chapter's practice offered next).
     */
    @Test
    public void netDiskCourseLessonMaterialsAndClockIn() throws Exception {
        startApp();
        CoursePlayManager.getInstance().release();
        BaiduNetDiskManager.getInstance().exitLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 20000));
        AppRun.tap(main.findViewById(R.id.ll_course));
        View root = main.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.withText(root, "CPA会计全程班") != null, 20000));
        RecyclerView packages = (RecyclerView) tappable(root, "CPA会计全程班").getParent();
        packages.scrollToPosition(packages.getAdapter().getItemCount() - 1);
        assertTrue(AppRun.waitFor(() -> AppRun.withText(packages, "会计网盘精讲包") != null, 20000));
        AppRun.drainStarted();
        AppRun.tap(tappable(packages, "会计网盘精讲包"));
        StudyPackageActivity pack = (StudyPackageActivity) next().get();
        assertTrue(AppRun.waitFor(() -> pack.getMStudyPackageDetailBean() != null, 20000));
        RecyclerView steps = pack.findViewById(R.id.rv_course);
        assertTrue(AppRun.waitFor(() -> steps.getChildCount() > 0, 20000));
        AppRun.tap(steps.getChildAt(0));
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        FragmentActivity course = (FragmentActivity) next().get();
        assertEquals(NetDiskCourseActivity.class, course.getClass());
        assertTrue(AppRun.waitFor(() -> "会计·网盘精讲".contentEquals(((TextView) course.findViewById(R.id.tv_course_title)).getText()), 20000));

        // the catalog asks for the Baidu sign-in, then lists the net disk; a lesson plays after the ad
        View catalog = course.findViewById(R.id.baiduNetDiskView);
        AppRun.tap(tappable(catalog, "登录百度网盘"));
        signIn();
        assertTrue(AppRun.waitFor(() -> row(catalog, "CPA网课") != null, 20000));
        AppRun.tap(row(catalog, "CPA网课"));
        assertTrue(AppRun.waitFor(() -> row(catalog, "会计第一讲.mp4") != null, 20000));
        AppRun.tap(row(catalog, "会计第一讲.mp4"));
        assertTrue(AppRun.waitFor(() -> CoursePlayManager.getInstance().getCoursePlayInfo() != null
                && CoursePlayManager.getInstance().getCoursePlayInfo().getVideoUrl().endsWith("700002.m3u8"), 20000));
        assertEquals(Long.valueOf(204L), CoursePlayManager.getInstance().getCoursePlayInfo().getCourseId());
        assertEquals(Integer.valueOf(3), CoursePlayManager.getInstance().getCoursePlayInfo().getPackageId());

        // the materials page lists the course's files from the server; a tap fetches one
        bindDownloader();
        View tabs = course.findViewById(R.id.tab_layout);
        AppRun.tap(tappable(tabs, "资料"));
        assertTrue(AppRun.waitFor(() -> AppRun.withText(course.findViewById(R.id.rv_data), "网盘精讲讲义.pdf") != null, 20000));
        AppRun.tap(TopicBankTest.inView(tappable(course.findViewById(R.id.rv_data), "网盘精讲讲义.pdf")));
        Dialog fetch = ShadowDialog.getLatestDialog();
        assertEquals("网盘精讲讲义.pdf", ((TextView) fetch.findViewById(R.id.tv_file_name)).getText().toString());
        AppRun.tap(fetch.findViewById(R.id.iv_cancel_dialog));
        AppRun.tap(tappable(tabs, "目录"));

        // clock-in: the progress from the server, the lessons chosen in the dialog
        View clock = course.findViewById(R.id.cl_course_clock);
        assertTrue(AppRun.waitFor(() -> clock.getVisibility() == View.VISIBLE
                && "学习进度：第一章 总论".contentEquals(((TextView) clock.findViewById(R.id.tv_course_rate)).getText()), 20000));
        assertEquals("0%", ((TextView) clock.findViewById(R.id.tv_rate)).getText().toString());
        AppRun.tap(TopicBankTest.inView(clock.findViewById(R.id.tv_go_clock)));
        assertTrue(AppRun.waitFor(() -> course.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NetDiskCourseCatalogFragment
                && AppRun.shown(f.getChildFragmentManager().findFragmentByTag("showClockDialog"))), 20000));
        DialogFragment dialog = null;
        for (androidx.fragment.app.Fragment f : course.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetDiskCourseCatalogFragment) {
                dialog = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("showClockDialog");
            }
        }
        assertNotNull(dialog);
        View lessons = dialog.requireView();
        assertTrue(AppRun.waitFor(() -> AppRun.withText(lessons, "1.2 会计信息质量要求") != null, 20000));
        AppRun.tap(lessons.findViewById(R.id.tv_clock));
        assertEquals("请先选择一个章节", ShadowToast.getTextOfLatestToast());
        AppRun.tap(settled(lessons, "1.1 会计概述"));
        AppRun.tap(settled(lessons, "1.2 会计信息质量要求"));
        AppRun.tap(lessons.findViewById(R.id.tv_clock));
        assertTrue(AppRun.waitFor(() -> course.getSupportFragmentManager().findFragmentByTag("showClockSuccess") != null, 20000));
        Map<Long, Set<Long>> clocked = AppServer.store().state("course.clockIns", HashMap::new);
        assertEquals(new HashSet<>(Arrays.asList(2801L, 2802L)), clocked.get(10001L));
        // the progress reloads: two of three lessons, the next chapter
        assertTrue(AppRun.waitFor(() -> "66%".contentEquals(((TextView) clock.findViewById(R.id.tv_rate)).getText()), 20000));
        assertEquals("学习进度：第二章 存货", ((TextView) clock.findViewById(R.id.tv_course_rate)).getText().toString());

        // the success dialog offers the chapter's practice
        AppRun.drainStarted();
        AppRun.tap(((DialogFragment) course.getSupportFragmentManager().findFragmentByTag("showClockSuccess"))
                .requireView().findViewById(R.id.tv_go_practice));
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        assertEquals(CourseTopicActivity.class, next().get().getClass());
    }

    static List<TagDB> savedTags(long fsId) {
        try {
            return Executors.newSingleThreadExecutor().submit(() ->
                    TagDataBase.getInstance(RuntimeEnvironment.getApplication()).getTagDao().getTagsByFSID(fsId)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Robolectric tests of course downloads, run against a local server that is started once for the
 * class. The first test follows a single path from start to end. It logs in, bulk-downloads the
 * free course's videos and reaches the course's download manager through the My tab. There it
 * checks that a downloaded section plays from its local file, then deletes that section in edit
 * mode and checks that both its record and its file are gone. The second test binds two
 * DownloadViewHolders to the same views, then checks that updates through the holder bound first
 * no longer change them.
 */
package com.sellatia.cpa.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sellatia.baidunetdisk.download.DownloadViewHolder;
import com.sellatia.baidunetdisk.widget.DownloadButton;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.db.download.SectionDB;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.course.download.BulkDownloadActivity;
import com.sellatia.cpa.ui.course.download.CourseDownloadManageActivity;
import com.sellatia.cpa.ui.course.download.MyDownloadActivity;
import com.sellatia.cpa.ui.course.play.CoursePlayManager;
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity;
import com.sellatia.cpa.util.DownloadHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The downloads of a course managed from the My tab, a video played offline and one deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Runs once before any test in the class; login, course data and downloads all come from this
     * server.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /**
     * Returns the first download record whose section name matches, or null. The waits below read
     * null as "not saved yet", so this is polled until the download has written its row.
     */
    private static SectionDB saved(String name) {
        for (SectionDB row : CourseTest.downloads()) {
            if (name.equals(row.getSectionName())) {
                return row;
            }
        }
        return null;
    }

    /** The row of the section in the download manager's video page. */
    private static View sectionRow(View page, String name) {
        // the page rebuilds its rows on each change: the row is looked up once they are laid out
        assertTrue(name, AppRun.waitFor(() -> !page.isLayoutRequested() && AppRun.withText(page, name) != null, 5000));
        // Walks up from the text view until its parent has the id ll_child, so the view returned
        // is the whole section row, a direct child of that container. The text must therefore lie
        // inside ll_child.
        View row = AppRun.withText(page, name);
        while (((View) row.getParent()).getId() != R.id.ll_child) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void myDownloadsManageAndPlayOffline() {
        // The account must be logged in before the course and the download service are used.
        AppRun.login(CourseTest.PHONE, "cpa123456");
        CourseTest.bindDownloadService();
        // the free course's videos downloaded in bulk
        OwnCourseActivity course = CourseTest.openFreeCourse();
        AppRun.drainStarted();
        AppRun.tap(course.findViewById(R.id.iv_download));
        Activity bulk = AppRun.startNext();
        assertEquals(BulkDownloadActivity.class, bulk.getClass());
        assertTrue(AppRun.screen(bulk), AppRun.waitFor(() -> AppRun.screen(bulk).contains("第二章 会计要素"), 20000));
        AppRun.tap(bulk.findViewById(R.id.tv_all_select));
        AppRun.tap(bulk.findViewById(R.id.tv_download));
        // Bulk downloading writes one record per section; waits up to 20 s for the record of the
        // section that the later steps play and delete.
        assertTrue(AppRun.waitFor(() -> saved("1.2 会计的职能") != null, 20000));
        CoursePlayManager.getInstance().release();
        AppRun.drainStarted();

        // My tab, "我的下载": the course among the own courses
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The My tab needs the user info to be loaded before it is tapped.
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 20000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.waitFor(AppRun::answered, 20000));
        AppRun.drainStarted();
        AppRun.tap(main.findViewById(R.id.miv_download));
        Activity downloads = AppRun.startNext();
        assertEquals(MyDownloadActivity.class, downloads.getClass());
        assertTrue(AppRun.waitFor(() -> AppRun.withText(downloads.getWindow().getDecorView(), "会计入门") != null, 20000));
        View row = AppRun.withText(downloads.getWindow().getDecorView(), "会计入门");
        // The course name is a plain text view; climbing to the nearest ancestor with a click
        // listener gives the row that opens the manager.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        AppRun.tap(row);
        Activity manage = AppRun.startNext();
        assertEquals(CourseDownloadManageActivity.class, manage.getClass());
        assertEquals("会计入门", ((TextView) manage.findViewById(R.id.tv_course_name)).getText().toString());

        // the video page: its chapters and sections, whose files download; a downloaded one plays offline
        CourseTest.segment(manage.findViewById(R.id.tab_layout), "视频");
        // Selecting the "视频" segment must move the pager to the video page's index.
        assertEquals(CourseDownloadManageActivity.Companion.getTYPE_VIDEO(), ((ViewPager) manage.findViewById(R.id.view_page)).getCurrentItem());
        CourseTest.pageSettles(manage.findViewById(R.id.view_page));
        View videos = ((CourseDownloadManageActivity) manage).getVideoDownloadFragment().requireView();
        assertTrue(AppRun.waitFor(() -> AppRun.withText(videos, "1.2 会计的职能") != null, 20000));
        assertNotNull(AppRun.withText(videos, "第一章 会计是什么"));
        SectionDB lesson = saved("1.2 会计的职能");
        // The record only proves the download was queued; this waits up to 30 s for the file
        // itself, and prints the screen on failure.
        assertTrue(AppRun.screen(manage), AppRun.waitFor(() -> DownloadHelper.Companion.isDownloaded(lesson.getUrl(), lesson.getPath()), 30000));
        // Checks that the file was actually written and is not empty.
        assertTrue(new File(lesson.getPath()).length() > 0);
        AppRun.tap(sectionRow(videos, "1.2 会计的职能"));
        Activity offline = AppRun.startNext();
        assertEquals(OwnCourseActivity.class, offline.getClass());
        assertTrue(AppRun.waitFor(() -> CoursePlayManager.getInstance().getCoursePlayInfo() != null, 20000));
        // Offline play is marked on the play info, and its video URL is the local file path, not a
        // server URL.
        assertTrue(CoursePlayManager.getInstance().getCoursePlayInfo().isOffLine);
        assertEquals(lesson.getPath(), CoursePlayManager.getInstance().getCoursePlayInfo().getVideoUrl());
        assertEquals(View.GONE, offline.findViewById(R.id.iv_download).getVisibility());

        // edit: the section chosen and deleted, its record and file gone
        AppRun.tap(manage.findViewById(R.id.tv_edit));
        AppRun.tap(sectionRow(videos, "1.2 会计的职能"));
        // In edit mode a tap selects the row instead of playing it, and the delete button shows
        // the selected count, here 1.
        assertEquals("删除(1)", ((TextView) manage.findViewById(R.id.tv_del)).getText().toString());
        AppRun.tap(manage.findViewById(R.id.tv_del));
        assertTrue(AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(AppRun.waitFor(() -> AppRun.withText(videos, "1.2 会计的职能") == null, 20000));
        List<SectionDB> left = CourseTest.downloads();
        // Only the deleted section's record is removed; the other two sections from the bulk
        // download keep theirs.
        assertEquals(2, left.size());
        assertFalse(new File(lesson.getPath()).exists());
    }

    /** A row's views recycled for another file show that file: the first file's download writes no more into them. */
    @Test
    public void recycledRowShowsOnlyTheFileBoundLast() {
        // The second holder takes over the first holder's three views through setViews. From then
        // on, updates through the first holder must leave the status view's text and visibility
        // exactly as they were before.
        Context context = RuntimeEnvironment.getApplication();
        TextView size = new TextView(context);
        TextView status = new TextView(context);
        DownloadButton button = new DownloadButton(context);
        DownloadViewHolder first = new DownloadViewHolder(size, status, button);
        DownloadViewHolder second = new DownloadViewHolder(new TextView(context), new TextView(context), new DownloadButton(context));
        second.setViews(size, status, button);
        CharSequence shown = status.getText();
        int visibility = status.getVisibility();
        first.updateStatus((byte) -1);
        first.updateProgress(512, 10L, 100L);
        assertEquals(shown.toString(), status.getText().toString());
        assertEquals(visibility, status.getVisibility());
    }
}

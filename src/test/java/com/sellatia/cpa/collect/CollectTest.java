/*
 * Robolectric tests that drive the app against the local stub server, which is started once for
 * the class. openMyTab logs in the seed user, can accept the privacy dialog on the launch screen,
 * then opens the main shell on its My tab once the user info has loaded. One test finds events by
 * name in the server store's "baidu.collected" list through collected(). The other walks to the
 * feedback screens, taps upload log, waits for a readable zip in the cache's logsave folder and
 * matches the unzipped log text, which readAll gathers, against line patterns.
 */
package com.sellatia.cpa.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.LaunchActivity;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.feedback.FeedBackActivity;
import com.sellatia.cpa.ui.feedback.MyFeedListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.AppServer;

/**
 * Behaviour analytics queued by the app and sent to the collector of stubs/server (setting
 * cpa.collect.url); the trace log the screens write, with method timings, packed for the
 * feedback screen's log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /**
     * The stub server is shared by every test in the class, so it is started before the first one
     * runs.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** The seed user's My tab; with consent, the privacy terms are first accepted on the splash (which starts the SDKs). */
    static MainActivity openMyTab(boolean consent) {
        AppRun.login("13800000001", "cpa123456");
        if (consent) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            FragmentActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
            // The privacy dialog shows asynchronously, so its fragment is polled for up to 5000 ms
            // before its agree button can be tapped.
            assertTrue(AppRun.waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog") != null, 5000));
            AppRun.tap(((DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog"))
                    .requireView().findViewById(R.id.tv_agree));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is tapped only after the user info is present, otherwise the My tab would have
        // no user to show.
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 10000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        AppRun.drainStarted();
        return main;
    }

    static JSONObject collected(String event) {
        // The supplier only makes the list when the store holds none under that key yet, so an
        // empty list means nothing was collected.
        List<JSONObject> events = AppServer.store().state("baidu.collected", ArrayList::new);
        // The scan runs under the store's monitor, so it cannot interleave with other code that
        // changes the list while holding that lock.
        synchronized (AppServer.store()) {
            // Returns the first event with that name, or null while none has arrived, which the
            // callers' waitFor polls on.
            return events.stream().filter(e -> event.equals(e.getString("event"))).findFirst().orElse(null);
        }
    }

    @Test
    public void startAndStoreClickReachCollector() {
        MainActivity main = openMyTab(true);
        // the start of the app is sent at once
        assertTrue(AppRun.waitFor(() -> collected("$startApp") != null, 15000));
        // The collector payload keeps the platform under properties.jx_os rather than at the top
        // level.
        assertEquals("android", collected("$startApp").getJSONObject("properties").getString("jx_os"));

        // "rate us" on the My tab: its event is sent at once too
        AppRun.tap(main.findViewById(R.id.miv_market));
        assertTrue(AppRun.waitFor(() -> collected("click_goAppStore") != null, 15000));
        JSONObject click = collected("click_goAppStore");
        assertEquals("track", click.getString("type"));
        assertNotNull(click.getString("distinct_id"));
    }

    @Test
    public void screensLogWithTimingsAndFeedbackPacksTheLog() throws Exception {
        MainActivity main = openMyTab(false);
        AppRun.tap(main.findViewById(R.id.miv_feedback));
        Activity feedback = AppRun.startNext();
        assertEquals(FeedBackActivity.class, feedback.getClass());
        AppRun.tap(feedback.findViewById(R.id.tv_my_feedback));
        Activity list = AppRun.startNext();
        assertEquals(MyFeedListActivity.class, list.getClass());

        // "upload log": the day's log file, packed into one zip
        File zipDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logsave");
        AppRun.tap(feedback.findViewById(R.id.tv_update_log));
        // the zip is there once it is whole (a first entry can be read)
        assertTrue(AppRun.waitFor(() -> {
            // listFiles is null before the logsave folder exists, and empty before the zip is
            // created.
            if (zipDir.listFiles() == null || zipDir.listFiles().length == 0) return false;
            // A zip that is still being written may have no entry or fail to parse, so an
            // IOException counts as not ready yet.
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipDir.listFiles()[0]))) {
                return zip.getNextEntry() != null;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 10000));
        String log;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipDir.listFiles()[0]))) {
            ZipEntry entry = zip.getNextEntry();
            // The single entry is the day's log, named log_ plus eight digits, for example log_
            // followed by a yyyyMMdd-style date.
            assertTrue(entry.getName(), entry.getName().matches("log_\\d{8}\\.txt"));
            log = new String(readAll(zip), StandardCharsets.UTF_8);
        }
        // (?s) lets .* span newlines; [^]]* skips whatever sits inside the square brackets before
        // the message.
        assertTrue(log, log.matches("(?s).* I /MyFeedListActivity \\[[^]]*\\]: method:initView\n.*"));
        // The timing line uses the slash-separated class path and a D level, with the elapsed time
        // as digits followed by ms.
        assertTrue(log, log.matches("(?s).* D com/sellatia/cpa/ui/feedback/MyFeedListActivity \\[[^]]*\\]: method:initView cost:\\d+ms\n.*"));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8192-byte chunks and stops at the first read that returns no bytes, including
        // -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

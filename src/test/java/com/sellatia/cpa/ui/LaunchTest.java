/*
 * Drives one first launch under Robolectric against the local test server. The launcher intent
 * opens LaunchActivity, the privacy dialog is agreed to and the welcome pages are passed. The seed
 * account then signs in, and each of MainActivity's four tabs is checked against server data. Each
 * screen is taken from the activity the previous step started, and content that arrives later is
 * polled with AppRun.waitFor.
 */
package com.sellatia.cpa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.StartApp;
import com.sellatia.cpa.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** Cold start from the launcher, privacy consent, first-run welcome pages, the main shell and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test, so the server is up before LaunchActivity makes its first
        // request.
        AppRun.startServer();
    }

    private static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its views and dialogs
        // can be looked up at once.
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunAsksConsentThenShowsWelcomeThenMain() {
        FragmentActivity launch = (FragmentActivity) launch();
        // The dialog is added some time after the launch, so its tag is polled for up to 5 s
        // rather than looked up once.
        assertTrue(AppRun.waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog") != null, 5000));
        DialogFragment privacy = (DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog");
        AppRun.tap(privacy.requireView().findViewById(R.id.tv_agree));
        // Agreeing stores the privacy guide flag. That flag is what lets ReturningLaunchTest skip
        // the dialog.
        assertTrue(SPUtils.getInstance().isGuideShow(SPUtils.GUIDE_MAIN_PRIVACY));

        Activity welcome = AppRun.startNext();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        AppRun.tap(StartApp.lastWelcomePage(welcome));
        // The tap on the last welcome page marks the application as initialised.
        assertTrue(MyApplication.getContext().isInit());

        // the user signs in (the seed account) while the main shell opens
        AppRun.login("13800000001", "cpa123456");
        Activity main = AppRun.startNext();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppRun.screen(main).contains("题库"));

        // each tab shows what the server has: seniors, packages, topic counts, the account
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 10000));
        AppRun.tap(main.findViewById(R.id.ll_study));
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> AppRun.screen(main).contains("林学长"), 10000));
        AppRun.tap(main.findViewById(R.id.ll_course));
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> AppRun.screen(main).contains("CPA会计全程班"), 10000));
        AppRun.tap(main.findViewById(R.id.ll_topic));
        // The expected total counts the store's topics whose subjectType is 1; with three such
        // topics the view must read "3".
        long accounting = AppServer.store().otopics.values().stream().filter(t -> t.getIntValue("subjectType") == 1).count();
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> {
            TextView total = main.findViewById(R.id.tv_total_number);
            // The count is turned into text with "" + accounting and compared only once the view
            // is shown, so a stale or hidden number keeps the wait going.
            return total != null && total.isShown() && ("" + accounting).contentEquals(total.getText());
        }, 10000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.screen(main), AppRun.waitFor(() -> "CPA学员".contentEquals(((TextView) main.findViewById(R.id.tv_user)).getText()), 10000));
    }
}

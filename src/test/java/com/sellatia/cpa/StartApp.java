package com.sellatia.cpa;

import android.app.Activity;
import android.content.Intent;

import com.sellatia.cpa.ui.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from its manifest's launcher as Android would,
 * with stubs/server running, and prints what each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        System.out.println(AppRun.screen(screen));
        AppRun.waitFor(() -> AppRun.screen(screen).contains("{dialog"), 5000);
        System.out.println(AppRun.screen(screen));
        // agree to the privacy terms, as the user would
        androidx.fragment.app.DialogFragment privacy = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("showPrivacyDialog");
        privacy.requireView().findViewById(R.id.tv_agree).performClick();
        Activity next = AppRun.startNext();
        Activity last = null;
        while (next != null) {
            last = next;
            AppRun.waitFor(() -> false, 1500);
            System.out.println(AppRun.screen(next));
            if (next.getClass().getSimpleName().equals("WelcomeActivity")) {
                next.findViewById(R.id.v_content).performClick();
            }
            next = AppRun.startNext();
        }
        // the four tabs of the main shell
        if (last != null && last.findViewById(R.id.ll_study) != null) {
            for (int tab : new int[]{R.id.ll_study, R.id.ll_course, R.id.ll_topic, R.id.ll_mine}) {
                last.findViewById(tab).performClick();
                AppRun.waitFor(() -> false, 1500);
                System.out.println(AppRun.screen(last));
            }
        }
    }
}

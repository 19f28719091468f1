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
        screen.findViewById(android.R.id.content).getRootView();
        // agree to the privacy terms, as the user would
        androidx.fragment.app.DialogFragment privacy = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("showPrivacyDialog");
        privacy.requireView().findViewById(R.id.tv_agree).performClick();
        Activity next = AppRun.startNext();
        while (next != null) {
            AppRun.waitFor(() -> false, 1500);
            System.out.println(AppRun.screen(next));
            if (next.getClass().getSimpleName().equals("WelcomeActivity")) {
                next.findViewById(R.id.v_content).performClick();
            }
            next = AppRun.startNext();
        }
    }
}

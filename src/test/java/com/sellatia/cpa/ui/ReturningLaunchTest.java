/*
 * Starts LaunchActivity with the privacy flag and the init flag already set. It lets the splash
 * delay run out and checks that no privacy dialog was added. It then expects the next screen to be
 * chosen by the hour of day.
 */
package com.sellatia.cpa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A returning user (consent given, welcome seen) goes straight on from the splash. */
@RunWith(RobolectricTestRunner.class)
public class ReturningLaunchTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Test
    public void consentGivenBeforeSkipsDialogAndWelcome() {
        // These two flags are the state a first run leaves behind. Without them the splash would
        // stop at the privacy dialog.
        SPUtils.getInstance().setGuideShow(SPUtils.GUIDE_MAIN_PRIVACY, true);
        MyApplication.getContext().setInit(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FragmentActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000)); // the splash's 2 s
        assertTrue(launch.isFinishing());
        // The dialog tag is still checked, because the flags only skip the dialog if the launch
        // code reads them.
        assertFalse(launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog") != null);
        Class<?> next = AppRun.startNext().getClass();
        // The local hour is read again here to predict the splash's choice: hour 22 or 2 expects
        // ComfortActivity, hour 3 or 21 expects MainActivity.
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // the late-night comfort page between 22:00 and 03:00, else straight to the main shell
        assertEquals(hour >= 22 || hour < 3 ? com.sellatia.cpa.ui.home.launch.ComfortActivity.class : MainActivity.class, next);
    }
}

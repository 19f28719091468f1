package com.sellatia.cpa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-3: cold start from the launcher, privacy consent, first-run welcome pages, main shell. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    private static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunAsksConsentThenShowsWelcomeThenMain() {
        FragmentActivity launch = (FragmentActivity) launch();
        assertTrue(AppRun.waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog") != null, 5000));
        DialogFragment privacy = (DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog");
        privacy.requireView().findViewById(R.id.tv_agree).performClick();
        assertTrue(SPUtils.getInstance().isGuideShow(SPUtils.GUIDE_MAIN_PRIVACY));

        Activity welcome = AppRun.startNext();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        welcome.findViewById(R.id.v_content).performClick();
        assertTrue(MyApplication.getContext().isInit());

        Activity main = AppRun.startNext();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppRun.screen(main).contains("题库"));
    }
}

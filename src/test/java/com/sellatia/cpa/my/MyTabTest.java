/*
 * Provides the login and My-tab helpers the other My tests call, and checks the tab's header and
 * the screens it leads to. login hands AppRun the user's phone and password. openMyTab builds
 * MainActivity, waits until MyApplication holds the user info, taps ll_mine, waits for the
 * requests to be answered, then drains the started activities. After that, a caller's startNext or
 * nextStarted sees only what its own taps start. Every test shown calls login before openMyTab.
 */
package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.my.AboutUsActivity;
import com.sellatia.cpa.ui.my.AccountActivity;
import com.sellatia.cpa.ui.my.GlobalSettingsActivity;
import com.sellatia.cpa.ui.my.SettingActivity;
import com.sellatia.cpa.ui.my.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import server.AppServer;

/** The My tab overview (user name and VIP state from the server), the settings hub and about us. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * The user's phone, also used by the sibling tests to look up the user's id in the server
     * store.
     */
    static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Logs in the seed user as the app's login does: token from the server's login, saved by the app. */
    @SuppressWarnings("unchecked")
    static void login() {
        AppRun.login(PHONE, "cpa123456");
    }

    /** Starts the main shell and opens its My tab once the user's info has arrived. */
    static ActivityController<MainActivity> openMyTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The tab is opened only after MyApplication holds the user info, so its header has data
        // to show.
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 10000));
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        // Drains the activities started while opening, so the caller's first startNext returns the
        // screen its own tap opens.
        AppRun.drainStarted();
        return controller;
    }

    static Class<?> nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started or the intent names no component. Otherwise it
        // loads the class by name, so callers can compare classes with assertEquals.
        return intent == null ? null : intent.getComponent() == null ? null : classOf(intent.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void myTabShowsServerUserThenSettingsAndAbout() {
        // The name is changed in the server's store before login, so the header showing it proves
        // the name comes from the server.
        AppServer.store().byPhone(PHONE).userName = "王小明";
        login();
        MainActivity main = openMyTab().get();

        assertEquals("王小明", ((TextView) main.findViewById(R.id.tv_user)).getText().toString());
        // This user starts without VIP, as the errata refusal in MyRulesTest shows, and here
        // iv_vip is visible while iv_is_vip is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_is_vip).getVisibility());

        // the gear opens the settings hub, whose rows lead to account, practice settings and profile
        AppRun.tap(main.findViewById(R.id.iv_setting));
        Activity settings = AppRun.startNext();
        assertEquals(SettingActivity.class, settings.getClass());
        assertTrue(AppRun.screen(settings).contains("设置"));
        AppRun.tap(settings.findViewById(R.id.uiv_safe));
        // nextStarted only reads the intent each tap starts, so the settings activity stays in
        // place for the next row's tap.
        assertEquals(AccountActivity.class, nextStarted());
        AppRun.tap(settings.findViewById(R.id.uiv_setting));
        assertEquals(GlobalSettingsActivity.class, nextStarted());
        AppRun.tap(settings.findViewById(R.id.uiv_userinfo));
        assertEquals(UserInfoActivity.class, nextStarted());

        // about us, and its official-account QR code enlarged on tap
        AppRun.tap(main.findViewById(R.id.miv_about));
        Activity about = AppRun.startNext();
        assertEquals(AboutUsActivity.class, about.getClass());
        assertTrue(AppRun.screen(about).contains(about.getString(R.string.str_about_us)));
        AppRun.tap(about.findViewById(R.id.iv_wx_cpa));
        // Tapping the QR image shows a dialog fragment tagged ShowPicDialogCpa.
        assertTrue(AppRun.waitFor(() -> AppRun.shown(((FragmentActivity) about).getSupportFragmentManager().findFragmentByTag("ShowPicDialogCpa")), 10000));
        assertNotNull(((FragmentActivity) about).getSupportFragmentManager().findFragmentByTag("ShowPicDialogCpa"));
    }
}

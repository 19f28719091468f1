/*
 * Drives the real app screens under Robolectric against the local test server, covering the login
 * gate, password login, SMS-code login and logout. Every test enters through tapUserCard, which
 * opens the main shell on the My tab, taps the user card and stops the shell so AppRun.startNext
 * can build the screen that opened. backToMyTab later brings that same shell back through the main
 * field to read what the My tab shows once the login state has changed. Each login result is
 * checked on both sides: the token the app context saved, and the account the server store maps
 * that token to.
 */
package com.sellatia.cpa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.bean.TokenBean;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.login.AccountLoginActivity;
import com.sellatia.cpa.ui.login.VerCodeLoginCodeActivity;
import com.sellatia.cpa.ui.login.VerCodeLoginPhoneActivity;
import com.sellatia.cpa.ui.my.UserInfoActivity;
import com.sellatia.cpa.util.SPUtils;
import com.sellatia.cpa.widget.InputTextLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;

/** The login gate, password login, SMS-code login and logout, from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Only the logout test uses this phone, and it logs in through DataManager rather than through
     * the screens. If the server refuses that login, onFail leaves the reference empty and the
     * wait times out.
     */
    private static final String PHONE = "13800000001";

    /**
     * tapUserCard sets this and backToMyTab reuses it, so a test must call tapUserCard before it
     * calls backToMyTab.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test, so all tests share one server and its store.
        AppRun.startServer();
    }

    /** Main shell on the My tab, then a tap on the user card; returns the screen that opened. */
    private Activity tapUserCard() {
        // The flag is stored before the shell is built, so it is already in place when setup runs
        // the shell's creation.
        SPUtils.getInstance().setGuideShow("set_user_tag", true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.tap(main.get().findViewById(R.id.ll_mine));
        // Waits up to 10 seconds for AppRun to report the pending reply as answered, so the card
        // shows the current login state before it is tapped.
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        // Discards the screens started so far, so the startNext below returns the screen the card
        // tap opened.
        AppRun.drainStarted();
        AppRun.tap(main.get().findViewById(R.id.cl_user));
        // The shell is paused and stopped, as Android does when another screen covers it.
        // backToMyTab's restart continues from this stopped state.
        main.pause().stop();
        return AppRun.startNext();
    }

    /** Back on the main shell after the login/profile screens closed. */
    private String backToMyTab(String expected) {
        // restart, start and resume bring the stopped shell back to the foreground. The result of
        // the wait is ignored and the screen text is returned either way, so the caller's
        // assertion can show what was actually on screen.
        main.restart().start().resume();
        AppRun.waitFor(() -> AppRun.screen(main.get()).contains(expected), 10000);
        return AppRun.screen(main.get());
    }

    /**
     * Ticks the checkbox inside the bottom agreement view. The login tests set it before they tap
     * send or login.
     */
    private static void agree(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.bottom_agree_view).findViewById(R.id.cb_agree)).setChecked(true);
    }

    @Test
    public void protectedActionWhenLoggedOutOpensLogin() {
        // The test starts logged out, so the card tap must land on the phone step of SMS-code
        // login while the shell still shows its 点击登录 prompt.
        assertFalse(MyApplication.getContext().isLogin());
        Activity login = tapUserCard();
        assertTrue(AppRun.screen(main.get()).contains("点击登录"));
        assertEquals(VerCodeLoginPhoneActivity.class, login.getClass());
    }

    @Test
    public void passwordLoginSavesTokenAndShowsUser() throws Exception {
        // a fresh account, with a password the app accepts (a lowercase letter and a digit)
        String phone = "13700000005";
        // The server account stores the password as the lowercase hex MD5 digest of the plain
        // text. Signum 1 makes BigInteger read the digest bytes as a positive number. %032x pads
        // the result to 32 digits, keeping a leading zero that plain hex output would drop when
        // the first byte is below 0x10.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("cpa123456".getBytes(StandardCharsets.UTF_8));
        AppServer.store().register(phone).password = String.format("%032x", new BigInteger(1, md5));

        Activity codeLogin = tapUserCard();
        // From the phone step, the account entry of the switch view opens password login.
        AppRun.tap(codeLogin.findViewById(R.id.login_switch_view).findViewById(R.id.ll_account));
        Activity account = AppRun.startNext();
        assertEquals(AccountLoginActivity.class, account.getClass());
        ((InputTextLayout) account.findViewById(R.id.et_login_phone)).setText(phone);
        ((InputTextLayout) account.findViewById(R.id.et_pwd)).setText("cpa123456");
        agree(account);
        AppRun.tap(account.findViewById(R.id.btn_login));
        // The login screen finishing marks the login as complete, so the token and the last phone
        // are read only after this.
        assertTrue(AppRun.waitFor(account::isFinishing, 10000));

        String token = MyApplication.getContext().getAccessToken();
        // The token the app saved must be one the server issued for this phone.
        assertEquals(phone, AppServer.store().byToken(token).phone);
        assertEquals(phone, MyApplication.getContext().getLastLoginPhone());
        // The display name the test expects ends with the phone's last four digits.
        assertTrue(backToMyTab("学员0005").contains("学员0005"));
        assertEquals(phone, MyApplication.getContext().getUserInfo().getPhone());
    }

    @Test
    public void smsCodeLoginSavesToken() {
        String phone = "13900000002";
        Activity phoneScreen = tapUserCard();
        ((InputTextLayout) phoneScreen.findViewById(R.id.et_login_phone)).setText(phone);
        agree(phoneScreen);
        // The wait is for the code screen to start after the send, not just for the tap to happen.
        AppRun.tap(phoneScreen.findViewById(R.id.btn_send));
        assertTrue(AppRun.waitFor(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null, 10000));
        Activity codeScreen = AppRun.startNext();
        assertEquals(VerCodeLoginCodeActivity.class, codeScreen.getClass());
        // Reads the captcha the server last issued for this phone.
        String captcha = AppServer.lastCaptcha(phone);
        assertNotNull(captcha);
        ((EditText) codeScreen.findViewById(R.id.et_ver_code)).setText(captcha);
        // Nothing is tapped after the code is typed, so the code screen must log in and finish on
        // the entered text alone.
        assertTrue(AppRun.waitFor(codeScreen::isFinishing, 10000));

        String token = MyApplication.getContext().getAccessToken();
        assertEquals(phone, AppServer.store().byToken(token).phone);
        assertEquals(phone, MyApplication.getContext().getLastLoginPhone());
        assertTrue(backToMyTab("学员0002").contains("学员0002"));
    }

    @Test
    public void logoutClearsTokenAndUser() {
        // The reference carries the response from whatever thread delivers it to the test thread,
        // which polls it below.
        AtomicReference<BaseResponse<TokenBean>> login = new AtomicReference<>();
        DataManager.getInstance().userLoginWithPhoneAndPwd(PHONE, "cpa123456").subscribe(new DataHelper.OnResultListener<TokenBean>() {
            @Override
            public void onSuccess(BaseResponse<TokenBean> response) {
                login.set(response);
            }

            @Override
            public void onFail(Integer code, String message) {
            }
        });
        assertTrue(AppRun.waitFor(() -> login.get() != null, 10000));
        String token = login.get().getData().getAccessToken();
        // Saving the token makes the app count as logged in, so the card tap below opens the
        // profile screen instead of login.
        MyApplication.getContext().saveAccessToken(token);

        Activity profile = tapUserCard();
        assertEquals(UserInfoActivity.class, profile.getClass());
        // Waits for the app to hold the user info and for the request to be answered before exit
        // is tapped.
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null && AppRun.answered(), 10000));
        AppRun.tap(profile.findViewById(R.id.tv_exit));
        // Logout is confirmed on the app side first. After that, the user info must be cleared and
        // the server must no longer know the token.
        assertTrue(AppRun.waitFor(() -> !MyApplication.getContext().isLogin(), 10000));

        assertNull(MyApplication.getContext().getUserInfo());
        assertNull(AppServer.store().byToken(token));
        assertTrue(backToMyTab("点击登录").contains("点击登录"));
    }
}

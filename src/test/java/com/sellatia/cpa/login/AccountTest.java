/*
 * Drives the app's login and account-security screens end to end under Robolectric, against an
 * in-process server that is started once for the class. Each test seeds or logs in an account in
 * the server's Store and walks the UI by tapping views and taking the next started activity. It
 * then checks the Store's account fields and the app's saved token or login state. Helpers build
 * the shared routes: accountLogin reaches the password login screen, accountScreen reaches account
 * security, sendCode fetches the code the server recorded, and weChatAuthorizes plays back
 * WeChat's reply. All tests share one server, so each test uses its own phone numbers.
 */
package com.sellatia.cpa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.login.AccountLoginActivity;
import com.sellatia.cpa.ui.login.BindPhoneActivity;
import com.sellatia.cpa.ui.login.ForgetPwdActivity;
import com.sellatia.cpa.ui.my.AccountActivity;
import com.sellatia.cpa.ui.my.EditPhoneNewActivity;
import com.sellatia.cpa.ui.my.EditPhoneOldActivity;
import com.sellatia.cpa.ui.my.EditPwdActivity;
import com.sellatia.cpa.ui.my.SettingActivity;
import com.sellatia.cpa.ui.my.account.EditCallPhoneNewActivity;
import com.sellatia.cpa.ui.my.account.EditCallPhoneOldActivity;
import com.sellatia.cpa.util.MD5Util;
import com.sellatia.cpa.util.SPUtils;
import com.sellatia.cpa.widget.InputTextLayout;
import com.sellatia.cpa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import server.AppServer;
import server.Store;

/**
 * WeChat login with phone binding, reset of a forgotten password, change of
 * login phone and of a VIP's contact phone, change of password, and WeChat binding in Settings >
 * Account. WeChat itself is absent: its auth response is handed to WXEntryActivity the way the
 * WeChat SDK delivers it.
 */
@RunWith(RobolectricTestRunner.class)
// the WeChat SDK's classes carry no stack map frames (fine on Android, refused by the JVM's
// verifier): instrumented, they are rewritten with frames
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class AccountTest {

    /**
     * Plain-text password typed into the app; the Store holds its MD5Util digest, which is also
     * what tests compare a.password against.
     */
    private static final String PASSWORD = "cpa123456";

    /**
     * Runs once per class, so every test works against the same server Store; distinct phone
     * numbers keep their accounts from colliding.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh account with the password, logged in through the app. */
    private static Store.Account account(String phone) {
        // The password is replaced with the digest of PASSWORD before logging in, since
        // AppRun.login sends the plain text.
        Store.Account a = AppServer.store().register(phone);
        a.password = MD5Util.encrypt(PASSWORD);
        AppRun.login(phone, PASSWORD);
        return a;
    }

    /** Main shell > My tab > gear > account security, with the user's data loaded. */
    private Activity accountScreen() {
        MainActivity main = AppRun.main();
        AppRun.tap(main.findViewById(R.id.ll_mine));
        // Waits up to 20000 ms for the user info, because the phone check below reads
        // getUserInfo() and would throw on null.
        AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 20000);
        // Activities queued so far are drained, so the startNext after the gear tap returns the
        // settings screen.
        AppRun.drainStarted();
        AppRun.tap(main.findViewById(R.id.iv_setting));
        Activity setting = AppRun.startNext(SettingActivity.class);
        AppRun.tap(setting.findViewById(R.id.uiv_safe));
        Activity account = AppRun.startNext(AccountActivity.class);
        assertEquals(AccountActivity.class, account.getClass());
        String phone = MyApplication.getContext().getUserInfo().getPhone();
        // The screen is returned only once its text shows the logged-in phone, which means its own
        // data has arrived.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(account).contains(phone), 20000));
        return account;
    }

    /** The login screens' way in: My tab user card, then "account login". */
    private Activity accountLogin() {
        // The guide flag keyed "set_user_tag" is set before the shell opens.
        SPUtils.getInstance().setGuideShow("set_user_tag", true);
        MainActivity main = AppRun.main();
        AppRun.tap(main.findViewById(R.id.ll_mine));
        // the logged-out shell's own requests are answered before the login starts
        assertTrue(AppRun.waitFor(AppRun::answered, 20000));
        AppRun.drainStarted();
        AppRun.tap(main.findViewById(R.id.cl_user));
        // The user card opens the code-login screen first; the account item of its switch view
        // then leads to the password login.
        Activity codeLogin = AppRun.startNext();
        AppRun.tap(codeLogin.findViewById(R.id.login_switch_view).findViewById(R.id.ll_account));
        Activity login = AppRun.startNext();
        assertEquals(AccountLoginActivity.class, login.getClass());
        return login;
    }

    /**
     * What WeChat hands back after the user allowed the login: the SDK starts WXEntryActivity and
     * passes it the auth response (onResp). WeChat is absent, so the response is handed over here.
     */
    private static Activity weChatAuthorizes(String code) {
        // setup() takes the activity through its lifecycle, the way a launch by the SDK would,
        // before onResp is called.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app(), WXEntryActivity.class)).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 makes this a granted authorization. The server derives the union id from the
        // code: "w12" becomes "unionid_w12", as the first test asserts.
        resp.errCode = 0;
        resp.code = code;
        resp.state = "wechat_login";
        entry.onResp(resp);
        return entry;
    }

    /**
     * Casts the found view to InputTextLayout, so the id must belong to one; any other view type
     * throws ClassCastException.
     */
    private static void enter(Activity screen, int id, String text) {
        ((InputTextLayout) screen.findViewById(id)).setText(text);
    }

    /** Taps "send code" and returns the code the server sent to the phone. */
    private static String sendCode(Activity screen, String phone) {
        // The previous code is kept so a resend to the same phone counts only when a new,
        // different value appears. If it never does, the assertion message is the latest toast,
        // which shows why the request failed.
        String before = AppServer.lastCaptcha(phone);
        AppRun.tap(screen.findViewById(R.id.tv_send));
        assertTrue(ShadowToast.getTextOfLatestToast(),
                AppRun.waitFor(() -> AppServer.lastCaptcha(phone) != null && !AppServer.lastCaptcha(phone).equals(before), 20000));
        return AppServer.lastCaptcha(phone);
    }

    @Test
    public void weChatLoginOfUnboundWeChatBindsPhone() {
        String phone = "13600000012";
        Store.Account a = AppServer.store().register(phone);
        // The account exists on the server but has no WeChat union id yet, so the WeChat login has
        // to bind the phone.
        Activity login = accountLogin();
        ((CheckBox) login.findViewById(R.id.bottom_agree_view).findViewById(R.id.cb_agree)).setChecked(true);
        AppRun.tap(login.findViewById(R.id.login_switch_view).findViewById(R.id.iv_wechat));
        // WeChat is absent, so the tap can only end in the start-failure toast; the authorization
        // is then played back by hand.
        assertEquals(app().getString(R.string.str_weixin_login_start_fail), ShadowToast.getTextOfLatestToast());

        Activity entry = weChatAuthorizes("w12");
        assertTrue(AppRun.waitFor(entry::isFinishing, 20000));
        // The unbound-phone toast is followed by the bind screen, which is taken as the next
        // started activity.
        assertEquals("您未绑定手机号，请绑定", ShadowToast.getTextOfLatestToast());
        Activity bind = AppRun.startNext();
        assertEquals(BindPhoneActivity.class, bind.getClass());

        enter(bind, R.id.et_login_phone, phone);
        AppRun.tap(bind.findViewById(R.id.btn_confirm));
        // Confirming with a phone but no code is refused before any request is sent.
        assertEquals(app().getString(R.string.hint_please_input_ver_code), ShadowToast.getTextOfLatestToast());

        enter(bind, R.id.et_ver_code, sendCode(bind, phone));
        AppRun.tap(bind.findViewById(R.id.btn_confirm));
        assertTrue(AppRun.waitFor(bind::isFinishing, 20000));
        // Binding writes the union id derived from "w12" onto the existing account. The token the
        // app saved must map back to that same account.
        assertEquals("unionid_w12", a.unionid);
        assertEquals(a, AppServer.store().byToken(MyApplication.getContext().getAccessToken()));

        // the same WeChat now logs straight in
        MyApplication.getContext().saveAccessToken("");
        Activity again = weChatAuthorizes("w12");
        assertTrue(AppRun.waitFor(again::isFinishing, 20000));
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(a, AppServer.store().byToken(MyApplication.getContext().getAccessToken()));
    }

    @Test
    public void forgottenPasswordIsReset() {
        String phone = "13600000014";
        Store.Account a = AppServer.store().register(phone);
        Activity login = accountLogin();
        // The phone is typed on the login screen before "forgot password" is tapped, and it comes
        // back as the "phone" extra below.
        enter(login, R.id.et_login_phone, phone);
        AppRun.tap(login.findViewById(R.id.tv_forget_pwd));
        Activity forget = AppRun.startNext();
        assertEquals(ForgetPwdActivity.class, forget.getClass());

        String code = sendCode(forget, phone);
        enter(forget, R.id.et_pwd, "new12345");
        // The new password is entered but the code is not, so confirm is refused with the code
        // hint.
        AppRun.tap(forget.findViewById(R.id.btn_confirm));
        assertEquals(app().getString(R.string.hint_please_input_ver_code), ShadowToast.getTextOfLatestToast());

        enter(forget, R.id.et_ver_code, code);
        AppRun.tap(forget.findViewById(R.id.btn_confirm));
        assertTrue(AppRun.waitFor(forget::isFinishing, 20000));
        assertEquals(MD5Util.encrypt("new12345"), a.password);
        // After the reset the screen finishes and starts the password login, passing the phone on.
        Intent back = shadowOf(forget).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(phone, back.getStringExtra("phone"));
    }

    @Test
    public void loginPhoneIsChanged() {
        Store.Account a = account("13600000016");
        Activity account = accountScreen();
        AppRun.tap(account.findViewById(R.id.uiv_phone));
        Activity old = AppRun.startNext();
        assertEquals(EditPhoneOldActivity.class, old.getClass());
        // The old phone is verified first; its screen finishes and starts the screen for the new
        // phone.
        enter(old, R.id.et_ver_code, sendCode(old, "13600000016"));
        AppRun.tap(old.findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(old::isFinishing, 20000));

        Activity fresh = AppRun.startNext();
        assertEquals(EditPhoneNewActivity.class, fresh.getClass());
        // Sending a code with the phone field still empty is refused with the input-phone hint.
        AppRun.tap(fresh.findViewById(R.id.tv_send));
        assertEquals(app().getString(R.string.hint_input_phone_number), ShadowToast.getTextOfLatestToast());
        enter(fresh, R.id.et_login_phone, "13600000116");
        enter(fresh, R.id.et_ver_code, sendCode(fresh, "13600000116"));
        AppRun.tap(fresh.findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(fresh::isFinishing, 20000));

        // The Store now holds the new phone and the app is logged out. The login screen is started
        // with the new number filled in.
        assertEquals("13600000116", a.phone);
        assertFalse(MyApplication.getContext().isLogin());
        Intent login = shadowOf(fresh).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13600000116", login.getStringExtra("phone"));
    }

    @Test
    public void vipContactPhoneIsChanged() {
        Store.Account a = account("13600000026");
        // made VIP through the server's activation
        AppRun.activateVip("13600000026", "CPAVIP0002");

        Activity account = accountScreen();
        AppRun.tap(account.findViewById(R.id.uiv_phone_call));
        Activity old = AppRun.startNext();
        assertEquals(EditCallPhoneOldActivity.class, old.getClass());
        // The old-phone screen shows the current contact phone, which starts out as the login
        // phone.
        assertTrue(AppRun.screen(old).contains("13600000026"));
        AppRun.tap(old.findViewById(R.id.tv_edit));
        Activity edit = AppRun.startNext();
        assertEquals(EditCallPhoneNewActivity.class, edit.getClass());

        // "1360000" has only seven digits; sending is refused with the phone-format error before
        // any code is requested.
        enter(edit, R.id.et_login_phone, "1360000");
        AppRun.tap(edit.findViewById(R.id.tv_send));
        assertEquals(app().getString(R.string.error_input_phone_number), ShadowToast.getTextOfLatestToast());
        enter(edit, R.id.et_login_phone, "13900000026");
        enter(edit, R.id.et_ver_code, sendCode(edit, "13900000026"));
        AppRun.tap(edit.findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(edit::isFinishing, 20000));
        // The new contact phone is stored in the account's vipInfo under "telephone", while the
        // login phone stays unchanged.
        assertEquals("13900000026", a.vipInfo.getString("telephone"));
    }

    @Test
    public void passwordIsChanged() {
        Store.Account a = account("13600000017");
        Activity account = accountScreen();
        AppRun.tap(account.findViewById(R.id.uiv_pwd));
        Activity edit = AppRun.startNext();
        assertEquals(EditPwdActivity.class, edit.getClass());
        enter(edit, R.id.et_ver_code, sendCode(edit, "13600000017"));
        // "abc1" is rejected with the password-format error even though the code is valid;
        // "abc12345" is then accepted.
        enter(edit, R.id.et_pwd, "abc1");
        AppRun.tap(edit.findViewById(R.id.tv_confirm));
        assertEquals(app().getString(R.string.error_input_password), ShadowToast.getTextOfLatestToast());

        enter(edit, R.id.et_pwd, "abc12345");
        AppRun.tap(edit.findViewById(R.id.tv_confirm));
        assertTrue(AppRun.waitFor(edit::isFinishing, 20000));
        assertEquals(MD5Util.encrypt("abc12345"), a.password);
        // A password change logs the app out and starts the password login.
        assertFalse(MyApplication.getContext().isLogin());
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatIsUnboundAndBoundAgain() {
        Store.Account a = account("13600000018");
        // Setting the union id and nickname directly in the Store makes the account screen load as
        // already bound.
        a.unionid = "unionid_old18";
        a.wxNickName = "老微信";
        FragmentActivity account = (FragmentActivity) accountScreen();
        assertTrue(AppRun.screen(account).contains(app().getString(R.string.str_bound)));

        AppRun.tap(account.findViewById(R.id.uiv_weixin));
        // Tapping the bound row opens a dialog, found by its fragment tag, that shows the current
        // nickname.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(account).contains("当前已绑定微信:  老微信"), 20000));
        DialogFragment dialog = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("showBindWeixinDialog");
        AppRun.tap(AppRun.withText(dialog.requireView(), "解除绑定"));
        assertTrue(AppRun.waitFor(() -> AppRun.screen(account).contains(app().getString(R.string.str_not_bind)), 20000));
        // Unbinding clears the union id on the server and turns the row's label to not bound.
        assertNull(a.unionid);

        // not bound now: the row asks WeChat for a fresh authorization, which WeChat answers
        AppRun.tap(account.findViewById(R.id.uiv_weixin));
        assertEquals(app().getString(R.string.str_weixin_login_start_fail), ShadowToast.getTextOfLatestToast());
        Activity entry = weChatAuthorizes("w18");
        assertTrue(AppRun.waitFor(entry::isFinishing, 20000));
        // The new authorization binds "unionid_w18" to the logged-in account, and the app keeps a
        // token afterwards.
        assertEquals("unionid_w18", a.unionid);
        assertNotNull(MyApplication.getContext().getAccessToken());
    }
}

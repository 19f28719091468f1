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
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.request.VipActiveBean;
import com.sellatia.cpa.mvp.bean.vip.UserAddressBean;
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

import java.util.concurrent.atomic.AtomicBoolean;

import server.AppServer;
import server.Store;

/**
 * Jobs 14 and 16: reset of a forgotten password from the login screen, and change of a VIP's
 * contact phone in Settings > Account.
 */
@RunWith(RobolectricTestRunner.class)
// the WeChat SDK's classes carry no stack map frames (fine on Android, refused by the JVM's
// verifier): instrumented, they are rewritten with frames
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class AccountTest {

    private static final String PASSWORD = "cpa123456";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Replies still on their way land in this test, not in the next one's fresh app. */
    @After
    public void settle() {
        AppRun.waitFor(() -> false, 1500);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh account with the password, logged in through the app. */
    private static Store.Account account(String phone) {
        AppRun.waitFor(() -> false, 1500);
        Store.Account a = AppServer.store().register(phone);
        a.password = MD5Util.encrypt(PASSWORD);
        AppRun.login(phone, PASSWORD);
        return a;
    }

    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the shell opened on its own
        }
    }

    /** The next started screen of the type (others the shell opened on its own are left). */
    private static Activity startNext(Class<? extends Activity> type) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        return AppRun.startNext();
    }

    /** Main shell > My tab > gear > account security, with the user's data loaded. */
    private static Activity accountScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_mine).performClick();
        AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 10000);
        drainStarted();
        main.findViewById(R.id.iv_setting).performClick();
        Activity setting = startNext(SettingActivity.class);
        setting.findViewById(R.id.uiv_safe).performClick();
        Activity account = startNext(AccountActivity.class);
        assertEquals(AccountActivity.class, account.getClass());
        String phone = MyApplication.getContext().getUserInfo().getPhone();
        assertTrue(AppRun.waitFor(() -> AppRun.screen(account).contains(phone), 10000));
        return account;
    }

    /** The login screens' way in: My tab user card, then "account login". */
    private static Activity accountLogin() {
        SPUtils.getInstance().setGuideShow("set_user_tag", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_mine).performClick();
        // the logged-out shell's own requests are answered before the login starts
        AppRun.waitFor(() -> false, 1500);
        drainStarted();
        main.findViewById(R.id.cl_user).performClick();
        Activity codeLogin = AppRun.startNext();
        codeLogin.findViewById(R.id.login_switch_view).findViewById(R.id.ll_account).performClick();
        Activity login = AppRun.startNext();
        assertEquals(AccountLoginActivity.class, login.getClass());
        return login;
    }

    /**
     * What WeChat hands back after the user allowed the login: the SDK starts WXEntryActivity and
     * passes it the auth response (onResp). WeChat is absent, so the response is handed over here.
     */
    private static Activity weChatAuthorizes(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app(), WXEntryActivity.class)).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "wechat_login";
        entry.onResp(resp);
        return entry;
    }

    private static void enter(Activity screen, int id, String text) {
        ((InputTextLayout) screen.findViewById(id)).setText(text);
    }

    /** Taps "send code" and returns the code the server sent to the phone. */
    private static String sendCode(Activity screen, String phone) {
        String before = AppServer.lastCaptcha(phone);
        screen.findViewById(R.id.tv_send).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(),
                AppRun.waitFor(() -> AppServer.lastCaptcha(phone) != null && !AppServer.lastCaptcha(phone).equals(before), 10000));
        return AppServer.lastCaptcha(phone);
    }

    @Test
    public void forgottenPasswordIsReset() {
        String phone = "13600000014";
        Store.Account a = AppServer.store().register(phone);
        Activity login = accountLogin();
        enter(login, R.id.et_login_phone, phone);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity forget = AppRun.startNext();
        assertEquals(ForgetPwdActivity.class, forget.getClass());

        String code = sendCode(forget, phone);
        enter(forget, R.id.et_pwd, "new12345");
        forget.findViewById(R.id.btn_confirm).performClick();
        assertEquals(app().getString(R.string.hint_please_input_ver_code), ShadowToast.getTextOfLatestToast());

        enter(forget, R.id.et_ver_code, code);
        forget.findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppRun.waitFor(forget::isFinishing, 10000));
        assertEquals(MD5Util.encrypt("new12345"), a.password);
        Intent back = shadowOf(forget).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(phone, back.getStringExtra("phone"));
    }

    @Test
    public void vipContactPhoneIsChanged() {
        Store.Account a = account("13600000026");
        // made VIP through the server's activation
        VipActiveBean active = new VipActiveBean();
        active.code = "CPAVIP0002";
        active.phone = "13600000026";
        active.realName = "张三";
        active.vipId = 1;
        active.classTypeId = 1;
        active.umsUserAddressQO = new UserAddressBean();
        active.umsUserAddressQO.receiver = "张三";
        active.umsUserAddressQO.detail = "北京市1号";
        AtomicBoolean done = new AtomicBoolean();
        DataManager.getInstance().activeVip(active).subscribe(new DataHelper.OnResultListener<Void>() {
            @Override
            public void onSuccess(BaseResponse<Void> response) {
                done.set(true);
            }

            @Override
            public void onFail(Integer code, String message) {
                throw new AssertionError(message);
            }
        });
        assertTrue(AppRun.waitFor(done::get, 10000));

        Activity account = accountScreen();
        account.findViewById(R.id.uiv_phone_call).performClick();
        Activity old = AppRun.startNext();
        assertEquals(EditCallPhoneOldActivity.class, old.getClass());
        assertTrue(AppRun.screen(old).contains("13600000026"));
        old.findViewById(R.id.tv_edit).performClick();
        Activity edit = AppRun.startNext();
        assertEquals(EditCallPhoneNewActivity.class, edit.getClass());

        enter(edit, R.id.et_login_phone, "1360000");
        edit.findViewById(R.id.tv_send).performClick();
        assertEquals(app().getString(R.string.error_input_phone_number), ShadowToast.getTextOfLatestToast());
        enter(edit, R.id.et_login_phone, "13900000026");
        enter(edit, R.id.et_ver_code, sendCode(edit, "13900000026"));
        edit.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppRun.waitFor(edit::isFinishing, 10000));
        assertEquals("13900000026", a.vipInfo.getString("telephone"));
    }

}

/*
 * Calls DataManager directly, with no screens, against the test server, and checks what DataHelper
 * hands its listener: the response on success, or a code and a message on failure. Outcome records
 * whichever callback arrives, and each test polls done() through AppRun.waitFor for up to 10
 * seconds.
 */
package com.sellatia.cpa.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.mvp.bean.TokenBean;
import com.sellatia.cpa.mvp.bean.UserInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The network layer as the app calls it: DataManager requests, DataHelper's outcomes. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Collects the one outcome DataHelper reports. */
    static class Outcome<T> implements DataHelper.OnResultListener<T> {
        /**
         * The AtomicReferences make values set on the delivery thread visible to the polling test
         * thread. failMessage is written before failCode, so the message is already set by the
         * time done() sees the code.
         */
        final AtomicReference<BaseResponse<T>> success = new AtomicReference<>();
        final AtomicReference<Integer> failCode = new AtomicReference<>();
        String failMessage;

        @Override
        public void onSuccess(BaseResponse<T> response) {
            success.set(response);
        }

        @Override
        public void onFail(Integer code, String message) {
            failMessage = message;
            failCode.set(code);
        }

        /**
         * True once either callback has run. A success that delivers a null response would not
         * count.
         */
        boolean done() {
            return success.get() != null || failCode.get() != null;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void passwordLoginGivesTokenThenUserInfo() {
        Outcome<TokenBean> login = new Outcome<>();
        DataManager.getInstance().userLoginWithPhoneAndPwd("13800000001", "cpa123456").subscribe(login);
        assertTrue(AppRun.waitFor(login::done, 10000));
        String token = login.success.get().getData().getAccessToken();
        assertFalse(token.isEmpty());

        // getUserInfo needs a saved token, so the token is stored before the request.
        MyApplication.getContext().saveAccessToken(token);
        Outcome<UserInfoBean> info = new Outcome<>();
        DataManager.getInstance().getUserInfo().subscribe(info);
        assertTrue(AppRun.waitFor(info::done, 10000));
        // 10001 is the id the server gives the account for this phone.
        assertEquals(10001, info.success.get().getData().getUserId());
    }

    @Test
    public void wrongPasswordReportsTheServersError() {
        Outcome<TokenBean> login = new Outcome<>();
        DataManager.getInstance().userLoginWithPhoneAndPwd("13800000001", "654321").subscribe(login);
        assertTrue(AppRun.waitFor(login::done, 10000));
        // A refused login arrives through onFail with a nonzero code and a non-empty message, not
        // as a success.
        assertNotEquals(0, (int) login.failCode.get());
        assertFalse(login.failMessage.isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unknownTokenLogsTheUserOut() {
        // With any token saved, the app reports itself logged in. The server's 1001 reply for an
        // unknown token must then clear that state.
        MyApplication.getContext().saveAccessToken("token-the-server-never-gave");
        assertTrue(MyApplication.getContext().isLogin());
        Outcome<UserInfoBean> info = new Outcome<>();
        DataManager.getInstance().getUserInfo().subscribe(info);
        assertTrue(AppRun.waitFor(info::done, 10000));
        assertEquals(1001, (int) info.failCode.get());
        assertFalse(MyApplication.getContext().isLogin());
    }
}

/*
 * Checks the rules behind the My tab's screens in three separate tests, each first logging in
 * through MyTabTest.login. The address test fills AddAddressActivity's form and reads the toasts
 * it raises. The errata and clock-in tests skip the UI: they call DataManager requests directly
 * and compare the text AppRun.reply returns. Each repeated request must meet the server state the
 * previous call left, so the order of calls inside a test matters.
 */
package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.correct.CreateCorrectBean;
import com.sellatia.cpa.ui.my.address.AddAddressActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import server.AppServer;

/** The rules the My tab's screens rest on: address input, the VIP-only errata, one clock-in and one like a day. */
@RunWith(RobolectricTestRunner.class)
public class MyRulesTest {

    /**
     * Starts the test server once for the class, before any test logs in.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @Test
    public void addressNeedsARightPhoneBeforeAnythingIsSent() {
        MyTabTest.login();
        Activity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("王小明");
        ((EditText) add.findViewById(R.id.et_phone)).setText("1380000");
        ((EditText) add.findViewById(R.id.et_detail_location)).setText("中关村大街1号");
        AppRun.tap(add.findViewById(R.id.tv_commit));
        // A seven-digit phone is rejected locally with the resource message; no request goes out.
        assertEquals(add.getString(R.string.str_please_input_right_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000001");
        AppRun.tap(add.findViewById(R.id.tv_commit)); // no location picked yet
        // With a valid eleven-digit phone, the next check (the city, still unpicked) now fails,
        // which shows the phone check runs before the location check.
        assertEquals(add.getString(R.string.toast_please_select_your_loaction), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(AppRun::answered, 10000)); // what the taps sent (nothing) is answered
        assertTrue(!add.isFinishing());
    }

    @Test
    public void errataQuestionsAreForVipsOnly() {
        MyTabTest.login();
        CreateCorrectBean bean = new CreateCorrectBean();
        bean.bookId = 1;
        bean.pageNumber = 5;
        bean.question = "第5页分录方向有误";
        // The same bean is refused with the server's VIP message before makeVip and accepted after
        // it, so only the user's VIP state decides the result.
        assertEquals("仅VIP学员才能提交勘误", AppRun.reply(DataManager.getInstance().userAddCorrect(bean)));
        VipClassTest.makeVip("CPAVIP0001");
        assertEquals("ok", AppRun.reply(DataManager.getInstance().userAddCorrect(bean)));
    }

    @Test
    public void oneClockInADayAndOneLikeEach() {
        MyTabTest.login();
        // The user's own id from the server store is the like target, so the likes go from the
        // user to themself.
        long me = AppServer.store().byPhone(MyTabTest.PHONE).id;
        assertEquals("ok", AppRun.reply(DataManager.getInstance().calendarClockIn()));
        // Only the first clock-in of the day gets ok. The likes pair the same way: the second
        // addlike fails while the first stands, and unLike works once and then fails.
        assertEquals("今日已打卡", AppRun.reply(DataManager.getInstance().calendarClockIn()));
        assertEquals("ok", AppRun.reply(DataManager.getInstance().addlike(me)));
        assertEquals("已经点过赞了", AppRun.reply(DataManager.getInstance().addlike(me)));
        assertEquals("ok", AppRun.reply(DataManager.getInstance().unLike(me)));
        assertEquals("还没有点赞", AppRun.reply(DataManager.getInstance().unLike(me)));
    }
}

package com.sellatia.cpa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.receiver.PopupPushActivity;
import com.sellatia.cpa.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pushes handed to the app the way the push SDK delivers them (the message-count
 * refresh, the tap routing of MyMessageReceiver and PopupPushActivity), the push account bound on
 * login, and the WeChat Pay result handed to WXPayEntryActivity the way the WeChat SDK delivers it.
 */
@RunWith(RobolectricTestRunner.class)
// the WeChat SDK's classes carry no stack map frames (fine on Android, refused by the JVM's
// verifier): instrumented, they are rewritten with frames
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class PushTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    @After
    public void settle() {
        AppRun.settle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AtomicInteger listen(String action) {
        AtomicInteger count = new AtomicInteger();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(action));
        return count;
    }

    private static void push(Intent intent) {
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle(); // the broadcast delivered
    }

    @Test
    public void pushAccountIsBoundOnLoginAndUnboundOnLogout() {
        // first start: consent starts the SDKs, push among them
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FragmentActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        assertTrue(AppRun.waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog") != null, 5000));
        AppRun.tap(((DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog"))
                .requireView().findViewById(R.id.tv_agree));

        AppRun.login("13800000001", "cpa123456");
        AppRun.main();
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getUserInfo() != null, 10000));
        assertEquals("local10001", PushServiceFactory.getCloudPushService().getAccount());

        MyApplication.getContext().exitLogin();
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
    }

    @Test
    public void notificationRefreshesMessagesAndItsTapOpensTheApp() {
        AtomicInteger refreshed = listen("com.sellatia.cpa.action.ACTION_REFRESH_MSG_COUNT");
        push(new Intent(MessageReceiver.ACTION_RECEIVE)
                .putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION)
                .putExtra(MessageReceiver.EXTRA_TITLE, "新消息")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "你有一条新通知")
                .putExtra(MessageReceiver.EXTRA_EXT, "{\"id\":\"12\"}"));
        assertEquals(1, refreshed.get());

        // the app is not running: the tap starts it from the splash
        MainActivity.Companion.setOpen(false);
        push(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra(MessageReceiver.EXTRA_TITLE, "新消息")
                .putExtra(MessageReceiver.EXTRA_EXT, "{\"id\":\"12\"}"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void systemChannelTapOpensTheAppAndCloses() {
        MainActivity.Companion.setOpen(false);
        Intent tap = new Intent(app(), PopupPushActivity.class)
                .putExtra(MessageReceiver.EXTRA_TITLE, "新消息")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "你有一条新通知")
                .putExtra(MessageReceiver.EXTRA_EXT, "{\"letterId\":\"7\"}");
        Activity popup = Robolectric.buildActivity(PopupPushActivity.class, tap).setup().get();
        assertTrue(popup.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * What WeChat hands back after a payment: the SDK starts WXPayEntryActivity and passes it the
     * pay response (onResp). WeChat is absent, so the response is handed over here.
     */
    private static Activity weChatPaid(int errCode) {
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app(), WXPayEntryActivity.class)).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx_prepay_1";
        pay.onResp(resp);
        return pay;
    }

    @Test
    public void weChatPayResultIsBroadcastOrExplained() {
        AtomicInteger paid = listen("com.sellatia.cpa.action.ACTION_WXPAY_SUCCESS");
        Activity pay = weChatPaid(0);
        assertTrue(pay.isFinishing());
        assertTrue(AppRun.waitFor(() -> paid.get() == 1, 2000));

        Activity cancelled = weChatPaid(-2);
        assertTrue(cancelled.isFinishing());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle(); // a broadcast sent would be delivered by now
        assertEquals(1, paid.get());
    }
}

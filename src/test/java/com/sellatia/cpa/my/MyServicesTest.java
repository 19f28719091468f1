/*
 * Tests the My tab's service screens end to end under Robolectric against the test server,
 * checking both what is shown and what the server stored. Most tests log in with MyTabTest.login,
 * open the tab with MyTabTest.openMyTab, then tap a row and follow the activity AppRun.startNext
 * returns, so the taps must follow screen order. Server results are read back through
 * AppServer.store().state, keyed by the user's id, in the stored and feedbacks helpers. Views are
 * laid out with CorrectTest.layOut before their rows are read, because a RecyclerView creates no
 * child views until it is laid out.
 */
package com.sellatia.cpa.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.LaunchActivity;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.feedback.FeedBackActivity;
import com.sellatia.cpa.ui.feedback.FeedbackDetailActivity;
import com.sellatia.cpa.ui.feedback.MyFeedListActivity;
import com.sellatia.cpa.ui.my.logistics.LogisticsDetailActivity;
import com.sellatia.cpa.ui.my.logistics.LogisticsInquiryActivity;
import com.sellatia.cpa.util.AppMarketUtil;
import com.sellatia.cpa.ui.my.address.AddAddressActivity;
import com.sellatia.cpa.ui.my.address.AddressActivity;
import com.sellatia.cpa.ui.my.address.EditAddressActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import server.AppServer;

/**
 * The My tab's service rows: rate the app, feedback with a screenshot and its history,
 * shipping addresses and logistics inquiry.
 */
@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** The server's addresses of the seed user. */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> stored() {
        // The map is fetched with HashMap::new as its supplier, and computeIfAbsent adds an empty
        // list for the user, so callers get a list even before any address exists.
        Map<Long, List<JSONObject>> all = AppServer.store().state("my.addresses", java.util.HashMap::new);
        return all.computeIfAbsent(AppServer.store().byPhone(MyTabTest.PHONE).id, k -> new java.util.ArrayList<>());
    }

    /**
     * Uses the mRecyclerView id, which the address list, the logistics inquiry and the feedback
     * history are all read through here.
     */
    static RecyclerView laidOut(Activity activity) {
        return laidOut(activity, R.id.mRecyclerView);
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        // Lays the list out before returning it; without this, getChildAt and
        // findViewHolderForAdapterPosition find no rows.
        RecyclerView list = activity.findViewById(id);
        CorrectTest.layOut(list);
        return list;
    }

    /** Whether the activity shows the text once laid out as its window would be. */
    private static boolean shows(Activity activity, String text) {
        // Lays out the whole window first, so rows bound during layout are present when the screen
        // text is searched.
        CorrectTest.layOut(activity.getWindow().getDecorView());
        return AppRun.screen(activity).contains(text);
    }

    /**
     * Opens the picker from tv_city, waits for the dialog tagged selectCityDialog to show, then
     * confirms with 确定 without choosing anything. The caller then expects 北京市 北京市 北京市 in tv_city.
     */
    private static void pickCity(Activity activity) {
        AppRun.tap(activity.findViewById(R.id.tv_city));
        FragmentActivity fa = (FragmentActivity) activity;
        assertTrue(AppRun.waitFor(() -> AppRun.shown(fa.getSupportFragmentManager().findFragmentByTag("selectCityDialog")), 10000));
        DialogFragment picker = (DialogFragment) fa.getSupportFragmentManager().findFragmentByTag("selectCityDialog");
        AppRun.tap(AppRun.withText(picker.requireView(), "确定"));
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        MyTabTest.login();
        MainActivity main = MyTabTest.openMyTab().get();

        AppRun.tap(main.findViewById(R.id.miv_address));
        Activity list = AppRun.startNext();
        assertEquals(AddressActivity.class, list.getClass());
        // A user with no saved addresses gets the empty-list text once the list request is
        // answered.
        assertTrue(AppRun.waitFor(() -> shows(list, "你还没有收货地址哦"), 10000));

        AppRun.tap(list.findViewById(R.id.tv_add));
        Activity add = AppRun.startNext();
        assertEquals(AddAddressActivity.class, add.getClass());
        // an empty name: the code's message, nothing sent
        AppRun.tap(add.findViewById(R.id.tv_commit));
        // With every field empty, the name check fires first, and its message comes from the
        // string resource.
        assertEquals(add.getString(R.string.toast_please_input_receive_name), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_name)).setText("王小明");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) add.findViewById(R.id.et_detail_location)).setText("中关村大街1号");
        // A city must be picked, or commit stops at the location toast, as MyRulesTest shows.
        pickCity(add);
        assertEquals("北京市 北京市 北京市", ((TextView) add.findViewById(R.id.tv_city)).getText().toString());
        ((CheckBox) add.findViewById(R.id.sb_default)).setChecked(true);
        AppRun.tap(add.findViewById(R.id.tv_commit));
        // The add screen finishes only after the save is accepted. The store must then hold one
        // address with the typed detail, and isDefault 1 from the checked sb_default box.
        assertTrue(AppRun.waitFor(add::isFinishing, 10000));
        assertEquals(1, stored().size());
        assertEquals("中关村大街1号", stored().get(0).getString("detail"));
        assertEquals(1, stored().get(0).getIntValue("isDefault"));

        // the list as it opens again shows the stored address
        AppRun.tap(main.findViewById(R.id.miv_address));
        Activity again = AppRun.startNext();
        assertTrue(AppRun.waitFor(() -> shows(again, "王小明"), 10000));
        // The row joins 默认 (marking the default) with only two of the three picker parts, then the
        // detail: 默认 + 北京市北京市 + 中关村大街1号.
        RecyclerView rows = laidOut(again);
        TextView text = rows.getChildAt(0).findViewById(R.id.tv_address);
        assertEquals("默认 北京市北京市中关村大街1号", text.getText().toString());

        // The edit screen opens prefilled from the row. Only the detail is changed, and after
        // commit the first stored entry carries 中关村大街2号.
        AppRun.tap(rows.getChildAt(0).findViewById(R.id.iv_edit));
        Activity edit = AppRun.startNext();
        assertEquals(EditAddressActivity.class, edit.getClass());
        assertEquals("王小明", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_detail_location)).setText("中关村大街2号");
        AppRun.tap(edit.findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(edit::isFinishing, 10000));
        assertEquals("中关村大街2号", stored().get(0).getString("detail"));

        // Rows from the list opened before the edit are tapped again. Deleting goes through tv_del
        // on the edit screen and then a confirmation dialog tagged showDelDialog.
        AppRun.tap(rows.getChildAt(0).findViewById(R.id.iv_edit));
        Activity delete = AppRun.startNext();
        AppRun.tap(delete.findViewById(R.id.tv_del));
        assertTrue(AppRun.waitFor(() -> AppRun.shown(((FragmentActivity) delete).getSupportFragmentManager().findFragmentByTag("showDelDialog")), 10000));
        assertTrue(AppRun.screen(delete).contains("确认删除此收获地址?"));
        AppRun.tap(AppRun.withText(((DialogFragment) ((FragmentActivity) delete).getSupportFragmentManager()
                .findFragmentByTag("showDelDialog")).requireView(), "确认删除"));
        // Confirming the delete finishes the screen and leaves the user with no stored address.
        assertTrue(AppRun.waitFor(delete::isFinishing, 10000));
        assertEquals(0, stored().size());

        // with the network gone, the empty list says so
        shadowOf(main.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        // The shadow ConnectivityManager now reports no active network, so the list opened next
        // shows the offline text instead of the empty-list text.
        AppRun.tap(main.findViewById(R.id.miv_address));
        Activity offline = AppRun.startNext();
        assertTrue(AppRun.waitFor(() -> shows(offline, "网络未连接，请检查网络"), 10000));
    }

    @Test
    public void logisticsOfTheUsersPhoneAndTheirTrace() {
        MyTabTest.login();
        MainActivity main = MyTabTest.openMyTab().get();
        AppRun.tap(main.findViewById(R.id.miv_logistic));
        Activity inquiry = AppRun.startNext();
        assertEquals(LogisticsInquiryActivity.class, inquiry.getClass());
        // the user's own phone is asked for on open
        boolean listed = AppRun.waitFor(() -> shows(inquiry, "顺丰速运  单号：SF1000000001"), 10000);
        // The latest toast is included in the failure message, so a request error is visible if
        // the listing never appears.
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + AppRun.screen(inquiry), listed);
        assertTrue(AppRun.screen(inquiry).contains("已签收"));

        ((EditText) inquiry.findViewById(R.id.et_input)).setText("");
        // An empty input is rejected locally with 请输入手机号.
        AppRun.tap(inquiry.findViewById(R.id.tv_search));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) inquiry.findViewById(R.id.et_input)).setText("13900000000");
        // A phone with no orders on the server gives the no-orders text.
        AppRun.tap(inquiry.findViewById(R.id.tv_search));
        assertTrue(AppRun.waitFor(() -> shows(inquiry, "没有查询到订单信息哦"), 10000));

        ((EditText) inquiry.findViewById(R.id.et_input)).setText(MyTabTest.PHONE);
        // Searching the user's own phone brings back SF1000000001. Its first row opens the detail
        // screen, whose trace must hold the signed-for and out-for-delivery steps.
        AppRun.tap(inquiry.findViewById(R.id.tv_search));
        assertTrue(AppRun.waitFor(() -> shows(inquiry, "单号：SF1000000001"), 10000));
        AppRun.tap(laidOut(inquiry).getChildAt(0));
        Activity detail = AppRun.startNext();
        assertEquals(LogisticsDetailActivity.class, detail.getClass());
        String shown = AppRun.screen(detail);
        assertTrue(shown, shown.contains("正常签收") && shown.contains("已签收，签收人：本人") && shown.contains("派件中"));
    }

    @Test
    public void rateInTheMarketSendsTheMarketIntent() {
        MyTabTest.login();
        MainActivity main = MyTabTest.openMyTab().get();
        Uri market = Uri.parse("market://details?id=" + main.getPackageName());
        // no market app on the device: the code's message
        AppRun.tap(main.findViewById(R.id.miv_market));
        // No activity resolves the market intent yet, so the tap only shows a toast.
        assertEquals("没有找到对应的应用市场", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, market);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.market";
        store.activityInfo.name = "com.market.Details";
        // Registers a ResolveInfo for exactly this ACTION_VIEW intent and market URI. The second
        // tap can now start it, and the started intent must carry that action and URI.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, store);
        AppRun.tap(main.findViewById(R.id.miv_market));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(market, sent.getData());
    }

    @Test
    public void marketPromptShowsOnceThenWaits30Days() {
        MyTabTest.login();
        MainActivity main = MyTabTest.openMyTab().get();
        AppMarketUtil util = AppMarketUtil.getInstance();
        util.setCanShowDialog(true); // as a chapter practice with 70 % right does
        util.showMarketDialog(main.getSupportFragmentManager());
        assertTrue(AppRun.waitFor(() -> AppRun.shown(main.getSupportFragmentManager().findFragmentByTag("GoMarketCommentDialog")), 10000));
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GoMarketCommentDialog");
        // The fragment must exist and its dialog must be showing, not merely added.
        assertTrue(prompt != null && prompt.getDialog().isShowing());
        // its feedback choice opens the feedback screen
        AppRun.tap(prompt.requireView().findViewById(R.id.tv_go_comment));
        assertEquals(FeedBackActivity.class, MyTabTest.nextStarted());

        // enabled again within 30 days: the throttle keeps it closed
        util.setCanShowDialog(true);
        // Right after the prompt was shown, enabling it again still leaves canShowDialog false.
        // Moving the last-shown time back 31 days, past the 30-day window, lets the same
        // setCanShowDialog(true) take effect.
        assertFalse(util.canShowDialog());
        // The 31L makes the product 2,678,400,000 ms a long; in int it would overflow past
        // 2,147,483,647.
        util.setLastShowedTime(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        util.setCanShowDialog(true);
        assertTrue(util.canShowDialog());
    }

    @Test
    public void feedbackIsSentAndShownInTheHistory() throws Exception {
        // the privacy terms agreed to on the first start: the app starts its SDKs, the OSS client among them
        FragmentActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits only for the privacy dialog fragment to be added, then agrees through tv_agree
        // before logging in.
        assertTrue(AppRun.waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog") != null, 20000));
        AppRun.tap(((DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("showPrivacyDialog")).requireView()
                .findViewById(R.id.tv_agree));
        MyTabTest.login();
        MainActivity main = MyTabTest.openMyTab().get();
        AppRun.tap(main.findViewById(R.id.miv_feedback));
        Activity feedback = AppRun.startNext();
        assertEquals(FeedBackActivity.class, feedback.getClass());
        // 题目有误 appearing shows the feedback types have loaded.
        assertTrue(AppRun.waitFor(() -> shows(feedback, "题目有误"), 10000));

        // no type chosen: the code's message
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("第3题的答案解析与选项不一致");
        AppRun.tap(feedback.findViewById(R.id.tv_commit));
        // Text alone is not enough: a type must be chosen before commit goes through.
        assertEquals("请选择一个类型", ShadowToast.getTextOfLatestToast());

        // Picks the row at index 1; the stored record later carries 题目有误, the type this row stands
        // for.
        AppRun.tap(laidOut(feedback, R.id.rv_question).getChildAt(1));

        // a screenshot: the add button asks for the storage permissions, granted, then opens the picker
        RecyclerView pics = laidOut(feedback, R.id.rv_pic);
        // While storage permissions are not granted, the first tap only requests them. After
        // exactly those requested permissions are granted, the same tap starts a picker for a
        // result.
        AppRun.tap(pics.getChildAt(0).findViewById(R.id.iv_add));
        String[] asked = shadowOf(feedback).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        AppRun.tap(pics.getChildAt(0).findViewById(R.id.iv_add));
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picked file holds the PNG bytes, so the uploaded object can later be compared byte
        // for byte.
        File shot = new File(feedback.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), PNG);
        // The result is delivered only once the OSS client exists, because the upload it triggers
        // uses that client; the client comes from the SDK start after the privacy agreement.
        assertTrue(AppRun.waitFor(() -> MyApplication.getContext().getOss() != null, 20000));
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // uploaded to the object store (stubs/server), the picture joins the list
        TextView count = feedback.findViewById(R.id.tv_pic_number);
        // tv_pic_number reads pictures/limit, and it turns 1/4 only after the upload finishes.
        assertTrue(AppRun.waitFor(() -> "1/4".contentEquals(count.getText()), 30000));
        // three more (each added in the add button's place), then one of the four removed: three are counted
        for (int n = 2; n <= 4; n++) {
            // Each new picture takes the add button's slot, so the add button sits at adapter
            // position n-1: position 1 for the second picture, 3 for the fourth.
            AppRun.tap(laidOut(feedback, R.id.rv_pic).findViewHolderForAdapterPosition(n - 1).itemView.findViewById(R.id.iv_add));
            shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
            // A fresh String each pass gives the lambda an effectively final value, which the
            // changing n is not.
            String added = n + "/4";
            assertTrue(AppRun.waitFor(() -> added.contentEquals(count.getText()), 30000));
        }
        // Removes the picture at position 3, the fourth. The counter drops to 3/4 straight away,
        // with no wait.
        AppRun.tap(laidOut(feedback, R.id.rv_pic).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_del));
        assertEquals("3/4", count.getText().toString());
        AppRun.tap(feedback.findViewById(R.id.tv_commit));
        assertTrue(AppRun.waitFor(feedback::isFinishing, 20000));

        List<JSONObject> stored = feedbacks();
        assertEquals(1, stored.size());
        assertEquals("题目有误", stored.get(0).getString("typeConfigContent"));
        assertEquals("第3题的答案解析与选项不一致", stored.get(0).getString("content"));
        // imgUrls is joined with commas, so three entries show the removed picture was not sent.
        String[] urls = stored.get(0).getString("imgUrls").split(",");
        assertEquals(3, urls.length);
        String url = urls[0];
        Map<String, byte[]> objects = AppServer.store().state("my.objects", java.util.HashMap::new);
        // Each URL starts with the cpa.oss.url system property plus /sellatia-cpa/app/img/ and
        // ends in .png. The object stored under the URL's path must equal the PNG bytes that were
        // picked.
        assertTrue(url, url.startsWith(System.getProperty("cpa.oss.url") + "/sellatia-cpa/app/img/") && url.endsWith(".png"));
        assertArrayEquals(PNG, objects.get(Uri.parse(url).getPath()));

        // the history opens after sending and lists it, being handled
        Activity history = AppRun.startNext();
        // The history is the activity started once the feedback screen finishes, and it lists the
        // new entry as 处理中.
        assertEquals(MyFeedListActivity.class, history.getClass());
        assertTrue(AppRun.waitFor(() -> shows(history, "第3题的答案解析与选项不一致"), 10000));
        assertTrue(AppRun.screen(history).contains("处理中"));
        AppRun.tap(laidOut(history).getChildAt(0));
        Activity detail = AppRun.startNext();
        assertEquals(FeedbackDetailActivity.class, detail.getClass());
        assertTrue(AppRun.screen(detail).contains("第3题的答案解析与选项不一致"));
        // its picture, loaded from the server: the screenshot's half-transparent red
        ImageView pic = laidOut(detail, R.id.rv_pic).getChildAt(0).findViewById(R.id.iv_pic);
        // Passes once the image loader has set a bitmap whose first pixel matches the expected
        // colour, which proves the picture went to the server and back.
        assertTrue(AppRun.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(0, 0) == 0x7fff0000, 20000));
    }

    /** A 1x1 PNG of one half-transparent red pixel, the screenshot picked. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @SuppressWarnings("unchecked")
    private static List<JSONObject> feedbacks() {
        // Reads the stored records the same way stored() does, under my.feedbacks.
        Map<Long, List<JSONObject>> all = AppServer.store().state("my.feedbacks", java.util.HashMap::new);
        return all.computeIfAbsent(AppServer.store().byPhone(MyTabTest.PHONE).id, k -> new java.util.ArrayList<>());
    }
}

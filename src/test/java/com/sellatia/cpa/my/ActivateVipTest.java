/*
 * Walks the VIP activation flow from the My tab's VIP badge: an unknown code is refused, then a
 * code the server has sold is accepted. The flow continues through the choice of class type, the
 * admission data, the delivery address and the success screen. admissionAndAddress covers the
 * steps after the subject choice and is package-visible. The test checks the server's account and
 * code records directly, then delivers the success screen's intent to the existing main shell to
 * see the app's VIP state and the My tab's badges.
 */
package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.my.vip.ActivateSuccessActivity;
import com.sellatia.cpa.ui.my.vip.ActivateVipActivity;
import com.sellatia.cpa.ui.my.vip.AdmissionDataActivity;
import com.sellatia.cpa.ui.my.vip.HarvestAddressActivity;
import com.sellatia.cpa.ui.my.vip.SelectVipExamSubjectActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/** Activating VIP with a code from the My tab's VIP badge. */
@RunWith(RobolectricTestRunner.class)
public class ActivateVipTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    private static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The admission data (name) and the delivery address sent, as after the choice of subjects; the screen started next. */
    static Activity admissionAndAddress() {
        // Must be called right after the next tap on the subjects screen, since the first screen
        // it takes is expected to be the admission data screen.
        Activity admission = AppRun.startNext();
        assertEquals(AdmissionDataActivity.class, admission.getClass());
        enter(admission, R.id.et_name, "王小明");
        AppRun.tap(admission.findViewById(R.id.tv_next));

        Activity address = AppRun.startNext();
        assertEquals(HarvestAddressActivity.class, address.getClass());
        assertTrue(AppRun.waitFor(AppRun::answered, 10000)); // the saved address (none) is in before the user types
        enter(address, R.id.et_name, "王小明");
        enter(address, R.id.et_phone, "13800000001");
        enter(address, R.id.et_detail_location, "中关村大街1号");
        // The city is set through the picker dialog under the tag selectCityDialog, confirming
        // whatever the picker preselects.
        AppRun.tap(address.findViewById(R.id.tv_city));
        FragmentActivity fa = (FragmentActivity) address;
        assertTrue(AppRun.waitFor(() -> AppRun.shown(fa.getSupportFragmentManager().findFragmentByTag("selectCityDialog")), 10000));
        DialogFragment picker = (DialogFragment) fa.getSupportFragmentManager().findFragmentByTag("selectCityDialog");
        AppRun.tap(AppRun.withText(picker.requireView(), "确定"));
        AppRun.tap(address.findViewById(R.id.tv_next));
        // The message of this assertion is the latest toast, so a refused address shows its
        // reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        return AppRun.startNext();
    }

    @Test
    public void unknownCodeIsRefusedThenValidCodeMakesUserVip() {
        // The same account object is read again at the end for vipInfo.
        Store.Account account = AppServer.store().byPhone(MyTabTest.PHONE);
        account.unionid = "unionid_vip"; // WeChat already bound: the flow skips the bind page
        MyTabTest.login();
        ActivityController<MainActivity> mainCtl = MyTabTest.openMyTab();
        MainActivity main = mainCtl.get();

        AppRun.tap(main.findViewById(R.id.iv_vip));
        Activity activate = AppRun.startNext();
        assertEquals(ActivateVipActivity.class, activate.getClass());

        // An unknown code must stop on this screen: a toast appears, no screen is started, and the
        // account stays without vipInfo.
        enter(activate, R.id.et_input, "NOSUCHCODE");
        AppRun.tap(activate.findViewById(R.id.tv_next));
        assertTrue(AppRun.waitFor(() -> "激活码不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(account.vipInfo);

        // The code exists on the server only from this point, so the same screen now accepts it.
        AppServer.store().sellCode("CPAVIP0001", 1, 1);
        enter(activate, R.id.et_input, "CPAVIP0001");
        AppRun.tap(activate.findViewById(R.id.tv_next));
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity subjects = AppRun.startNext();
        assertEquals(SelectVipExamSubjectActivity.class, subjects.getClass());
        RecyclerView list = subjects.findViewById(R.id.mRecyclerView);
        SelectVipExamSubjectActivity picking = (SelectVipExamSubjectActivity) subjects;
        // The code's data carries two class types before the list is checked.
        assertEquals(2, picking.getData().classTypes.size());
        // The list may have no child views until a layout pass has run under Robolectric. After a
        // short wait, a forced pass creates the rows, so getChildAt(0) has a view.
        AppRun.waitFor(() -> list.getChildCount() > 0, 1000);
        if (list.getChildCount() == 0) {
            CorrectTest.layOut(list); // a layout pass as the window would give it
        }
        // The message lists the adapter count, the list data, the visibility and the screen text,
        // to show why no row appeared.
        assertTrue("items: " + list.getAdapter().getItemCount() + " list: " + picking.getListData() + " shown: " + list.isShown()
                + " " + AppRun.screen(subjects), list.getChildCount() > 0);
        // the class types of the code, as the server gave them
        assertEquals("全科VIP·会计+审计+财管", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // The first row is chosen, and the check below expects the account to record classTypeId
        // 1.
        AppRun.tap(list.getChildAt(0));
        AppRun.tap(subjects.findViewById(R.id.tv_next));

        Activity success = admissionAndAddress();
        assertEquals(ActivateSuccessActivity.class, success.getClass());

        // the server made the account VIP with the chosen class type and used the code up
        assertNotNull(account.vipInfo);
        assertEquals(1, account.vipInfo.getIntValue("classTypeId"));
        // The sold code is the first entry of the store's codes array, and activation must have
        // set its status to 1.
        JSONObject code = (JSONObject) AppServer.store().array("codes").get(0);
        assertEquals(1, code.getIntValue("status"));

        // back on the main shell the app holds the VIP state and the My tab shows it
        AppRun.tap(success.findViewById(R.id.tv_next));
        // The success screen's next tap starts MainActivity. That intent goes to the existing
        // shell through newIntent between pause and resume, rather than to a newly built shell.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        mainCtl.pause().newIntent(back).resume();
        // The app's VIP flag is awaited, and on failure the message shows the user info the app
        // holds.
        boolean vip = AppRun.waitFor(() -> MyApplication.getContext().isVip(), 10000);
        assertTrue("user info held by the app: " + com.alibaba.fastjson.JSON.toJSONString(MyApplication.getContext().getUserInfo()), vip);
        // The My tab swaps its badges: the VIP indicator shows and the activation entry hides.
        AppRun.tap(main.findViewById(R.id.ll_mine));
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.iv_is_vip).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, main.findViewById(R.id.iv_vip).getVisibility());
    }
}

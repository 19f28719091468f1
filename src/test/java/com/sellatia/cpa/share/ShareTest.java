/*
 * Exercises the share sheet that a web page opens by calling share(...) on the JavaScript
 * interface the WebActivity registers as "cpaAndroid", then follows each channel in turn. WeChat
 * and QQ are tried with no app installed, QQ again once its package and a screen for its mqqapi
 * scheme are registered, then Weibo's share screen and the system chooser. The sheet helper calls
 * the bridge by reflection with one fixed JSON payload, waiting first for any earlier sheet to go,
 * so each channel starts from a fresh dialog. A second test saves an honor card as an image and
 * checks that the file named in the toast exists and is not empty.
 */
package com.sellatia.cpa.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.base.WebActivity;
import com.sellatia.cpa.util.share.ShareBean;
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean;
import com.sellatia.cpa.ui.my.honor.ShareSingleHonorActivity;
import com.sellatia.cpa.wxapi.WeiBoShareActivity;
import com.tencent.tauth.Tencent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The share sheet a web page opens through the app's JS bridge: WeChat (the served SDK, no
 * WeChat installed here), QQ (its stand-in), Weibo, the system share; and a share card screen
 * saving its image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ShareTest {

    /**
     * The payload the page passes; its title and link come back in the QQ intent, the Weibo extra
     * and the system share text.
     */
    private static final String PAGE = "{\"type\":1,\"url\":\"https://h5.studyapp.example/mock/1\",\"title\":\"模考成绩\",\"summary\":\"我在模考中得了90分\"}";

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** The sheet as the page's share(...) call shows it. */
    private static View sheet(Activity page) throws Exception {
        FragmentActivity shown = (FragmentActivity) page;
        // Waits up to 3 s for the sheet from the previous channel to be removed; the result is
        // ignored because the first call has no earlier sheet.
        AppRun.waitFor(() -> shown.getSupportFragmentManager().findFragmentByTag("ShareUrlDialog") == null, 3000);
        // The interface object is taken from Robolectric's WebView shadow by name and its share
        // method is called by reflection, so no JavaScript runs.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("cpaAndroid");
        Method share = bridge.getClass().getMethod("share", String.class);
        share.invoke(bridge, PAGE);
        FragmentActivity fa = (FragmentActivity) page;
        assertTrue(AppRun.waitFor(() -> AppRun.shown(fa.getSupportFragmentManager().findFragmentByTag("ShareUrlDialog")), 5000));
        return ((DialogFragment) fa.getSupportFragmentManager().findFragmentByTag("ShareUrlDialog")).requireView();
    }

    @Test
    public void webPageSharesThroughEachChannel() throws Exception {
        // about:blank gives the activity a page to load; the bridge is registered by the activity
        // itself.
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "about:blank");
        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();

        // WeChat is not installed: the code's own message
        AppRun.tap(sheet(page).findViewById(R.id.ll_weixin));
        // WeChat is absent, so the app's own string resource is shown as a toast.
        assertEquals(page.getString(R.string.str_weixin_login_start_fail), ShadowToast.getTextOfLatestToast());

        // QQ: not installed, then installed (the stand-in opens QQ's share page with the link)
        AppRun.tap(sheet(page).findViewById(R.id.ll_qq));
        assertEquals("请安装或升级QQ到最新版本", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        // Registering the QQ package, and a screen for the mqqapi scheme, lets the QQ share
        // resolve to an activity on the second tap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppRun.installScreen(Tencent.QQ_PACKAGE, "mqqapi");
        AppRun.tap(sheet(page).findViewById(R.id.ll_qq));
        // The QQ share is started for a result; its intent targets QQ's package and carries the
        // link as the targetUrl query parameter.
        Intent toQq = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, toQq.getPackage());
        assertEquals("https://h5.studyapp.example/mock/1", toQq.getData().getQueryParameter("targetUrl"));

        // Weibo: its share screen gets the link
        AppRun.tap(sheet(page).findViewById(R.id.ll_weibo));
        // Weibo goes through the app's own screen, with the link in a ShareBean under the extra
        // "data".
        Intent toWeibo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeiBoShareActivity.class.getName(), toWeibo.getComponent().getClassName());
        assertEquals("https://h5.studyapp.example/mock/1", ((ShareBean) toWeibo.getSerializableExtra("data")).url);
        // Weibo isn't installed here: its screen says so and closes
        Activity weibo = Robolectric.buildActivity(WeiBoShareActivity.class, toWeibo).setup().get();
        assertEquals("请安装微博客官方户端", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());

        // the system share: a chooser over a plain-text send, once an app can take it
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.notes";
        app.activityInfo.name = "com.notes.Share";
        // A receiver is registered for a plain-text send, so the intent resolves to an app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);
        AppRun.tap(sheet(page).findViewById(R.id.ll_other));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space, then the link.
        assertEquals("模考成绩 https://h5.studyapp.example/mock/1", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the saved image
    public void shareCardIsSavedAsAnImage() {
        HonorDataBean.Data badge = new HonorDataBean.Data();
        badge.name = "初露锋芒";
        badge.goalDescription = "累计做题10道";
        badge.isFetch = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSingleHonorActivity.class).putExtra("selectHonor", badge);
        Activity card = Robolectric.buildActivity(ShareSingleHonorActivity.class, intent).setup().get();
        // Storage permissions are granted before save is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRun.tap(card.findViewById(R.id.ll_save));
        boolean saved = AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片保存在 "), 10000);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), saved);
        // The saved path is everything after the fixed toast prefix; the file there must exist and
        // have content.
        File file = new File(ShadowToast.getTextOfLatestToast().substring("图片保存在 ".length()));
        assertTrue(file + "", file.isFile() && file.length() > 0);
    }
}

package com.sellatia.cpa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.TokenBean;
import com.sellatia.cpa.mvp.bean.request.VipActiveBean;
import com.sellatia.cpa.mvp.bean.vip.UserAddressBean;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.util.SPUtils;
import com.sellatia.cpa.util.ThreadPoolUtils;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Runs the app the way Android would under Robolectric: the server replacement on this machine,
 * the settings that point the app at it, activities started from the intents the app sends, and
 * the text each screen shows.
 */
public final class AppRun {

    private static final List<ActivityController<MainActivity>> MAINS = new ArrayList<>();

    /** The app's requests subscribed and not yet answered on the main looper (nor cancelled). */
    private static final Set<Request<?>> REQUESTS = ConcurrentHashMap.newKeySet();

    static {
        // every request of the app's network layer (DataHelper, BaiduApiDataHelper) ends in the
        // observer of their subscribe(): counted from its subscription to its last event or cancel
        RxJavaPlugins.setOnObservableSubscribe((observable, observer) ->
                observer.getClass().getName().endsWith("DataHelper$subscribe$1") ? new Request<>(observer) : observer);
    }

    private AppRun() {
    }

    /**
     * A request's observer, in {@link #REQUESTS} until its reply was handled or it was cancelled;
     * it belongs to the test (application) that sent it: Robolectric drops the main looper's
     * messages between tests, so a reply on its way at a test's end never reaches its observer.
     */
    private static final class Request<T> implements Observer<T> {
        private final Observer<T> actual;
        private final Object app = RuntimeEnvironment.getApplication();

        Request(Observer<T> actual) {
            this.actual = actual;
            REQUESTS.add(this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            actual.onSubscribe(new Disposable() {
                @Override
                public void dispose() {
                    d.dispose();
                    REQUESTS.remove(Request.this);
                }

                @Override
                public boolean isDisposed() {
                    return d.isDisposed();
                }
            });
        }

        @Override
        public void onNext(T t) {
            actual.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            try {
                actual.onError(e);
            } finally {
                REQUESTS.remove(this);
            }
        }

        @Override
        public void onComplete() {
            try {
                actual.onComplete();
            } finally {
                REQUESTS.remove(this);
            }
        }
    }

    /**
     * Whether every request this test's app has sent (through its DataHelper / BaiduApiDataHelper)
     * has been answered and its reply handled on the main looper, and the app's background pool
     * (where screens send their list requests from) has nothing left to run: with {@link #waitFor},
     * the sign that the app is done with what a step sent, before a negative check or a look at what
     * it left.
     */
    public static boolean answered() {
        Object app = RuntimeEnvironment.getApplication();
        REQUESTS.removeIf(request -> request.app != app);
        ThreadPoolExecutor pool;
        try {
            Field executor = ThreadPoolUtils.class.getDeclaredField("executor");
            executor.setAccessible(true);
            pool = (ThreadPoolExecutor) executor.get(ThreadPoolUtils.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && REQUESTS.isEmpty();
    }

    /** Whether the view is shown in its window and laid out, as a tap needs it. */
    public static boolean shown(View view) {
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** Whether the fragment (a dialog among them) is there and its view shown and laid out. */
    public static boolean shown(Fragment fragment) {
        return fragment != null && fragment.isAdded() && shown(fragment.getView());
    }

    /** Starts the main shell the way the launcher does; {@link #settle()} closes it after the test. */
    public static MainActivity main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MAINS.add(main);
        return main.get();
    }

    /**
     * After a test: replies still on their way ({@link #answered}) land in this test, not in the next one's fresh app;
     * then the shells it started are closed: their My tab stays subscribed to the app's event bus
     * otherwise and, on the next test's logout, reloads with the previous test's (logged-in) app,
     * whose request answers 401 and logs the next test out again.
     */
    public static void settle() {
        waitFor(AppRun::answered, 20000);
        for (ActivityController<MainActivity> main : MAINS) {
            main.pause().stop().destroy();
        }
        MAINS.clear();
    }

    /** Starts stubs/server on a free port of this machine and points the app's settings at it. */
    public static int startServer() {
        int port = AppServer.start(0);
        String url = "http://127.0.0.1:" + port + "/";
        System.setProperty("cpa.server.url", url);
        System.setProperty("cpa.wechat.url", url);
        System.setProperty("cpa.baidu.url", url);
        System.setProperty("cpa.collect.url", url + "sdk_mobile");
        System.setProperty("cpa.oss.url", "http://127.0.0.1:" + port);
        return port;
    }

    /**
     * Logs in through the app's own DataManager (password login) and saves the token the way the
     * login screen does; the study-tags questionnaire counts as answered.
     */
    public static void login(String phone, String password) {
        // what a previous test's screens still send goes out, tokenless, and is answered before the login
        if (!waitFor(AppRun::answered, 20000)) {
            throw new AssertionError("the app still sends requests before the login of " + phone);
        }
        AtomicReference<String> token = new AtomicReference<>();
        DataManager.getInstance().userLoginWithPhoneAndPwd(phone, password).subscribe(new DataHelper.OnResultListener<TokenBean>() {
            @Override
            public void onSuccess(BaseResponse<TokenBean> response) {
                token.set(response.getData().getAccessToken());
            }

            @Override
            public void onFail(Integer code, String message) {
                token.set("");
            }
        });
        if (!waitFor(() -> token.get() != null, 10000) || token.get().isEmpty()) {
            throw new AssertionError("login of " + phone + " failed");
        }
        MyApplication.getContext().saveAccessToken(token.get());
        SPUtils.getInstance().setGuideShow("set_user_tag", true);
    }

    /** "ok" or the server's refusal for a request sent through the app's DataManager. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String reply(DataHelper request) {
        AtomicReference<String> result = new AtomicReference<>();
        request.subscribe(new DataHelper.OnResultListener<Object>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                result.set("ok");
            }

            @Override
            public void onFail(Integer code, String message) {
                result.set(message);
            }
        });
        if (!waitFor(() -> result.get() != null, 20000)) {
            throw new AssertionError("no reply");
        }
        return result.get();
    }

    /**
     * Makes the logged-in user (phone) a VIP with a VIP code sold to it (class type 1), through the
     * app's own call to the server's activation, as the activation screens send it.
     */
    public static void activateVip(String phone, String code) {
        AppServer.store().sellCode(code, 1, 1);
        VipActiveBean bean = new VipActiveBean();
        bean.code = code;
        bean.vipId = 1;
        bean.classTypeId = 1;
        bean.realName = "王小明";
        bean.phone = phone;
        bean.umsUserAddressQO = new UserAddressBean();
        bean.umsUserAddressQO.receiver = "王小明";
        bean.umsUserAddressQO.phone = phone;
        bean.umsUserAddressQO.province = "北京市";
        bean.umsUserAddressQO.city = "北京市";
        bean.umsUserAddressQO.district = "北京市";
        bean.umsUserAddressQO.detail = "中关村大街1号";
        String result = reply(DataManager.getInstance().activeVip(bean));
        if (!"ok".equals(result)) {
            throw new AssertionError("VIP activation refused: " + result);
        }
    }

    /** Gives the installed app its screen that opens links of the scheme (VIEW intents), as the app has on a device. */
    public static void installScreen(String pkg, String scheme) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName screen = new ComponentName(pkg, pkg + ".Open");
        packages.addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(screen, filter);
    }

    /** Taps the view as a user can: see {@link #reach(View)}. */
    public static void tap(View view) {
        reach(view).performClick();
    }

    /** Long-presses the view as a user can: see {@link #reach(View)}. */
    public static void longTap(View view) {
        reach(view).performLongClick();
    }

    /**
     * The view once its scrolling parents have scrolled it into the window; fails unless it is then
     * shown, and at least 8 dp each way of it lies within its window.
     */
    private static View reach(View view) {
        if (view == null) {
            throw new AssertionError("no view to tap");
        }
        Rect seen = new Rect();
        int min = Math.round(8 * view.getResources().getDisplayMetrics().density);
        int tries = 0;
        do {
            // a frame passes first: the window lays out what changed, as it has before a finger lands;
            // a scroll that lands meanwhile (focus moving as a dialog comes or goes) is followed again
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        } while (!inReach(view, seen, min) && ++tries < 3);
        if (!inReach(view, seen, min)) {
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            throw new AssertionError("out of reach: " + view.getClass().getSimpleName() + " " + name
                    + (view.isShown() ? " seen " + seen.toShortString() : " not shown")
                    + " (" + view.getWidth() + "x" + view.getHeight() + ")");
        }
        return view;
    }

    private static boolean inReach(View view, Rect seen, int min) {
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() >= min && seen.height() >= min;
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView showing exactly this text, or null. */
    public static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper with its clock at the wall clock's pace until the condition holds or ms
     * pass: as on a phone, where an animation, a player's seconds, System.currentTimeMillis() and a
     * server's reply go together, while {@link #waitFor} moves the looper's clock faster than that.
     */
    public static boolean inStep(BooleanSupplier condition, long ms) {
        long start = System.currentTimeMillis();
        long ran = 0;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis() - start;
            if (now > ms) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(now - ran, TimeUnit.MILLISECONDS);
            ran = now;
            poll(() -> false, 20, 0); // 20 ms of the wall clock, what is due run meanwhile
        }
        return true;
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or ms pass. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        return poll(condition, ms, 50);
    }

    /** Runs what is due on the main looper, moving its clock step ms each round, until the condition holds or ms pass. */
    private static boolean poll(BooleanSupplier condition, long ms, long step) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (step > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits for the app to send the intent that starts this activity (not started here); other intents are passed over. */
    public static Intent sentIntent(Class<? extends Activity> expected) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        if (!waitFor(() -> {
            Intent intent = app.peekNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !expected.getName().equals(intent.getComponent().getClassName()))) {
                System.out.println("passed over: " + app.getNextStartedActivity());
                intent = app.peekNextStartedActivity();
            }
            return intent != null;
        }, 10000)) {
            throw new AssertionError(expected.getSimpleName() + " not started");
        }
        return app.getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the type and starts it, as Android would; other intents sent meanwhile are passed over. */
    public static <T extends Activity> T startNext(Class<T> expected) {
        return Robolectric.buildActivity(expected, sentIntent(expected)).setup().get();
    }

    /** Passes over the intents the app has sent so far: only what it starts from here on is looked at. */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // sent before the step under test
        }
    }

    /** Starts the activity of the next intent the app sent, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts of the activity and of the dialogs its fragments show. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
        texts(activity.getWindow().getDecorView(), out);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                        out.append(" {dialog ").append(fragment.getClass().getSimpleName()).append(":");
                        texts(dialog.getWindow().getDecorView(), out);
                        out.append(" }");
                    }
                }
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(" | ").append(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}

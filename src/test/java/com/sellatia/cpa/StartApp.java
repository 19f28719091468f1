package com.sellatia.cpa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sellatia.cpa.ui.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): launches the app from its manifest's launcher as Android would,
 * with stubs/server running, prints what each screen shows and saves a picture of it
 * (target/start/NN-Screen.png, drawn by Robolectric's native graphics). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static int shots;

    private static void show(Activity activity) {
        System.out.println(AppRun.screen(activity));
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("  saved " + file);
    }

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** Swipes through the welcome pages to the last, where the entry (v_content) shows; returns it. */
    public static View lastWelcomePage(Activity welcome) {
        ViewPager pages = welcome.findViewById(R.id.view_page);
        while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
            pages.setCurrentItem(pages.getCurrentItem() + 1);
            AppRun.waitFor(() -> false, 300);
        }
        return welcome.findViewById(R.id.v_content);
    }

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        show(screen);
        AppRun.waitFor(() -> AppRun.screen(screen).contains("{dialog"), 5000);
        show(screen);
        // agree to the privacy terms, as the user would
        androidx.fragment.app.DialogFragment privacy = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("showPrivacyDialog");
        AppRun.tap(privacy.requireView().findViewById(R.id.tv_agree));
        Activity next = AppRun.startNext();
        Activity last = null;
        while (next != null) {
            last = next;
            AppRun.waitFor(() -> false, 1500);
            show(next);
            if (next.getClass().getSimpleName().equals("WelcomeActivity")) {
                AppRun.tap(lastWelcomePage(next));
            }
            next = AppRun.startNext();
        }
        // the four tabs of the main shell
        if (last != null && last.findViewById(R.id.ll_study) != null) {
            for (int tab : new int[]{R.id.ll_study, R.id.ll_course, R.id.ll_topic, R.id.ll_mine}) {
                AppRun.tap(last.findViewById(tab));
                AppRun.waitFor(() -> false, 1500);
                show(last);
            }
        }
    }
}

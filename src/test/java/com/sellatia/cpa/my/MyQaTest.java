package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.my.qa.ChapterListQAActivity;
import com.sellatia.cpa.ui.my.qa.MyQAActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's questions from the My tab, by time and by chapter. */
@RunWith(RobolectricTestRunner.class)
public class MyQaTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    private static boolean shows(Activity activity, String text) {
        CorrectTest.layOut(activity.getWindow().getDecorView());
        return AppRun.screen(activity).contains(text);
    }

    /** Taps the views with the id on the page in view (other subjects' pages lie beside it, out of the window). */
    private static void clickAll(android.view.View view, int id) {
        if (view.getId() == id && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            AppRun.tap(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickAll(((android.view.ViewGroup) view).getChildAt(i), id);
            }
        }
    }

    /** Whether a view with the id lies in the window (on the page in view). */
    private static boolean inView(android.view.View view, int id) {
        if (view.getId() == id && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (inView(((android.view.ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void myQuestionsByTimeThenByChapter() {
        MyTabTest.login();
        MainActivity main = MyTabTest.openMyTab().get();
        AppRun.tap(main.findViewById(R.id.miv_qa));
        Activity qa = AppRun.startNext();
        assertEquals(MyQAActivity.class, qa.getClass());
        // by time: the seed user's answered question in 会计
        assertTrue(AppRun.screen(qa), AppRun.waitFor(() -> shows(qa, "持续经营为什么是基本假设而不是会计基础？"), 10000));
        assertTrue(AppRun.screen(qa).contains("已答"));
        assertTrue(AppRun.screen(qa), !AppRun.screen(qa).contains("暂无数据"));
        assertTrue(!AppRun.screen(qa).contains("会计分期是不是也属于基本假设？")); // another user's

        AppRun.tap(qa.findViewById(R.id.tv_sort));
        assertTrue(AppRun.waitFor(() -> inView(qa.getWindow().getDecorView(), R.id.rb_obj), 10000));
        clickAll(qa.getWindow().getDecorView(), R.id.rb_obj); // objective topics, on the subject's page in view
        boolean chapters = AppRun.waitFor(() -> shows(qa, "第一章 总论"), 10000);
        assertTrue(AppRun.screen(qa), chapters);
        assertTrue(AppRun.screen(qa).contains("1条"));
        CorrectTest.tapRow(qa.getWindow().getDecorView(), "第一章 总论");
        AppRun.waitFor(() -> shows(qa, "第一节 会计基本假设与会计基础"), 2000);
        CorrectTest.tapRow(qa.getWindow().getDecorView(), "第一节 会计基本假设与会计基础");
        Activity chapter = AppRun.startNext();
        assertEquals(ChapterListQAActivity.class, chapter.getClass());
        assertTrue(AppRun.waitFor(() -> shows(chapter, "持续经营为什么是基本假设而不是会计基础？"), 10000));
    }
}

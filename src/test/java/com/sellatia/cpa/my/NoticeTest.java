package com.sellatia.cpa.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.sellatia.cpa.AppRun;
import com.sellatia.cpa.R;
import com.sellatia.cpa.base.WebActivity;
import com.sellatia.cpa.receiver.MyMessageReceiver;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.my.correct.CorrectActivity;
import com.sellatia.cpa.ui.notice.NoticeActivity;
import com.sellatia.cpa.ui.notice.NoticeDetailActivity;
import com.sellatia.cpa.ui.task.challenge.StudyTimeChallengeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import server.AppServer;

/**
 * A notice opened from its push notification, with its deep links. (The message
 * centre NoticeActivity is started only by the dead MyActivity and GXYActivity.)
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /** The user taps a push notification carrying these extras while the app runs. */
    private static Activity tapPush(String extras) {
        Intent opened = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra(MessageReceiver.EXTRA_TITLE, "斩六将CPA").putExtra(MessageReceiver.EXTRA_EXT, extras);
        new MyMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity detail = AppRun.startNext();
        assertEquals(NoticeDetailActivity.class, detail.getClass());
        return detail;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text is measured, so a touch lands on its link
    public void pushedNoticesOpenTheirTargets() {
        MyTabTest.login();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppRun.waitFor(AppRun::answered, 10000));
        AppRun.drainStarted();

        // a reply to the user's errata: the detail shows it and goes on to "my errata" of the subject
        Activity reply = tapPush("{\"id\":9001}");
        assertEquals("讲义勘误已回复", ((TextView) reply.findViewById(R.id.tv_notice_title)).getText().toString());
        Intent mine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CorrectActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("type_my", mine.getStringExtra("type"));
        assertEquals(1, mine.getIntExtra("subjectType", -1));
        @SuppressWarnings("unchecked")
        Map<String, Set<Long>> state = AppServer.store().state("my.notices", HashMap::new);
        assertTrue(state.get("read:" + AppServer.store().byPhone(MyTabTest.PHONE).id).contains(9001L));

        // a challenge notice by its letter id: the text ends in a link to the challenge
        Activity challenge = tapPush("{\"letterId\":8002}");
        TextView content = challenge.findViewById(R.id.tv_notice_content);
        assertEquals("本周学习时长挑战已开启。点击查看详情", content.getText().toString());
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[links.length - 1].onClick(content);
        assertEquals(StudyTimeChallengeActivity.class, MyTabTest.nextStarted());

        // a notice whose text holds a placeholder: the link of its param shows in its place, and a touch on it opens the page
        TextView outline = tapPush("{\"letterId\":8003}").findViewById(R.id.tv_notice_content);
        String text = outline.getText().toString();
        assertTrue(text, text.startsWith("考试大纲已更新，详见") && text.contains("https://h5.studyapp.example/outline"));
        touch(outline, text.indexOf("https"), MotionEvent.ACTION_DOWN);
        touch(outline, text.indexOf("https"), MotionEvent.ACTION_UP);
        assertEquals("https://h5.studyapp.example/outline", AppRun.sentIntent(WebActivity.class).getStringExtra("url"));
    }

    /** A finger on the character at this offset of the text. */
    private static void touch(TextView view, int offset, int action) {
        android.text.Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The message centre (only the dead MyActivity starts it) binds an interactive notice's row. */
    @Test
    public void messageCentreListsInteractiveNotice() {
        MyTabTest.login();
        NoticeActivity centre = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertTrue(AppRun.waitFor(() -> centre.getInteractiveNoticeFragment().getView() != null
                && AppRun.withText(centre.getInteractiveNoticeFragment().getView(), "讲义勘误已回复") != null, 10000));
    }
}

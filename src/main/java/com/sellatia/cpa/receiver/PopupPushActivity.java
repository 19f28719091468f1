/*
 * Activity opened by the push SDK for a system notification. It shows an empty layout, routes the
 * notification's extras, and then finishes. The routing matches
 * MyMessageReceiver.onNotificationOpened, but here the extras arrive as a map and targets start
 * from this activity. Each callback is recorded by LogSaveManager and timed between
 * MonitorTime.start and end.
 */
package com.sellatia.cpa.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.ui.LaunchActivity;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.notice.NoticeDetailActivity;
import com.sellatia.logsave.LogSaveManager;
import com.sellatia.logsave.monitor.MonitorTime;

import java.util.Map;

import org.json.JSONObject;

public class PopupPushActivity extends AndroidPopupActivity {
    public static final String TAG = "myreceiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogSaveManager.getInstance().record(Log.INFO,"/PopupPushActivity", "method:onCreate");
        MonitorTime.start();
        super.onCreate(savedInstanceState);
        // An empty FrameLayout gives the activity a content view without showing anything.
        FrameLayout rootView = new FrameLayout(this);
        setContentView(rootView);
        MonitorTime.end("com/sellatia/cpa/receiver/PopupPushActivity", "method:onCreate");
    }

    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extMap) {
        LogSaveManager.getInstance().record(Log.INFO,"/PopupPushActivity", "method:onSysNoticeOpened");
        MonitorTime.start();
        LogUtils.dTag(TAG, " title: " + title + ", content: " + content+ ", extMap: " + extMap);
        if (extMap != null) {
            try {
                // The map is wrapped in a JSONObject so the same has and getLong lookups apply.
                // getLong parses string values, so "12" gives 12.
                JSONObject jsonObject = new JSONObject(extMap);
                // id wins over letterId when both are present.
                if (MainActivity.Companion.isOpen() && jsonObject.has("id")) {
                    long id = jsonObject.getLong("id");
                    NoticeDetailActivity.Companion.newIntent(this, id);

                } else if(MainActivity.Companion.isOpen() && jsonObject.has("letterId")){
                    long letterId = jsonObject.getLong("letterId");
                    NoticeDetailActivity.Companion.newIntentLetterId(this, letterId);
                } else {
                    Intent it = new Intent(this, LaunchActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }
            } catch (Exception e) {
                LogUtils.dTag(TAG, "Unexpected: extras is not a valid json" + e.getMessage());
            }
        }
        // Runs even when the extras are null or parsing failed, so this activity does not stay on
        // screen.
        finish();// 结束当前Activity
        // finish() only schedules the close, so the timing covers the routing.
        MonitorTime.end("com/sellatia/cpa/receiver/PopupPushActivity", "method:onSysNoticeOpened");
    }
}

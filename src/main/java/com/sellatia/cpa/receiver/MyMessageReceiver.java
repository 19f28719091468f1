/*
 * Receives push callbacks from the Alibaba push SDK and logs each one, acting on two of them. A
 * received notification sends a local broadcast so in-app listeners can refresh a message count.
 * An opened notification has its extras parsed as JSON. If MainActivity is open, an id or letterId
 * is routed to NoticeDetailActivity; otherwise LaunchActivity starts. The other callbacks only
 * log.
 */
package com.sellatia.cpa.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.ui.LaunchActivity;
import com.sellatia.cpa.ui.MainActivity;
import com.sellatia.cpa.ui.notice.NoticeDetailActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义接收消息的Receiver
 *
 */
public class MyMessageReceiver extends MessageReceiver {
    public static final String TAG = "myreceiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        LogUtils.eTag(TAG, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // A local broadcast, so only receivers registered through LocalBroadcastManager in this
        // process get it. It carries no notification data.
        Intent intent = new Intent("com.sellatia.cpa.action.ACTION_REFRESH_MSG_COUNT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtils.eTag(TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 处理通知点击事件
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        LogUtils.eTag(TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // Null extras skip routing entirely, so nothing is opened.
        if (extraMap != null) {
            try {

                JSONObject jsonObject = new JSONObject(extraMap);
                // id is checked before letterId, so extras holding both, such as id 5 and letterId
                // 9, open notice 5.
                if (MainActivity.Companion.isOpen() && jsonObject.has("id")) {
                    long id = jsonObject.getLong("id");
                    // Uses the application context rather than the context passed to this
                    // callback.
                    NoticeDetailActivity.Companion.newIntent(MyApplication.Companion.getContext(), id);

                } else if (MainActivity.Companion.isOpen() && jsonObject.has("letterId")) {
                    long letterId = jsonObject.getLong("letterId");
                    NoticeDetailActivity.Companion.newIntentLetterId(MyApplication.Companion.getContext(), letterId);
                } else {
                    // Reached when MainActivity is not open, or when the JSON has neither key.
                    Intent it = new Intent(MyApplication.Companion.getContext(), LaunchActivity.class);
                    // NEW_TASK is required because the activity is started from an application
                    // context, not from an activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.Companion.getContext().startActivity(it);
                }
            } catch (Exception e) {
                // Catches malformed JSON, a non-numeric id that getLong rejects, or a failure
                // inside the routed calls; nothing is opened then.
                LogUtils.dTag(TAG, "Unexpected: extras is not a valid json" + e.getMessage());
            }
        }
    }

    /**
     * 无动作的通知点击
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        LogUtils.eTag(TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        LogUtils.eTag(TAG, "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        LogUtils.eTag(TAG, "onNotificationRemoved");
    }

}

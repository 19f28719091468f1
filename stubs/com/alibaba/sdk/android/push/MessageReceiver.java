// Stand-in for the unserved library Alibaba Cloud push (package com.alibaba.sdk.android.push): only
// the members this app calls. A BroadcastReceiver that turns a push intent into the subclass's
// callbacks. The intent the stand-in understands (the one the real service would deliver):
//   action ACTION_RECEIVE, EXTRA_TYPE "notification": onNotification(title, summary, extras map),
//       or onNotificationReceivedInApp(..., openType, openActivity, openUrl) when EXTRA_IN_APP is true;
//   action ACTION_RECEIVE, EXTRA_TYPE "message": onMessage(CPushMessage(messageId, title, content));
//   action ACTION_NOTIFICATION_OPENED: onNotificationOpened(title, summary, extras JSON), or
//       onNotificationClickedWithNoAction(...) when EXTRA_OPEN_TYPE is OPEN_TYPE_NONE;
//   action ACTION_NOTIFICATION_REMOVED: onNotificationRemoved(messageId).
// EXTRA_EXT carries the custom key/values as a JSON object string, e.g. {"id":"12"}.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_MESSAGE = "message";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXT = "extraMap";
    public static final String EXTRA_IN_APP = "inApp";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    public static final int OPEN_TYPE_APP = 1;
    public static final int OPEN_TYPE_ACTIVITY = 2;
    public static final int OPEN_TYPE_URL = 3;
    public static final int OPEN_TYPE_NONE = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String ext = intent.getStringExtra(EXTRA_EXT);
        int openType = intent.getIntExtra(EXTRA_OPEN_TYPE, OPEN_TYPE_APP);
        switch (intent.getAction()) {
            case ACTION_RECEIVE:
                if (TYPE_MESSAGE.equals(intent.getStringExtra(EXTRA_TYPE))) {
                    onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), title,
                            intent.getStringExtra(EXTRA_CONTENT)));
                } else if (intent.getBooleanExtra(EXTRA_IN_APP, false)) {
                    onNotificationReceivedInApp(context, title, summary, toMap(ext), openType,
                            intent.getStringExtra(EXTRA_OPEN_ACTIVITY), intent.getStringExtra(EXTRA_OPEN_URL));
                } else {
                    onNotification(context, title, summary, toMap(ext));
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                if (openType == OPEN_TYPE_NONE) {
                    onNotificationClickedWithNoAction(context, title, summary, ext);
                } else {
                    onNotificationOpened(context, title, summary, ext);
                }
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }

    /** The JSON object string of EXTRA_EXT as a map; empty when absent or not an object. */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) return map;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}

// Stand-in for the unserved library Tencent QQ open SDK (packages com.tencent.tauth, com.tencent.connect):
// only the members this app calls. QQ is looked up with the PackageManager (com.tencent.mobileqq);
// it is not installed here, so isQQInstalled is false and a share reports onError(UiError
// ERROR_QQ_NOT_INSTALLED) to its listener. With a QQ package installed (e.g. by a test), a share
// starts QQ's share activity (mqqapi://share/...) for result, and onActivityResultData turns the
// result into onComplete (RESULT_OK, EXTRA_RESPONSE JSON with "ret" 0), onError (other "ret") or
// onCancel (RESULT_CANCELED).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    public static final String EXTRA_RESPONSE = "key_response";

    private static final Map<Integer, IUiListener> PENDING = new HashMap<>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", REQUEST_QZONE_SHARE, params, listener);
    }

    /**
     * In this stub publishToQzone does exactly what shareToQzone does; in the QQ SDK it posts
     * text, local images or a video to Qzone rather than sharing a link.
     */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", REQUEST_QZONE_SHARE, params, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) return false;
        IUiListener pending;
        synchronized (PENDING) {
            pending = PENDING.remove(requestCode);
        }
        IUiListener target = listener != null ? listener : pending;
        if (target == null) return true;
        if (resultCode != Activity.RESULT_OK) {
            target.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        try {
            JSONObject json = response == null ? new JSONObject() : new JSONObject(response);
            int ret = json.optInt("ret", 0);
            if (ret == 0) {
                target.onComplete(json);
            } else {
                target.onError(new UiError(ret, json.optString("msg"), response));
            }
        } catch (Exception e) {
            target.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    private void share(Activity activity, String target, int requestCode, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", QQ_PACKAGE + " not found"));
            }
            return;
        }
        Uri.Builder uri = Uri.parse("mqqapi://share/" + target).buildUpon().appendQueryParameter("app_id", appId);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof List) {
                StringBuilder joined = new StringBuilder();
                for (Object item : (List<?>) value) {
                    if (joined.length() > 0) joined.append(';');
                    joined.append(item);
                }
                value = joined;
            }
            if (value != null) uri.appendQueryParameter(key, value.toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(QQ_PACKAGE);
        synchronized (PENDING) {
            PENDING.put(requestCode, listener);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            synchronized (PENDING) {
                PENDING.remove(requestCode);
            }
            if (listener != null) listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ cannot share", e.getMessage()));
        }
    }
}

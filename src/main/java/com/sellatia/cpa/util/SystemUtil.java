package com.sellatia.cpa.util;

import android.content.Context;
import android.os.Build;

/**
 * Device description sent with feedback.
 */
public class SystemUtil {

    /** e.g. "Xiaomi MI 8 / Android 10 (API 29) / app 1.2.0 (120)". */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL
                + " / Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + " / app " + APKVersionCodeUtils.getVerName(context)
                + " (" + APKVersionCodeUtils.getVersionCode(context) + ")";
    }
}

// Stand-in for Tencent Bugly (served as crashreport_upgrade, whose native libraries are for
// Android devices only and which reports to Tencent's hosts): a crash-report host service, not
// rebuilt. Only the call this app makes; it keeps the settings and sends nothing.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {

    private static String appId;
    private static CrashReport.UserStrategy strategy;

    public static void init(Context context, String id, boolean isDebug, CrashReport.UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
    }
}

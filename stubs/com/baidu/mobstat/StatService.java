// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat, served as mtj-sdk-circle, whose
// obfuscated classes fail the verifier under Robolectric and which reports to Baidu's hosts): an
// analytics host service, not rebuilt. Only the calls this app makes; it keeps the settings and
// sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private static boolean authorized;
    private static String appKey;
    private static String channel;
    private static boolean autoTrace;
    private static boolean started;

    public static void setAuthorizedState(Context context, boolean state) {
        authorized = state;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void autoTrace(Context context) {
        autoTrace = true;
    }

    public static void setAppChannel(Context context, String appChannel, boolean saveChannelWithCode) {
        channel = appChannel;
    }

    /** Statistics start only once the user has authorized them. */
    public static void start(Context context) {
        started = authorized;
    }
}

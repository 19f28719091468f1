// Stand-in for Tencent Bugly's CrashReport (see com.tencent.bugly.Bugly): only the members this
// app calls; it keeps the settings and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String userId;

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static class UserStrategy {
        private boolean uploadProcess;

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean upload) {
            uploadProcess = upload;
            return this;
        }
    }
}

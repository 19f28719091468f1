// Stand-in for the unserved library Alibaba Cloud push (package com.alibaba.sdk.android.push): only
// the members this app calls. Holds the one local CloudPushService of the process.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}

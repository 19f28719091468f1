// Stand-in for the unserved library Alibaba Cloud push (package com.alibaba.sdk.android.push): only
// the members this app calls. The vendor push channel is not present here, so registering it does
// nothing and messages keep coming through the main channel (MessageReceiver).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}

// Stand-in for the unserved library Alibaba Cloud push (package com.alibaba.sdk.android.push): only
// the members this app calls. A local push service: register gives this install a device id,
// bindAccount/unbindAccount keep the bound account in memory; callbacks run at once on the
// caller's thread. No server is contacted, so nothing is ever pushed by it.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private String account;

    public synchronized void register(Context context, CommonCallback callback) {
        if (context == null) {
            if (callback != null) callback.onFailed("-1", "context is null");
            return;
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) callback.onSuccess(deviceId);
    }

    public synchronized void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            if (callback != null) callback.onFailed("-1", "push service is not registered");
            return;
        }
        if (account == null || account.isEmpty()) {
            if (callback != null) callback.onFailed("-2", "account is empty");
            return;
        }
        this.account = account;
        if (callback != null) callback.onSuccess(account);
    }

    public synchronized void unbindAccount(CommonCallback callback) {
        if (deviceId == null) {
            if (callback != null) callback.onFailed("-1", "push service is not registered");
            return;
        }
        account = null;
        if (callback != null) callback.onSuccess("");
    }

    /** Null until register succeeds. */
    public synchronized String getDeviceId() {
        return deviceId;
    }

    /** Stand-in only: the account bound now, or null. */
    public synchronized String getAccount() {
        return account;
    }
}

// Stand-in for the unserved library Alibaba Cloud push (package com.alibaba.sdk.android.push): only
// the members this app calls. Result of a push service call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}

// Stand-in for the unserved library zhy okhttputils (package com.zhy.http.okhttp.callback): only the
// members this app calls. Receives a request's body as text, or the failure; both on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** call is null when the request could not even be built (e.g. a malformed url). */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}

// Stand-in for the unserved library zhy okhttputils (package com.zhy.http.okhttp.request): only the
// members this app calls. execute(callback) sends the request asynchronously through OkHttp and
// reports on the main thread: onResponse(body, id) for a 2xx answer, onError otherwise.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    /** The request id handed to the callback; the app never sets one, so it is 0. */
    private final int id = 0;

    public RequestCall(String url, Map<String, String> headers, Map<String, String> params) {
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    /**
     * This stub calls only onError or onResponse; okhttputils also calls the callback's onBefore
     * before the request and onAfter once it ends.
     */
    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request request;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            Request.Builder builder = new Request.Builder().url(urlBuilder.build());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), String.valueOf(header.getValue()));
            }
            request = builder.build();
        } catch (RuntimeException e) {
            if (callback != null) {
                utils.runOnMain(() -> callback.onError(null, e, id));
            }
            return;
        }
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    utils.runOnMain(() -> callback.onError(call, e, id));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        onFailure(call, new IOException("Canceled!"));
                    } else if (!response.isSuccessful()) {
                        onFailure(call, new IOException(
                                "request failed , reponse's code is : " + response.code()));
                    } else {
                        String body = response.body() != null ? response.body().string() : "";
                        if (callback != null) {
                            utils.runOnMain(() -> callback.onResponse(body, id));
                        }
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}

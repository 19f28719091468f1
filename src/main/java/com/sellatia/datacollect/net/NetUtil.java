/*
 * Posts batches of analytics entries over HTTP through one shared OkHttp client. sendCollect joins
 * each entry's toJsonString into a JSON array, gzips it, Base64-encodes it, posts it to the
 * collect URL and maps the reply to an integer code. An interceptor adds fixed headers to every
 * request and turns connection errors into a made-up 404 response. Transport errors, non-2xx
 * replies and replies without a code all end in DataCollectDBManager.CODE_NET_FAIL, the value
 * DataSend counts as a network failure.
 */
package com.sellatia.datacollect.net;

import android.util.Base64;

import com.sellatia.datacollect.DataCache;
import com.sellatia.datacollect.Log;
import com.sellatia.datacollect.entry.DataEntry;
import com.sellatia.datacollect.sql.DataCollectDBManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 *基于OKhttp
 */
class NetUtil {
    private static final String TAG = "NetUtil";
    /**
     * Volatile so that, with the double-checked locking in getInstance, other threads see a fully
     * built instance.
     */
    private static volatile NetUtil mSelf;

    public static NetUtil getInstance() {
        if (mSelf == null) {
            synchronized (NetUtil.class) {
                if (mSelf == null) {
                    mSelf = new NetUtil();
                }
            }
        }
        return mSelf;
    }

    /**
     * OkHttpClient共享,此类为okhttp单例
     */
    private OkHttpClient mOkHttpClient = null;

    private NetUtil() {
        // Connect, read and write each time out after 10 seconds.
        mOkHttpClient = new OkHttpClient.Builder()
                     .connectTimeout(10L, TimeUnit.SECONDS)
                     .readTimeout(10L, TimeUnit.SECONDS)
                     .writeTimeout(10L, TimeUnit.SECONDS)
                     .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl httpUrl = request.url();
                    // project_id is read from DataCache on every request, so a later change
                    // applies to the next upload.
                    request = request.newBuilder()
                            .url(httpUrl)
                            .addHeader("project_id", DataCache.project_id)
                            .addHeader("type", "android")
                            .addHeader("compress", "gzip")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .addHeader("Connection", "keep-alive")
                            .addHeader("Accept", "application/json")
                            .addHeader("debug", "false")
                            .build();
                    Log.d(TAG, "request url:" + request.url());
                    Log.d(TAG, "request method:" + request.method());
                    Log.d(TAG, "request header:" + request.headers().toString());
                    Response response = null;
                    try {
                        // Network exceptions are not rethrown but become a 404 response whose JSON
                        // body has code -99; since 404 is not a success, sendCollect still returns
                        // CODE_NET_FAIL.
                        response = chain.proceed(request);
                    } catch (UnknownHostException e) {
                        response = new Response.Builder()
                                .code(404)
                                .message("\u7f51\u7edc\u672a\u5f00")
                                .request(request)
                                .protocol(Protocol.HTTP_2)
                                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"code\":-99,\"msg\":\"\u7f51\u7edc\u5f02\u5e38\"}"))
                                .build();


                        Log.e(TAG, "\u7f51\u7edc\u672a\u5f00" + e.getMessage());
                    } catch (Exception e) {
                        response = new Response.Builder()
                                .code(404)
                                .message("Okhttp\u5f02\u5e38")
                                .protocol(Protocol.HTTP_2)
                                .request(request)
                                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"code\":-99,\"msg\":\"\u7f51\u7edc\u5f02\u5e38\"}"))
                                .build();
                        Log.e(TAG, "Okhttp\u5f02\u5e38" + e.getMessage());
                    }
                    Log.d(TAG, "response header:" + response.toString());
                    return response;
                }
            })
                    .build();


    }

    /**
     * 发送埋点到服务器
     *
     * @return 返回结果
     */
    public int sendCollect(List<DataEntry> collectList) {
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, getBodyStr(collectList));
            // The cpa.collect.url system property overrides the endpoint; otherwise the built-in
            // URL is used.
            final Request request = new Request.Builder().post(body).url(System.getProperty("cpa.collect.url", "https://sdk.collect.example/sdk_mobile")).build();
            Response response = mOkHttpClient.newCall(request).execute();
            // Only 2xx replies are parsed; others fall through to CODE_NET_FAIL.
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                Log.d(TAG, "response msg = " + responseStr);
                JSONObject object = new JSONObject(responseStr);
                if (object.has("code")) {
                    // The code must parse as a JSON int; a string or a long value makes the cast
                    // throw, and the method returns CODE_NET_FAIL.
                    return (int) object.get("code");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "response msg = timeout");
        }
        return DataCollectDBManager.CODE_NET_FAIL;
    }

    /**
     * 构造上报体
     *
     * @return 实体body
     */
    private String getBodyStr(List<DataEntry> collectList) {
        StringBuilder bodyStrNoGzip = new StringBuilder();
        // Builds the array by joining strings: entries A, B and C give "[A,B,C]", and a null list
        // gives "[]".
        bodyStrNoGzip.append("[");
        if (collectList != null) {
            Log.d(TAG, "collectList.size = " + collectList.size());

            for (int i = 0; i < collectList.size(); i++) {
                bodyStrNoGzip.append(collectList.get(i).toJsonString());
                if (i + 1 < collectList.size()) {
                    bodyStrNoGzip.append(",");
                }
            }
        }
        bodyStrNoGzip.append("]");
        Log.d(TAG, "bodyStrNoGzip = " + bodyStrNoGzip);
        String bodyStr = getBatchHttpEntityDe(bodyStrNoGzip.toString());
        Log.d(TAG, "bodyStr = " + bodyStr);
        return bodyStr;
    }


    /**
     * 格式化body字符串
     * @return Base64.encode(gzip),失败为空
     */
    private String getBatchHttpEntityDe(String bodyStr){
        try {
            // UTF-8 bytes are gzipped, then Base64-encoded with DEFAULT flags, which break the
            // output into lines; any failure sends an empty body.
            byte[] gzipBytes = gzipCompress(bodyStr.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(gzipBytes, Base64.DEFAULT);
        } catch (Exception ex) {
            return "";
        }
    }

    private static byte[] gzipCompress(byte[] body) throws IOException {
        ByteArrayOutputStream dataEr = null;
        GZIPOutputStream gzipCompressingEntity = null;
        try {
            dataEr = new ByteArrayOutputStream();
            gzipCompressingEntity = new GZIPOutputStream(dataEr);
            gzipCompressingEntity.write(body);
            // Closing finishes the gzip stream and writes its trailer, so the bytes are read only
            // after this; reading sooner would give a cut-off stream.
            gzipCompressingEntity.close();
            return dataEr.toByteArray();
        } finally {
            // Closes the stream when write throws before the close above.
            if (gzipCompressingEntity != null) {
                gzipCompressingEntity.close();
            }
        }

    }


}

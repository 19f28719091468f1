package com.sellatia.baidunetdisk.net;

import okhttp3.HttpUrl;

/**
 * Where the net-disk module sends Baidu's REST and OAuth requests. The host is a setting: the
 * system property cpa.baidu.url, else cpa.server.url, else http://localhost:8080/.
 */
public final class ApiConfig {

    public static final String BASE_URL = baseUrl();

    /** Streaming (m3u8) address of a net-disk file; same endpoint as RetrofitService's streaming. */
    public static final String API_VIDEO_URL = BASE_URL + "rest/2.0/xpan/file?method=streaming";

    private ApiConfig() {
    }

    /** BASE_URL parsed, for rewriting requests. */
    static HttpUrl baseHttpUrl() {
        return HttpUrl.get(BASE_URL);
    }

    private static String baseUrl() {
        String url = System.getProperty("cpa.baidu.url");
        if (url == null || url.trim().isEmpty()) {
            url = System.getProperty("cpa.server.url");
        }
        if (url == null || url.trim().isEmpty()) {
            url = "http://localhost:8080/";
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}

package com.sellatia.cpa.util;

import com.sellatia.cpa.MyApplication;

/**
 * Server addresses and ids the app needs. No host is built in: each comes from a Java system
 * property, so runs and tests point the app at the server they start.
 * <ul>
 * <li>{@code cpa.server.url}: base URL of the app's server (e.g. http://127.0.0.1:8080/), used for
 * every environment unless overridden per environment by {@code cpa.server.url.test},
 * {@code cpa.server.url.pre} or {@code cpa.server.url.prod}; the environment is the app setting
 * net_url_type (0 test, 1 pre-release, 2 production).</li>
 * <li>{@code cpa.wechat.url}: base URL of WeChat's OAuth API; defaults to the app's server.</li>
 * <li>{@code cpa.collect.project}: project id of the behaviour analytics.</li>
 * </ul>
 */
public final class Configs {

    public static final int NET_TEST = 0;
    public static final int NET_PRE = 1;
    public static final int NET_PROD = 2;

    /** Used only when no property names a server: the port the bundled server listens on by default. */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080/";

    private Configs() {
    }

    /** Base URL of the app's server for the environment chosen in the app's settings. */
    public static String getBaseUrl() {
        String key;
        switch (getNetUrlType()) {
            case NET_PRE:
                key = "cpa.server.url.pre";
                break;
            case NET_PROD:
                key = "cpa.server.url.prod";
                break;
            default:
                key = "cpa.server.url.test";
                break;
        }
        return withSlash(System.getProperty(key, System.getProperty("cpa.server.url", DEFAULT_SERVER_URL)));
    }

    /** Base URL for WeChat's OAuth calls (WeChatApiInterface). */
    public static String getWeChatUrl() {
        String url = System.getProperty("cpa.wechat.url");
        return url == null || url.isEmpty() ? getBaseUrl() : withSlash(url);
    }

    public static String getCollectProjectId() {
        return System.getProperty("cpa.collect.project", "cpa-android");
    }

    /** The app's net_url_type setting; test (0) when the application is not up yet. */
    public static int getNetUrlType() {
        try {
            return MyApplication.getContext().getNetUrlType();
        } catch (RuntimeException e) {
            return NET_TEST;
        }
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}

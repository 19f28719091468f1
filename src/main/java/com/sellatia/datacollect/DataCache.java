package com.sellatia.datacollect;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Values every event carries: project, device, app, session and login state. DataCollectManager
 * fills the device and app values at init and the login values on updateLogin; DataEntry reads
 * them when an event is built and when it is sent.
 */
public final class DataCache {

    /** Sent as the project_id header of every upload. */
    public static volatile String project_id = "";

    public static volatile boolean $isLogin = false;
    public static volatile String user_id = "";
    /** Id of the device before login; sent with a sign-up. */
    public static volatile String anonymous_id = "";
    /** Registration type of a sign-up; empty unless set. */
    public static volatile String register_id = "";

    public static volatile String $device_id = "";
    public static volatile String distinct_id = "";
    /** Created by DataEntry on first use, then kept for the life of the process. */
    public static volatile String session_id = "";
    /** Id of the current page view; renewed for each tracked event. */
    public static volatile String jx_track_id = "";

    public static volatile String $brand = "";
    public static volatile String $manufacturer = "";
    public static volatile String $device_mode = "";
    public static volatile String $os_version = "";
    public static volatile int $screen_height = 0;
    public static volatile int $screen_width = 0;
    public static volatile String $lib_version = "1.0.0";
    public static volatile String $app_version = "";
    public static volatile String $download_source = "";
    /** True only for events that come from a web page. */
    public static volatile boolean jx_js_source = false;
    /** Negative means no location is known; then neither coordinate is sent. */
    public static volatile double jx_longitude = -1;
    public static volatile double jx_latitude = -1;

    private DataCache() {
    }

    public static void updateTrackId() {
        jx_track_id = UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Turns the active network reported by ConnectivityManager into a short label. No context or any
 * exception gives UNKNOWN, and no active or connected network gives NONE. Wi-Fi gives WIFI, and
 * mobile links are grouped by the radio generation of their subtype.
 */
package com.sellatia.datacollect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Name of the current network for the jx_network_type property.
 */
public final class NetWorkUtil {

    private NetWorkUtil() {
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (other mobile types), "NONE" (not connected) or
     * "UNKNOWN" (cannot be read).
     */
    public static String getNetworkState(Context context) {
        if (context == null) {
            return "UNKNOWN";
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated like no network, so the result is NONE
            // rather than UNKNOWN.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Connected types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, are
            // reported as UNKNOWN, not NONE.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "UNKNOWN";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                // Subtypes not listed above, including NETWORK_TYPE_UNKNOWN, still count as a
                // mobile link.
                default:
                    return "MOBILE";
            }
        } catch (Exception e) {
            // getActiveNetworkInfo throws SecurityException without the ACCESS_NETWORK_STATE
            // permission, and that or any other failure ends here.
            return "UNKNOWN";
        }
    }
}

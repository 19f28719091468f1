/*
 * Watches connectivity broadcasts and reports the active network's transport to one listener, and
 * also offers static checks for whether any network or Wi-Fi is up. An instance keeps the
 * application context, registers its receiver in startWatch and removes it in stopWatch.
 * setNetChangeListener may be called at any time, and a null listener simply drops events. On each
 * broadcast the receiver asks ConnectivityManager for the current active network, so callbacks
 * report the present state rather than a proven change. Exceptions in the receiver and in
 * registration are swallowed.
 */
package com.sellatia.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetWatchdog {
    private static final String TAG = NetWatchdog.class.getSimpleName();
    private Context mContext;

    public interface NetChangeListener{
        void onWifiTo4G();
        void on4GToWifi();
        void onNetDisconnected();
    }

    private NetChangeListener mNetChangeListener;

    private IntentFilter mNetIntentFilter = new IntentFilter();
    /**
     * Calls on4GToWifi whenever the active network is Wi-Fi and onWifiTo4G whenever it is
     * cellular, even if the type is unchanged since the last broadcast; any other transport, or
     * missing capabilities, calls nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                Log.v(TAG, "onReceive" + intent);
                // Without a ConnectivityManager the broadcast is ignored.
                if ( context == null || manager == null){
                    return;
                }
                // Below API 23 the legacy NetworkInfo type decides; from API 23 on, the active
                // Network's capabilities decide.
                if (Build.VERSION.SDK_INT<23){
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    if (networkInfo!=null){
                        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if ( mNetChangeListener != null){
                                mNetChangeListener.on4GToWifi();
                            }
                        }
                        else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                            if ( mNetChangeListener != null){
                                mNetChangeListener.onWifiTo4G();
                            }
                        }
                    }
                    else if ( mNetChangeListener != null){
                        mNetChangeListener.onNetDisconnected();
                    }
                }
                else {
                    Network network = manager.getActiveNetwork();
                    // With no active network onNetDisconnected is called.
                    if (network!=null){
                        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
                        if (networkCapabilities!=null){
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                                if ( mNetChangeListener != null){
                                    mNetChangeListener.on4GToWifi();
                                }
                            }
                            else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                                if ( mNetChangeListener != null){
                                    mNetChangeListener.onWifiTo4G();
                                }
                            }
                        }
                    }
                    else if ( mNetChangeListener != null){
                        mNetChangeListener.onNetDisconnected();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    public NetWatchdog(Context context) {
        // Keeping the application context means register and unregister use the same context,
        // whatever context the caller passed.
        mContext = context.getApplicationContext();
        // Connectivity change is the only action the receiver listens for.
        mNetIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        mNetChangeListener = netChangeListener;
    }

    public void startWatch() {
        try {
            mContext.registerReceiver(mReceiver, mNetIntentFilter);
        } catch (Exception ignored) {
        }
    }

    public void stopWatch(){
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored here, so stopWatch may be called more than once.
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception ignored){}
    }

    /**
     * 返回网络是否连接
     */
    public static boolean hasNet(Context context) {
        ConnectivityManager cm = 
                (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the Wi-Fi and mobile entries separately and returns true if either one is
        // CONNECTED; a missing entry stays UNKNOWN and counts as not connected.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State wifiInfo = NetworkInfo.State.UNKNOWN;
        NetworkInfo.State gprsInfo = NetworkInfo.State.UNKNOWN;
        if (wifi != null) {
            wifiInfo = wifi.getState();
        }
        if (gprs != null) {
            gprsInfo = gprs.getState();
        }
        return NetworkInfo.State.CONNECTED == wifiInfo ||
                NetworkInfo.State.CONNECTED == gprsInfo;
    }

    /**
     * 返回当前是否连接WiFi
     */
    public static boolean isWIFIConnected(Context context) {
       // 判断网络连接状态
        boolean isConnected =false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (context == null){
            return isConnected;
        }
        // The result is true only when the active network is Wi-Fi; cellular, other transports, no
        // active network and null capabilities all leave it false.
        if (Build.VERSION.SDK_INT<23){
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo!=null){
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isConnected = true;
                }
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                    isConnected = false;
                }
            }
        }
        else {
            Network network = manager.getActiveNetwork();
            if (network!=null){
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
                if (networkCapabilities!=null){
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                        isConnected = true;
                    }
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                        isConnected = false;
                    }
                }
            }
        }
        return isConnected;
    }

}

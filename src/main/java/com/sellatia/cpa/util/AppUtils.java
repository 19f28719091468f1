/*
 * Static helpers for screen units and size, external storage space, opening URLs, ending all app
 * processes, reading the current user id, launching WeChat mini-program pages and checking
 * connectivity. They share no state; each reads what it needs from the given Context or the
 * application instance.
 */
package com.sellatia.cpa.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.mvp.bean.UserInfoBean;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

public class AppUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5: 10dp at density 2.75 gives 27.5+0.5, cast to
        // 28. If the density can't be read, the dp value is returned as pixels.
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {//有时候在极端情况或者意外情况下，会发生异常，这里捕获异常，解决闪退等bug
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 取SD卡空闲空间
     */
    public static long getAvailableSize() {
        // Reads the free space of the primary external storage root, which can differ from the
        // space the app is allowed to use.
        File dir = Environment.getExternalStorageDirectory();
        return dir.getFreeSpace();// 单位Byte
    }

    /**
     * px 转 dp
     */
    public static int px2dp(Context context, float pxValue) {
        // Inverse of dp2px: 100px at density 3.0 gives 33.33+0.5, cast to 33. On failure pxValue
        // is returned unchanged.
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {//有时候在极端情况或者意外情况下，会发生异常，这里捕获异常，解决闪退等bug
            return (int) pxValue;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取手机屏幕宽度 像素值
     *
     * @param activity 上下文
     * @return 像素值
     */
    public static int getPhoneWidthPixels(Context activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Without a WindowManager the metrics stay unfilled, so the width comes back as 0.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /**
     * 获取手机屏幕高度 像素值
     *
     * @param activity 上下文
     * @return 像素值
     */
    public static int getPhoneHeightPixels(Context activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Same fallback as the width: no WindowManager means 0.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * 调用浏览器打开网页
     */
    public static void viewUrl(Context context, String url) {
        // Any failure, such as no app handling the link, is printed and ignored, so callers get no
        // signal.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void killAppProcess() {
        // 注意:不能先杀掉主进程，否则逻辑代码无法继续执行,需先杀掉相关进程最后杀掉主进程
        ActivityManager mActivityManager = (ActivityManager) MyApplication.Companion.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
        // Every other process in the running-process list is killed before this one.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
            if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(runningAppProcessInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());

        // 结束当前进程
        System.exit(0);
    }

    /**
     * Returns 0 when no user info is loaded.
     */
    public static long getUserId() {
        long userID = 0;
        UserInfoBean userInfoBean = MyApplication.Companion.getContext().getUserInfo();
        if (userInfoBean != null) {
            userID = userInfoBean.getUserId();
        }
        return userID;
    }

    /**
     * 跳转到微信小程序加群页面
     */
    public static boolean goWeiXinAddQun(Context context, Integer subjectId) {
        // A new IWXAPI is created on each call with the fixed app id, and the mini-program opens
        // in its release build.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        StringBuilder sb = new StringBuilder();
        sb.append("/pages/joinGroup/Index2?channelId=52-56&activityId=8&subject=");
        // A null or zero subject leaves the query ending in "subject="; otherwise the id is
        // appended, so 7 gives "...&subject=7". Null is checked first, so the Integer is never
        // unboxed while null.
        if (subjectId == null || subjectId == 0) {
            sb.append("");
        } else {
            sb.append(subjectId);
        }
        req.path = sb.toString();                  // 拉起指定页面
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        // The result is sendReq's boolean, passed through unchanged.
        return api.sendReq(req);
    }

    /**
     * 跳转到微信小程序绑定微信页面
     */
    public static boolean goWeixinXCX2BindWX(Context context, String mobile) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // The mobile is concatenated as it is, so a null mobile yields "phone=null".
        req.path = "pages/Auth?phone=" + mobile;                  // 拉起指定页面
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        return api.sendReq(req);
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context mContext) {

        // A null context counts as offline.
        if (mContext == null) {
            return false;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // From Android 10, the active network's capabilities are checked. A cellular,
                // Wi-Fi or Ethernet transport counts as available; missing capabilities or any
                // other transport fall through to false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Network nw = connectivity.getActiveNetwork();
                    NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(nw);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return true;
                        }
                    }
                } else {
                    // Older versions use the active NetworkInfo's connected state, and an
                    // exception is logged and treated as offline.
                    try {
                        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            LogUtils.iTag("update_statut", "Network is available : true");
                            return true;
                        }
                    } catch (Exception e) {
                        LogUtils.iTag("update_statut", "" + e.getMessage());
                    }
                }
            }
        }
        LogUtils.iTag("update_statut", "Network is available : FALSE ");
        return false;
    }
}

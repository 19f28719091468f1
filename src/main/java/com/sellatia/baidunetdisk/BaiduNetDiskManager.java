package com.sellatia.baidunetdisk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sellatia.baidunetdisk.bean.AuthInfo;
import com.sellatia.baidunetdisk.model.DownLoadModelImp;
import com.sellatia.baidunetdisk.model.EventListener;
import com.sellatia.baidunetdisk.model.FileModel;
import com.sellatia.baidunetdisk.model.OpenFileListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Centre of the Baidu net-disk module: app key and download folder (set up by the app at start),
 * the OAuth token (AuthActivity hands it over, kept in SharedPreferences "baidu_net_disk"), the
 * download model, the event listeners and the app's handler for opening files.
 */
public class BaiduNetDiskManager {

    private static final String PREFS = "baidu_net_disk";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES_AT = "expires_at";

    private static volatile BaiduNetDiskManager sInstance;

    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AuthInfo mAuthInfo = new AuthInfo();
    private Application mContext;
    private String mDownloadPath;
    private DownLoadModelImp mDownLoadModel;
    private OpenFileListener mOpenFileListener;
    private volatile String mAccessToken;
    /** Time in milliseconds when the token stops being valid; 0 means no known end. */
    private volatile long mExpiresAt;

    public static BaiduNetDiskManager getInstance() {
        if (sInstance == null) {
            synchronized (BaiduNetDiskManager.class) {
                if (sInstance == null) {
                    sInstance = new BaiduNetDiskManager();
                }
            }
        }
        return sInstance;
    }

    private BaiduNetDiskManager() {
    }

    public BaiduNetDiskManager setApplicationContext(Application context) {
        mContext = context;
        return this;
    }

    public BaiduNetDiskManager setDownloadPath(String path) {
        mDownloadPath = path;
        return this;
    }

    public BaiduNetDiskManager appKey(String appKey) {
        mAuthInfo.setAppKey(appKey);
        return this;
    }

    /**
     * Reads the saved token and sets up the download model. Needs setApplicationContext first.
     */
    public void init() {
        if (mContext == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        mAccessToken = prefs.getString(KEY_TOKEN, null);
        mExpiresAt = prefs.getLong(KEY_EXPIRES_AT, 0L);
        getDownLoadModel();
    }

    public AuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    public synchronized DownLoadModelImp getDownLoadModel() {
        if (mDownLoadModel == null && mContext != null) {
            mDownLoadModel = new DownLoadModelImp(mContext);
        }
        return mDownLoadModel;
    }

    /**
     * True while a token is held and has not expired.
     */
    public static boolean isAuth() {
        BaiduNetDiskManager manager = getInstance();
        if (TextUtils.isEmpty(manager.mAccessToken)) {
            return false;
        }
        return manager.mExpiresAt == 0L || System.currentTimeMillis() < manager.mExpiresAt;
    }

    /** The OAuth token, or null before authorization. */
    public static String getAccessToken() {
        return getInstance().mAccessToken;
    }

    /** Folder for downloads; files/BaiduNetDisk when the app set none. */
    public static String getDownloadPath() {
        BaiduNetDiskManager manager = getInstance();
        if (manager.mDownloadPath == null && manager.mContext != null) {
            manager.mDownloadPath = new File(manager.mContext.getFilesDir(), "BaiduNetDisk").getAbsolutePath();
        }
        return manager.mDownloadPath;
    }

    /**
     * Keeps the token from the OAuth page (expiresIn in seconds; 0 or less: no known end) and sends
     * "auth_success". An empty token is ignored.
     */
    public static void authSuccess(String accessToken, long expiresIn) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        BaiduNetDiskManager manager = getInstance();
        manager.mAccessToken = accessToken;
        manager.mExpiresAt = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0L;
        if (manager.mContext != null) {
            manager.prefs().edit()
                    .putString(KEY_TOKEN, accessToken)
                    .putLong(KEY_EXPIRES_AT, manager.mExpiresAt)
                    .apply();
        }
        manager.sendBaiduNetEvent("auth_success", null);
    }

    /**
     * Opens the Baidu OAuth page; its result comes back through authSuccess.
     */
    public void requestAuthInfo() {
        if (mContext != null) {
            AuthActivity.Companion.newIntent(mContext, mAuthInfo);
        }
    }

    /**
     * Forgets the token and sends "exit_login".
     */
    public void exitLogin() {
        mAccessToken = null;
        mExpiresAt = 0L;
        if (mContext != null) {
            prefs().edit().remove(KEY_TOKEN).remove(KEY_EXPIRES_AT).apply();
        }
        sendBaiduNetEvent("exit_login", null);
    }

    public void registerEventListener(EventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterEventListener(EventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Hands the event to every registered listener on the main thread.
     */
    public void sendBaiduNetEvent(String code, Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(code, value);
        } else {
            mMainHandler.post(() -> dispatch(code, value));
        }
    }

    public void setOpenFileListener(OpenFileListener listener) {
        mOpenFileListener = listener;
    }

    /** Opens a downloaded file through the app's OpenFileListener. */
    public void openFile(FileModel file) {
        if (file != null && mOpenFileListener != null) {
            mOpenFileListener.onOpenFile(file);
        }
    }

    /** Plays the list from index through the app's OpenFileListener. */
    public void openVideoList(List<FileModel> list, int index) {
        if (list != null && !list.isEmpty() && mOpenFileListener != null) {
            mOpenFileListener.onOpenVideoList(list, index);
        }
    }

    /** Whether the app's player can play the file at path (by its extension). */
    public boolean isCanPlayVideo(String path) {
        return path != null && mOpenFileListener != null && mOpenFileListener.isCanPlayVideo(path);
    }

    private void dispatch(String code, Object value) {
        for (EventListener listener : mListeners) {
            listener.onBaiduEvent(code, value);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

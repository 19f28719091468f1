/*
 * Application stub that starts Sophix patching from attachBaseContext, the earliest point where it
 * has a context. It passes Sophix the installed version name, the metadata and a listener that
 * logs patch load results. The annotated nested class names MyApplication as the application that
 * Sophix hands control to.
 */
package com.sellatia.cpa;

import android.content.Context;
import android.util.Log;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication {
    private final String TAG = "SophixStubApplication";

    /**
     * The empty class has no body; it exists to carry the SophixEntry annotation, which points at
     * the real application class.
     */
    @SophixEntry(MyApplication.class)
    static class RealApplicationStub {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs right after super, so the base context is set before Sophix reads the package
        // info.
        initSophix();
    }

    private void initSophix() {
        // This default is kept if the package lookup throws.
        String appVersion = "0.0.0";
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
        }

        final SophixManager instance = SophixManager.getInstance();

        // Each setter returns the manager, so settings chain; initialize is called last, after the
        // context, version and listener are all set.
        instance.setContext(this)
                .setAppVersion(appVersion)
                .setSecretMetaData("YOUR_APP_ID",
                        "YOUR_APP_SECRET",
                        "YOUR_RSA_PRIVATE_KEY")
                .setEnableDebug(true)
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 1: patch loaded, 12: patch preloaded, takes effect after restart
                        if (code == 1) {
                            Log.i(TAG, "sophix load patch success!");
                        } else if (code == 12) {
                            Log.i(TAG, "sophix preload patch success. restart app to make effect.");
                        }
                    }
                }).initialize();
    }
}

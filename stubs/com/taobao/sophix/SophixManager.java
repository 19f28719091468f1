// Stand-in for the unserved library Sophix hotfix (package com.taobao.sophix): only the members this
// app calls. There is no patch server and no local patch here: initialize loads nothing, and
// queryAndLoadNewPatch tells the listener CODE_REQ_NOUPDATE ("no new patch") at once.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    public static final int CODE_REQ_NOUPDATE = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean initialized;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String appId, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enable) {
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        if (context == null) throw new IllegalStateException("setContext was not called");
        initialized = true;
    }

    public void queryAndLoadNewPatch() {
        if (!initialized || listener == null) return;
        listener.onLoad(0, CODE_REQ_NOUPDATE, "no new patch for app version " + appVersion, 0);
    }
}

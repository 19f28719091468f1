// Stand-in for the unserved library Sophix hotfix (package com.taobao.sophix): only the members this
// app calls. Told the outcome of each patch query/load.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}

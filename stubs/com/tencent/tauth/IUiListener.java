// Stand-in for the unserved library Tencent QQ open SDK (packages com.tencent.tauth, com.tencent.connect):
// only the members this app calls. Told the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}

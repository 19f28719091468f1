// Stand-in for the unserved library Tencent QQ open SDK (packages com.tencent.tauth, com.tencent.connect):
// only the members this app calls. Why a share failed.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

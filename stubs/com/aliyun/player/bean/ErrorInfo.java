// Stand-in for the unserved library Aliyun player (package com.aliyun.player): only the members this
// app calls. What onError reports.
package com.aliyun.player.bean;

public class ErrorInfo {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

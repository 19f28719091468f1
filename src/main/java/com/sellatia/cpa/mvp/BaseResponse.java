package com.sellatia.cpa.mvp;

import java.io.Serializable;

/**
 * Envelope of every reply from the app's server: code 0 is success (see DataHelper), any other
 * code is a failure described by msg; data carries the payload.
 */
public class BaseResponse<T> implements Serializable {

    private int code;
    private String msg;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

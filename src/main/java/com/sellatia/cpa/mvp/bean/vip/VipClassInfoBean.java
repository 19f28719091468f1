/*
 * Pairs an int status with an untyped data payload.
 */
package com.sellatia.cpa.mvp.bean.vip;

import java.io.Serializable;

public class VipClassInfoBean implements Serializable {

    public int status;
    public Object data;

    @Override
    public String toString() {
        return "VipClassInfoBean{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}

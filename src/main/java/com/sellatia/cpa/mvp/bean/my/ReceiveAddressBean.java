/*
 * Serializable delivery address for a user: receiver, phone, province, city, district, detail, a
 * default flag and timestamps.
 */
package com.sellatia.cpa.mvp.bean.my;

import java.io.Serializable;

public class ReceiveAddressBean implements Serializable {

    public Integer userId;
    public Integer id;
    public String receiver;
    public String province;
    public String city;
    public int isDefault;
    public String phone;
    public Long updateTime;
    public String district;
    public String detail;
    public Long createTime;

}

/*
 * Serializable address record with receiver, phone, and province, city, district and detail parts;
 * id and userId are boxed and may be null.
 */
package com.sellatia.cpa.mvp.bean.vip;

import java.io.Serializable;

public class UserAddressBean implements Serializable {
    public Long userId;
    public int isDefault;
    public Integer id;
    public String receiver;
    public String city;
    public String detail;
    public String phone;
    public String province;
    public String district;

}

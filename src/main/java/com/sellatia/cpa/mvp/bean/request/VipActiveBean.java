/*
 * Serializable activation request: activation code, phone and real name, VIP and class type ids,
 * and a user address bean.
 */
package com.sellatia.cpa.mvp.bean.request;

import com.sellatia.cpa.mvp.bean.vip.UserAddressBean;

import java.io.Serializable;

public class VipActiveBean implements Serializable {
    public String code;//激活码
    public String phone;//电话
    public String realName;//姓名
    public Integer vipId;
    public Integer classTypeId;// 课程类型id（代表是什么激活码）
    public UserAddressBean umsUserAddressQO;
}

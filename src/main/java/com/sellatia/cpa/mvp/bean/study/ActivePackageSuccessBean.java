/*
 * Serializable result describing an activated package: its id, name, subject, goods URL, VIP
 * status and deadline timestamp.
 */
package com.sellatia.cpa.mvp.bean.study;

import java.io.Serializable;

public class ActivePackageSuccessBean implements Serializable {
    public long deadline;// 到期时间(未到期:-1,时间戳
    public String goodsUrl;
    public int id;
    public String name;
    public int subjectType;//1:法学类,2:经济类,3:金融类,4:教育类,5:管理类，规定
    public int vipStatus;//开通状态 0：未开通  1：已开通
}

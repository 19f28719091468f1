/*
 * Serializable package entry for lists, with name, price, status codes, lecturers and tags;
 * getType returns -1 here and subclasses override it.
 */
package com.sellatia.cpa.mvp.bean.study;

import com.sellatia.cpa.base.Type;

import java.io.Serializable;
import java.util.List;

public class StudyPackageBean implements Type, Serializable {
    private String packageName; //课程包名字
    public String name; //课程包名字
    public int studyNumber;
    public String price;
    public int packageId;

    public Integer status;// 状态 0未付费 1已付款 2时间已到期
    public Integer vipStatus; // vip状态 0未开通 1已开通 2时间已到期


    public List<LecturerBean> lecturers;
    public List<String> tags;

    /**
     * Falls back to name when packageName is null, so either field can supply the name; an empty
     * packageName is still returned as is.
     */
    public String getPackageName() {
        if (packageName == null) {
            return name;
        }
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int getType() {
        return -1;
    }
}

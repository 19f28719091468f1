/*
 * Serializable summary of a listed senior: name, tags, avatars, study count, exam type, and the
 * plan id and duration tied to them.
 */
package com.sellatia.cpa.mvp.bean.study;

import java.io.Serializable;
import java.util.List;

public class SeniorsBean implements Serializable {
    public int id;
    public String name; //: 上榜学长的姓名
    public List<String> tags;
    public int studyNumber;
    public String descriptionText;
    public List<String> avatarImgs;
    public String avatar;
    public int examType;
    public Integer duration; //：学习该备考计划所花的时间
    public Integer planId;
}

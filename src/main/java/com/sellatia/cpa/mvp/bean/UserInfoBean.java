/*
 * User profile entity holding identity, contact details, coded demographic fields, address, exam
 * types, study status, third-party login data and VIP details. equals compares every profile field
 * by value, including the nested address and login objects through their own equals, but leaves
 * vipInfo out. Two profiles that differ only in VIP data are therefore equal.
 */
package com.sellatia.cpa.mvp.bean;

import java.util.Objects;

public class UserInfoBean extends BaseEntity {
    private long      userId;
    private String    phone;
    private String    avatar;
    private String    userName;
    private int       sex;//1男，2女
    private int       ageRangeType;//1:26岁以下，2：26-30岁，3：31-35岁，4：36-40岁，5：40岁以上
    private int       educationType;//1:本科，2：研究生，3：博士，4：博士后
    private MyAddressBean address;
    /**
     * Kept as one String although it lists integer exam types; no parsing happens in this class.
     */
    private String          examTypeArray;//报考试卷类型数组 Integer
    private int             learnStatus;//; 备考状态 1已锁定 2未确定：3调剂考生
    private WeiXinAuth      oauthDTO;
    /**
     * Accessed through isBack and setBack in the usual boolean bean naming style.
     */
    private boolean isBack;

    public String          env;//todo 等修改

    public VipInfo vipInfo;

    public WeiXinAuth getOauthDTO() {
        return oauthDTO;
    }

    public void setOauthDTO(WeiXinAuth oauthDTO) {
        this.oauthDTO = oauthDTO;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAgeRangeType() {
        return ageRangeType;
    }

    public void setAgeRangeType(int ageRangeType) {
        this.ageRangeType = ageRangeType;
    }

    public int getEducationType() {
        return educationType;
    }

    public void setEducationType(int educationType) {
        this.educationType = educationType;
    }

    public MyAddressBean getAddress() {
        return address;
    }

    public void setAddress(MyAddressBean address) {
        this.address = address;
    }

    public String getExamTypeArray() {
        return examTypeArray;
    }

    public void setExamTypeArray(String examTypeArray) {
        this.examTypeArray = examTypeArray;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public void setLearnStatus(int learnStatus) {
        this.learnStatus = learnStatus;
    }

    public boolean isBack() {
        return isBack;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserInfoBean that = (UserInfoBean) o;
        return userId == that.userId &&
                sex == that.sex &&
                ageRangeType == that.ageRangeType &&
                educationType == that.educationType &&
                learnStatus == that.learnStatus &&
                isBack == that.isBack &&
                Objects.equals(phone, that.phone) &&
                Objects.equals(avatar, that.avatar) &&
                Objects.equals(userName, that.userName) &&
                Objects.equals(address, that.address) &&
                Objects.equals(examTypeArray, that.examTypeArray) &&
                Objects.equals(oauthDTO, that.oauthDTO) &&
                Objects.equals(env, that.env);
    }

    /**
     * Static nested class, so it can be created without an enclosing profile.
     */
    public static class WeiXinAuth {
        public int    oauthType;
        public String nickName;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WeiXinAuth oauthDTO = (WeiXinAuth) o;
            return oauthType == oauthDTO.oauthType &&
                    Objects.equals(nickName, oauthDTO.nickName);
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing UserInfoBean and
     * cannot be created without one.
     */
    public class VipInfo{
        public int     id;
        public int examType;
        public int     teacherId;//班主任id
        public int     batchId;
        /**
         * Integer rather than int, so an absent class can stay null instead of reading as 0.
         */
        public Integer classId;
        public long    classStatus;
        public long    classTypeBeginTime;//课程开始时间
        public int     classTypeId;
        public int     vipId;
        public int     year;
        public String telephone;
        public String qrCodeImgUrl;
        public boolean isExpire;//是否到期
        public long qrCodeUploadTime;

    }
}

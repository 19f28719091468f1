/*
 * Serializable package detail: description and media, VIP state with server time and deadline, and
 * a list of Steps, each holding StudyInfo items with tags and lecturers. Step extends ExamStorable
 * and takes its storage id from IDUtil, so steps can be stored under that id. DailyPlanPackageInfo
 * names a linked daily plan package.
 */
package com.sellatia.cpa.mvp.bean.study;

import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamStorable;

import java.io.Serializable;
import java.util.List;

public class StudyPackageDetailBean implements Serializable {
    public String name; //课程包名字

    public int isFinished;// 0未完成/1已完成

    public boolean isRemove;// 是否要移除

    public int packageId;
    public int subjectType;
    public boolean isJoin;

    public String descriptionText;
    public String descriptionUrl;
    public List<String> avatarImgs;

    public int vipStatus;//开通状态 0：未开通  1：已开通
    /**
     * Taken from the server, so comparing it with deadline does not depend on the device clock.
     */
    public long nowTime;//当前时间戳 取服务器
    public long deadline;// 到期时间(未到期:-1,时间戳

    public String goodsUrl;// 商品url
    public String videoUrl;
    public String audioUrl;
    public String descriptionImg;

    public int studyNumber;

    public List<Step> steps;

    public static class Step extends ExamStorable implements Serializable{
        public int id;

        public int type;// 1:课程,2:考点密押,3:必考真题,4:机考模考,5:面授课,9:备考关卡

        public String name;// "选修课程"
        public String description; //"完成全部课程", 阶段描述（描述比名字长）
        public Long studyId;// 要调用接口获取课程列表
        public long beginTime; //: 开始时间
        public Integer planId;// 有planId就是计划的课程包，没有就是普通课程包
        public int packageId;// 需要使用packagerId调用接口获取课程列表

        public List<StudyInfo> studyInfos;
        /**
         * Passes this step to IDUtil.getStoreExamID, so the shape of the stored id is decided
         * there.
         */
        @Override
        public String getStoreExamID() {
            return IDUtil.getStoreExamID(this);
        }
    }

    public static class StudyInfo implements Serializable {
        public Long studyId;// 学习项目id 用于上报
        public int type;
//        1:课程,2:考点密押,3:必考真题,4:机考模考,5:面授课,9:备考关卡
//        10:VIP 11:直播课程
//        (12:局部密押 13:低聊课 14:综合密押
        public int isBought;
        // 专业默认为0，非专业课为是否已经购买
        public String name;//: 课程名
        /**
         * Counted in minutes, so 90 means one and a half hours.
         */
        public int studyDuration;//课程总时长（分钟数）

        public List<Tag> courseTags;
        public List<LecturerBean> courseLecturers;
    }

    public static class DailyPlanPackageInfo implements Serializable {
        public int packageId;
        public String packageName;
    }

    public DailyPlanPackageInfo dailyPlanPackageInfo;
    public static class Tag implements Serializable{
        public int id;
        public String content;//  标签描述
    }
}

package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

/**
 * 赛加的module 信息
 */
public class MockRaceInfoBean implements Serializable {

    /**
     * Descriptive data for one mock race. The times are epoch milliseconds.
     */
    public int subjectType;// 科目类型(0综合,1基础,2经济法,3会计,4审计,5税法)
    public String subject;// 科目类型文案

    public String ticketNumber;// 准考证号
    public long currentTime;//当前系统时间（小程序端毫秒数。如需本地显示时，请格式化为“yyyy-mm-dd hh:mm:ss”）
    public int gameStatus;// 当前状态  ( 0：未开始，1：报名中，2：进行中，3：已结束) 当type=3时，status只有为2
    public String coverPicture;// 背景图
    public long examBeginDay;// 考试开始时间（小程序端毫秒数。如需本地显示时，请格式化为“yyyy-mm-dd hh:mm:ss”）
    public long examEndDay;// 考试结束时间

    public long signBeginDay;// 报名开始时间（小程序端毫秒数）
    public long signEndDay;// 报名结束时间（小程序端毫秒数）

    public String avatar;// 头像
    public String userName;//用户名称
    public String poster;// 模考啦战绩生成用得海报
    public String shareUrl;// 分享链接
    public long paperId;//回顾的试卷Id
    public String content;// 横幅
    public String shareMainTitle;//分享主标题
    public String shareDeputyTitle;// 分享副标题

    public long mockId; //左上角的新增
    public int isFree; //判断是否时报名卡模式或者免费的话
    public long examId; //图片上的标识

    public int type; //3状态需要特殊处理的类型
    public int isContinue; // 是否继续作答
    public int examType; //考试类型
    public int typeType; //完成类型
}

/*
 * Declares the app-wide stored values: login state with access token and user id, the user's
 * profile, the chosen exam type and subject, the last chapter, course and exam point studied, and
 * several practice and display settings. Most values come as a getter with a matching setter or
 * save method, so one implementation holds both sides of each value. The interface itself fixes no
 * storage.
 */
package com.sellatia.cpa.base;

import com.sellatia.cpa.mvp.bean.ChapterBean;
import com.sellatia.cpa.mvp.bean.ExamPointBean;
import com.sellatia.cpa.mvp.bean.ExamTypeBean;
import com.sellatia.cpa.mvp.bean.GlobalSettingBean;
import com.sellatia.cpa.mvp.bean.UserInfoBean;
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicSettingBean;
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo;
import com.sellatia.cpa.mvp.bean.study.HomeSelectStudyCache;

/**
 * 全局使用的数据持久化数据
 * Written as Java getters and setters, so Kotlin callers may use either the property or the call.
 */

public interface AppModel {

    //保存accessToken
    void saveAccessToken(String accessToken);

    //获取用户id
    long getUserID();

    /**
     * 上一次登录的手机号
     */
    String getLastLoginPhone();

    /**
     * 保存上一次登录成功的手机号
     */
    void saveLastLoginPhone(String phone);

    //获取accessToken
    String getAccessToken();

    boolean isInit();

    void setInit(boolean init);

    /**
     * Declared apart from getAccessToken and getUserID, so how login is judged is left to the
     * implementation.
     */
    boolean isLogin();

    //用户信息
    void saveUserInfo(UserInfoBean userInfo);

    //获取用户信息
    UserInfoBean getUserInfo();


    /**
     * 修改所选考类型
     */
    ExamTypeBean getSelectExamType();

    void setSelectExamType(ExamTypeBean examType);

    ChapterBean getLastChapterPractice();

    void setLastChapterPractice(ChapterBean chapterBean);

    CoursePlayInfo getLastLeanCourse();

    void setLastLeanCourse(CoursePlayInfo coursePlayInfo);


    /**
     * 考点练习设置的状态
     */
    int getPracticeSetting();

    void setPracticeSetting(int type);

    //全局设置
    GlobalSettingBean getGlobalSetting();

    void setGlobalSetting(GlobalSettingBean data);

    /**
     * 是否显示去微信加群的提示
     */
    boolean isShowGoWXAddQun();

    /**
     * 首页选择的学习缓存
     */
    HomeSelectStudyCache getHomeSelectStudyCache();

    void saveHomeSelectStudyCache(HomeSelectStudyCache data);

    /**
     * Looks a subject up by an int type, unlike getSelectSubject, which returns the chosen one.
     */
    ExamTypeBean.Subject getSubjectByType(int type);

    ExamTypeBean.Subject getSelectSubject();

    void setSelectSubject(ExamTypeBean.Subject subject);

    //判断是否是会员
    boolean isVip();

    /**
     * Takes no arguments, so the implementation decides which stored values it clears.
     */
    void exitLogin();

    //笔记专题设置
    QuickTopicSettingBean getQuickTopicSetting();

    void setQuickTopicSetting(QuickTopicSettingBean data);

    /**
     * A float with no range declared here.
     */
    float getTopicTextScale();

    void setTopicTextScale(float scale);

    //最后一次的考点
    ExamPointBean.Item getLastExamPoint();

    void setLastExamPoint(ExamPointBean.Item examPoint);

    //是否已经显示过首页的引导页
    boolean isShowHomeGuide();

    void setIsShowHomeGuide(boolean show);

    //网络地址类型
    int getNetUrlType();

    /**
     * A plain int; which values are valid is left to the implementation and its callers.
     */
    void setNetUrlType(int type);
}

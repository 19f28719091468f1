package com.sellatia.cpa.base

import com.sellatia.cpa.mvp.bean.ChapterBean
import com.sellatia.cpa.mvp.bean.ExamPointBean
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.GlobalSettingBean
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicSettingBean
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo
import com.sellatia.cpa.mvp.bean.study.HomeSelectStudyCache

/**
 * 全局使用的数据持久化数据
 */

interface AppModel {

    //保存accessToken
    fun saveAccessToken(accessToken: String?)

    //获取用户id
    val userID:Long

    /**
     * 上一次登录的手机号
     */
    val lastLoginPhone:String

    /**
     * 保存上一次登录成功的手机号
     */
    fun saveLastLoginPhone(phone:String)

    //获取accessToken
    val accessToken: String?

    var isInit:Boolean

    /**
     * Checked by checkLogin before user-only actions.
     */
    val isLogin:Boolean

    //用户信息
    fun saveUserInfo(userInfo: UserInfoBean)

    //获取用户信息
    val userInfo: UserInfoBean?


    /**
     * 修改所选考类型
     */
    var selectExamType: ExamTypeBean?

    var lastChapterPractice: ChapterBean?

    var lastLeanCourse:CoursePlayInfo?


    /**
     * 考点练习设置的状态
     */
    var practiceSetting:Int

    //全局设置
    var globalSetting:GlobalSettingBean?

    /**
     * 是否显示去微信加群的提示
     */
    val isShowGoWXAddQun: Boolean

    /**
     * 首页选择的学习缓存
     */
    val homeSelectStudyCache:HomeSelectStudyCache

    /**
     * homeSelectStudyCache is read-only, so updates go through this method.
     */
    fun saveHomeSelectStudyCache(data:HomeSelectStudyCache)

    /**
     * Looks up a subject of the selected exam type by its code. Null when none is found.
     */
    fun getSubjectByType(type:Int):ExamTypeBean.Subject?

    var selectSubject:ExamTypeBean.Subject?

    //判断是否是会员
    val isVip:Boolean

    /**
     * Logging out should reset the values isLogin depends on.
     */
    fun exitLogin()

    //笔记专题设置
    var quickTopicSetting: QuickTopicSettingBean

    var topicTextScale:Float

    //最后一次的考点
    var lastExamPoint: ExamPointBean.Item?

    //是否已经显示过首页的引导页
    val isShowHomeGuide:Boolean

    /**
     * isShowHomeGuide is read-only, so it is changed through this setter.
     */
    fun setIsShowHomeGuide(show:Boolean)
    //网络地址类型
    var netUrlType:Int
}

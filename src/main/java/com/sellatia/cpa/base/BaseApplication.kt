/*
 * Keeps app-wide user and study state for the application, storing most of it in the private
 * SharedPreferences file named by PREFERENCE_NAME through the save and get helpers. Primitive
 * values are stored as native preference types, and every other object is stored as fastjson text.
 * The typed getters parse that text back and fall back to null or a default when parsing throws.
 * Login state is the stored token, and saveUserInfo and exitLogin also drive SellaTiaCollect
 * reporting, push account binding and EventBus posts. onCreate must run first, because prefs stays
 * null until then.
 */
package com.sellatia.cpa.base

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.LogUtils
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.event.ExitLoginEvent
import com.sellatia.cpa.mvp.bean.ChapterBean
import com.sellatia.cpa.mvp.bean.ExamPointBean
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.ExamTypeBean.Subject
import com.sellatia.cpa.mvp.bean.GlobalSettingBean
import com.sellatia.cpa.mvp.bean.HomePageTopicNumberBean
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicSettingBean
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo
import com.sellatia.cpa.mvp.bean.study.HomeSelectStudyCache
import com.sellatia.cpa.ui.course.play.CoursePlayManager
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.ThreadPoolUtils
import com.sellatia.logsave.LogSaveManager

import org.simple.eventbus.EventBus

/**
 * Declared abstract, so only a subclass can be the running application. It implements the AppModel
 * getters and setters on top of the preference helpers below.
 */
abstract class BaseApplication : Application(), AppModel {

    /**
     * Null until onCreate assigns it. While it is null, every save call is dropped because the
     * editor is null, and the getters return fallbacks without touching storage.
     */
    var prefs: SharedPreferences? = null

    /**
     * Holds the value most recently passed to setGlobalSetting or parsed by getGlobalSetting.
     */
    var mGlobalSettingBean: GlobalSettingBean? = null
    /**
     * Preference keys. Each one names a single stored entry, so renaming a key leaves the value
     * already saved under the old name unread.
     */
    val IS_INIT = "is_init"
    val IS_SHOW_GUIDE = "is_show_guide"
    val TOKEN = "TOKEN"
    val USER_INFO = "user_info"
    val SELECT_CATEGORY = "select_category"
    val SELECT_CATEGORY_CHILDREN = "select_category_children"
    val TOPIC_TEXT_SIZE_SCALE = "topic_text_size_scale"
    val LAST_LOGIN_PHONE = "last_login_phone"
    val GLOBALSETTING = "globalSetting"
    val QUICK_TOPIC_SETTING = "quick_topic_setting"
    val NET_URL_TYPE = "net_url_type"
    val LAST_LEARN_COURSE = "last_learn_course"
    val HOME_SELECT_STUDY_CACHE = "home_select_study_cache"
    val PRACTICE_TOPIC_SETTING = "practice_topic_setting"

    override fun onCreate() {
        super.onCreate()
        // initLog runs before prefs is assigned, so it cannot depend on any stored setting.
        initLog()

        prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    }

    /**
     * Turns off LogUtils output and starts LogSaveManager. Any exception is printed and swallowed,
     * so application start continues.
     */
    fun initLog() {
        try {
            LogUtils.getConfig().isLogSwitch = false
            LogSaveManager.getInstance().init(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes through apply, so the value is visible to readers at once but reaches disk
     * asynchronously.
     */
    fun save(key: String, value: Boolean) {
        val editor = if (prefs != null) prefs!!.edit() else null
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    /**
     * Chooses the storage type from the runtime type. String, Boolean, Int, Long and Float are
     * stored natively, null becomes an empty string, and any other object is written as its
     * fastjson text. Each value must be read back with the matching typed getter: an Int saved
     * under NET_URL_TYPE is read with getInt.
     */
    fun save(key: String, value: Any?) {
        val editor = if (prefs != null) prefs!!.edit() else null
        if (value is String) {
            editor?.putString(key, value)
        } else if (value is Boolean) {
            editor?.putBoolean(key, value)
        } else if (value is Int) {
            editor?.putInt(key, value)
        } else if (value is Long) {
            editor?.putLong(key, value)
        } else if (value is Float) {
            editor?.putFloat(key, value)
        } else if (value == null) {
            // An empty string keeps the key present instead of removing it. getUserInfo then
            // yields null whether parsing the empty text returns null or throws.
            editor?.putString(key, "")
        } else {
            editor?.putString(key, JSON.toJSONString(value))
        }
        editor?.apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return if (prefs != null) {
            prefs!!.getBoolean(key, defaultValue)
        } else false
    }

    /**
     * Returns defaultValue both when the key is absent and when prefs is still unset.
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        return if (prefs != null) {
            prefs!!.getFloat(key, defaultValue)
        } else defaultValue
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return if (prefs != null) {
            prefs!!.getInt(key, defaultValue)
        } else defaultValue
    }

    fun getString(key: String, defaultValue: String?): String? {
        return if (prefs != null) {
            prefs!!.getString(key, defaultValue)
        } else null
    }


    /**
     * A user counts as VIP when a stored user exists and its vipInfo is non-null. The contents of
     * vipInfo are not checked.
     */
    override fun isVip(): Boolean {
            val userInfo = getUserInfo()
            return !(userInfo == null || userInfo.vipInfo == null)
        }


    /**
     * Stored as an Int. getNetUrlType reads it back with 0 when nothing has been stored.
     */
    override fun setNetUrlType(type: Int) {
        save(NET_URL_TYPE, type)
    }

    override fun getNetUrlType(): Int {
        return getInt(NET_URL_TYPE, 0)
    }

    override fun isInit(): Boolean = getBoolean(IS_INIT, false)

    override fun setInit(init: Boolean) {
        save(IS_INIT, init)
    }

    /**
     * Parses the stored JSON on every call, so each call returns a freshly parsed object. A parse
     * exception is printed and yields null.
     */
    override fun getUserInfo(): UserInfoBean? {
        val json = getString(USER_INFO, "")
        var bean: UserInfoBean? = null
        try {
            bean = JSON.parseObject(json, UserInfoBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bean
    }

    /**
     * Returns 0 when no user is stored. getLastLeanCourse compares this value against the user id
     * saved with a course.
     */
    override fun getUserID(): Long = if (getUserInfo() != null) getUserInfo()!!.userId.toLong() else 0

    /**
     * Logged in means the stored token is non-empty. exitLogin stores an empty token, so this
     * turns false at once.
     */
    override fun isLogin(): Boolean = !StringUtils.isEmpty(getAccessToken())

    override fun saveAccessToken(accessToken: String) {
        save(TOKEN, accessToken)
    }

    override fun getAccessToken(): String? {
        return getString(TOKEN, null)
    }

    /**
     * Compares the previously stored user with the new one and reports one of three transitions to
     * SellaTiaCollect. A user being cleared is reported as a logout. A first user arriving while a
     * token exists is reported as a login, with a profile and app start, plus a post under
     * "login_userinfo_refresh". A different user object replacing an existing one is reported as a
     * profile update.
     */
    override fun saveUserInfo(userInfo: UserInfoBean?) {
        val last = getUserInfo()
        if (last != null && userInfo == null) {
            SellaTiaCollect.updateLogin(this, false, "")
        } else if (last == null && userInfo != null && isLogin) {
            SellaTiaCollect.updateLogin(this, true, userInfo.userId.toString())
            SellaTiaCollect.profileSet(this, userInfo)
            SellaTiaCollect.startApp(this, userInfo.userId.toLong())
            EventBus.getDefault().post(userInfo, "login_userinfo_refresh")
        } else if (last != null && userInfo != null && last != userInfo) {
            SellaTiaCollect.profileSet(this, userInfo)
        }
        // Must run before the save below, because afterwards the stored id would equal the new
        // one. For example, switching from user 7 to user 9 rebinds push, while saving user 7
        // again leaves the binding alone.
        if (getUserInfo()?.userId != userInfo?.userId) {
            bindPushService(userInfo)
        }

        save(USER_INFO, userInfo)

        if (userInfo != null) {
            // Posted after the save, so a subscriber that calls getUserInfo reads the new user.
            EventBus.getDefault().post(userInfo, "on_refresh_userinfo")
        }
    }

    override fun saveLastLoginPhone(phone: String) {
        save(LAST_LOGIN_PHONE, phone)
    }

    override fun getLastLoginPhone(): String? {
        return getString(LAST_LOGIN_PHONE, null)
    }

    /**
     * Kept in memory only: getLastChapterPractice never reads the database. The value is null
     * after a restart until set again, and exitLogin also clears it.
     */
    var chapterBean: ChapterBean? = null

    override fun getLastChapterPractice(): ChapterBean? = chapterBean

    /**
     * Updates the field, then looks up the stored last practice for the selected exam type and
     * subject. That record is deleted when its examId differs from the new storeExamID, and the
     * new bean is inserted or updated. Exceptions are swallowed, so the field changes even when
     * the database step fails.
     */
    override fun setLastChapterPractice(chapterBean: ChapterBean?) {
        this.chapterBean = chapterBean

        try {
            val exam = DBHelper.getUserLastPractice(this, getSelectExamType().dictCode, getSelectSubject().dictCode)
            if (exam?.examId != chapterBean?.storeExamID) {
                DBHelper.deleteExam(this, exam)
            }
            DBHelper.insertOrUpdateExam(this, chapterBean)
        } catch (e: Exception) {

        }

    }

    /**
     * Hands the block to the ThreadPoolUtils pool. Only an exception raised while submitting is
     * caught here, not one thrown later by the block on a pool thread.
     */
    fun execute(runnable: () -> Unit) {
        try {
            ThreadPoolUtils.getInstance().execute(runnable)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Kept in memory only, like chapterBean, and cleared by exitLogin.
     */
    var examPoint: ExamPointBean.Item? = null

    override fun getLastExamPoint(): ExamPointBean.Item? = examPoint

    /**
     * Follows the same steps as setLastChapterPractice, but finds the stored record through
     * DBHelper.getUserLastExamPoint.
     */
    override fun setLastExamPoint(examPoint: ExamPointBean.Item?) {
            this.examPoint = examPoint

            try {
                val exam = DBHelper.getUserLastExamPoint(this, getSelectExamType().dictCode, getSelectSubject().dictCode)
                if (exam?.examId != examPoint?.storeExamID) {
                    DBHelper.deleteExam(this, exam)
                }
                DBHelper.insertOrUpdateExam(this, examPoint)
            } catch (e: Exception) {

            }

        }

    /**
     * The token is cleared first so that isLogin is already false. saveUserInfo(null) then reports
     * the logout and, when a user was stored, calls bindPushService(null), which unbinds.
     * unBindPushService then unbinds once more before the in-memory practice state is cleared, the
     * two managers are shut down and "exit_login" is posted.
     */
    override fun exitLogin() {
        saveAccessToken("")
        saveUserInfo(null)
        unBindPushService()
        chapterBean = null
        examPoint = null
        BaiduNetDiskManager.getInstance().exitLogin()
        CoursePlayManager.getInstance().close()
        EventBus.getDefault().post(ExitLoginEvent(), "exit_login")
    }

    /**
     * Binds the push account formed by appending userId to env. For example, env "a" and id 12
     * give "a12". A null user unbinds instead. The callbacks only log, and any exception from the
     * push SDK is swallowed.
     */
    fun bindPushService(userInfo: UserInfoBean?) {
        try {
            val pushService = PushServiceFactory.getCloudPushService()

            if (userInfo != null) {
                pushService.bindAccount(userInfo.env + userInfo.userId, object : CommonCallback {
                    override fun onSuccess(response: String) {
                        LogUtils.dTag("luo", "bindAccount success account = " + userInfo?.env + userInfo!!.userId)
                    }

                    override fun onFailed(errorCode: String, errorMessage: String) {
                        LogUtils.dTag("luo", "bindAccount failed -- errorcode:" + errorCode
                                + " -- errorMessage:" + errorMessage)
                    }
                })
            } else {
                pushService.unbindAccount(object : CommonCallback {
                    override fun onSuccess(response: String) {
                        LogUtils.dTag("luo", "bindAccount success")
                    }

                    override fun onFailed(errorCode: String, errorMessage: String) {
                        LogUtils.dTag("luo", "bindAccount failed -- errorcode:" + errorCode
                                + " -- errorMessage:" + errorMessage)
                    }
                })
            }
        } catch (e: Exception) {
        }

    }


    /**
     * Unbinds whatever account the push service holds. The callbacks only log the outcome.
     */
    fun unBindPushService() {
        val pushService = PushServiceFactory.getCloudPushService()

        pushService.unbindAccount(object : CommonCallback {
            override fun onSuccess(response: String) {
                LogUtils.dTag("luo", "unbindAccount success")
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                LogUtils.dTag("luo", "unbindAccount failed -- errorcode:" + errorCode
                        + " -- errorMessage:" + errorMessage)
            }
        })
    }


    override fun getTopicTextScale(): Float {
        // Returns a default scale of 1.0f when nothing has been stored.
        return getFloat(TOPIC_TEXT_SIZE_SCALE, 1.0f)
    }

    override fun setTopicTextScale(scale: Float) {
        save(TOPIC_TEXT_SIZE_SCALE, scale)
    }

    /**
     * Filled lazily by the getters and replaced by the setters. After the first read they are not
     * reloaded from preferences.
     */
    private var selectExamType: ExamTypeBean? = null
    private var selectSubject: Subject? = null

    /**
     * Reads the stored exam type only while the cache is empty. When the key is absent, the
     * built-in JSON below is used: exam type dictCode 3 with six subjects, dictCode 1 to 6. A
     * stored value that fails to parse leaves the field null, and the !! on return then throws.
     */
    override fun getSelectExamType(): ExamTypeBean {

        if (selectExamType == null) {
            // Falls back to the built-in exam type with its subjects when nothing has been stored yet
            val json = getString(SELECT_CATEGORY, "{\n" +
                        "            \"id\":3,\n" +
                        "            \"parentId\":0,\n" +
                        "            \"children\":[\n" +
                        "                {\n" +
                        "                    \"id\":10,\n" +
                        "                    \"parentId\":3,\n" +
                        "                    \"dictType\":\"topic:subject:type\",\n" +
                        "                    \"dictTypeDescription\":\"科目类型\",\n" +
                        "                    \"dictCode\":1,\n" +
                        "                    \"dictCodeDescription\":\"会计\"\n" +
                        "                },\n" +
                        "                {\n" +
                        "                    \"id\":11,\n" +
                        "                    \"parentId\":3,\n" +
                        "                    \"dictType\":\"topic:subject:type\",\n" +
                        "                    \"dictTypeDescription\":\"科目类型\",\n" +
                        "                    \"dictCode\":2,\n" +
                        "                    \"dictCodeDescription\":\"审计\"\n" +
                        "                },\n" +
                        "                {\n" +
                        "                    \"id\":12,\n" +
                        "                    \"parentId\":3,\n" +
                        "                    \"dictType\":\"topic:subject:type\",\n" +
                        "                    \"dictTypeDescription\":\"科目类型\",\n" +
                        "                    \"dictCode\":3,\n" +
                        "                    \"dictCodeDescription\":\"经济法\"\n" +
                        "                },\n" +
                        "                {\n" +
                        "                    \"id\":13,\n" +
                        "                    \"parentId\":3,\n" +
                        "                    \"dictType\":\"topic:subject:type\",\n" +
                        "                    \"dictTypeDescription\":\"科目类型\",\n" +
                        "                    \"dictCode\":4,\n" +
                        "                    \"dictCodeDescription\":\"税法\"\n" +
                        "                },\n" +
                        "                {\n" +
                        "                    \"id\":14,\n" +
                        "                    \"parentId\":3,\n" +
                        "                    \"dictType\":\"topic:subject:type\",\n" +
                        "                    \"dictTypeDescription\":\"科目类型\",\n" +
                        "                    \"dictCode\":5,\n" +
                        "                    \"dictCodeDescription\":\"财管\"\n" +
                        "                },\n" +
                        "                {\n" +
                        "                    \"id\":15,\n" +
                        "                    \"parentId\":3,\n" +
                        "                    \"dictType\":\"topic:subject:type\",\n" +
                        "                    \"dictTypeDescription\":\"科目类型\",\n" +
                        "                    \"dictCode\":6,\n" +
                        "                    \"dictCodeDescription\":\"战略\"\n" +
                        "                }],\n" +
                        "            \"dictType\":\"global:exam:type\",\n" +
                        "            \"dictTypeDescription\":\"考试类型\",\n" +
                        "            \"dictCode\":3,\n" +
                        "            \"dictCodeDescription\":\"注册会计师\"\n" +
                        "        }")
            try {

                selectExamType = JSON.parseObject(json, ExamTypeBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return selectExamType!!
    }

    /**
     * Updates the cache and saves the exam type as JSON. It does not touch selectSubject, so a
     * subject from the previous exam type stays selected until setSelectSubject is called.
     */
    override fun setSelectExamType(examType: ExamTypeBean) {
        selectExamType = examType

        save(SELECT_CATEGORY, examType)
    }

    /**
     * Searches the selected exam type's children in order by dictCode. With the built-in default,
     * type 4 returns the child with id 13 and type 7 returns null.
     */
    override fun getSubjectByType(type: Int): Subject? {
        for (item in getSelectExamType().children) {
            if (item.dictCode == type) {
                return item
            }
        }
        return null
    }

    /**
     * Uses the cached subject first, then the stored JSON, then the first child of the exam type.
     * Parse exceptions are ignored. With nothing stored and the built-in default, the result is
     * the child with dictCode 1 and id 10.
     */
    override fun getSelectSubject(): Subject {
        if (selectSubject == null) {
            try {
                val json = getString(SELECT_CATEGORY_CHILDREN, "")
                selectSubject = JSON.parseObject(json, Subject::class.java)
                LogUtils.vTag("luo", "getSelectSubject $json")
            } catch (e: Exception) {
            }
        }

        if (selectSubject == null) {
            // Requires the exam type to have at least one child. An empty children list makes this
            // index throw.
            selectSubject = getSelectExamType().children[0] as Subject
        }

        LogUtils.vTag("luo", "getSelectSubject selectSubject = " + selectSubject?.dictCodeDescription)

        return selectSubject!!
    }

    override fun setSelectSubject(subject: Subject) {
        selectSubject = subject

        save(SELECT_CATEGORY_CHILDREN, subject)
    }

    /**
     * Saving null stores an empty string through save.
     */
    override fun setGlobalSetting(data: GlobalSettingBean?) {
        mGlobalSettingBean = data
        save(GLOBALSETTING, mGlobalSettingBean)
    }

    /**
     * Parses on every call. If parsing throws, the last value held in mGlobalSettingBean is
     * returned instead.
     */
    override fun getGlobalSetting(): GlobalSettingBean? {
        val json = getString(GLOBALSETTING, "")
        try {
            mGlobalSettingBean = JSON.parseObject(json, GlobalSettingBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mGlobalSettingBean
    }

    override fun isShowHomeGuide(): Boolean {
        return getBoolean(IS_SHOW_GUIDE, false)
    }

    override fun setIsShowHomeGuide(show: Boolean) {
        save(IS_SHOW_GUIDE, show)
    }

    override fun setPracticeSetting(type: Int) {
        save(PRACTICE_TOPIC_SETTING, type)
    }

    override fun getPracticeSetting(): Int {
        return getInt(PRACTICE_TOPIC_SETTING, 0)
    }

    /**
     * Stamps the current userID before saving so that getLastLeanCourse can reject the course for
     * another user. A null argument stores an empty string.
     */
    override fun setLastLeanCourse(coursePlayInfo: CoursePlayInfo?) {
        if (coursePlayInfo != null) coursePlayInfo.userId = userID

        save(LAST_LEARN_COURSE, coursePlayInfo)
    }

    /**
     * Returns the stored course only when its userId equals the current userID. For example, a
     * course saved under 42 gives null after logout, because userID is then 0. Parse exceptions
     * also give null.
     */
    override fun getLastLeanCourse(): CoursePlayInfo? {

        try {
            val json = getString(LAST_LEARN_COURSE, "")
            LogUtils.vTag("luo", "getLastLeanCourse str = " + json)

            val data = JSON.parseObject(json, CoursePlayInfo::class.java)

            if (data?.userId == userID) return data

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun setQuickTopicSetting(data: QuickTopicSettingBean?) {
        save(QUICK_TOPIC_SETTING, data)
    }

    /**
     * Never returns null. A missing or unparseable value yields a new default
     * QuickTopicSettingBean.
     */
    override fun getQuickTopicSetting(): QuickTopicSettingBean {
        val json = getString(QUICK_TOPIC_SETTING, "")
        try {
            val data = JSON.parseObject(json, QuickTopicSettingBean::class.java)
            if (data != null) return data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return QuickTopicSettingBean()
    }

    /**
     * Exactly the inverse of isVip.
     */
    override fun isShowGoWXAddQun(): Boolean = !isVip

    override fun saveHomeSelectStudyCache(data: HomeSelectStudyCache) {
        save(HOME_SELECT_STUDY_CACHE, data)
    }

    /**
     * If parsing throws, builds a default that is not saved. It uses the exam type's first subject
     * and two entries with type 3 and type 4.
     */
    override fun getHomeSelectStudyCache(): HomeSelectStudyCache {

        val json = getString(HOME_SELECT_STUDY_CACHE, "")
        try {
            return JSON.parseObject(json, HomeSelectStudyCache::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            val cache = HomeSelectStudyCache()
            cache.selectSubject = getSelectExamType().children[0] as Subject
            cache.selectTypeList = ArrayList()
            val paper = HomePageTopicNumberBean.Data()
            paper.type = 3
            cache.selectTypeList.add(paper)
            val exam = HomePageTopicNumberBean.Data()
            exam.type = 4
            cache.selectTypeList.add(exam)

            return cache
        }

    }

    companion object {

        /**
         * Name of the private preferences file opened in onCreate.
         */
        val PREFERENCE_NAME = "app_conf"
    }
}

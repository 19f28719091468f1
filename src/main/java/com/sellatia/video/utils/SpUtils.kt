/*
 * Keeps a few app settings in one private SharedPreferences file. save picks the typed put method
 * from the value's runtime type and writes with apply, which does not block. The getters read the
 * same file. Both feature flags default to true until they are first written.
 */
package com.sellatia.video.utils

import android.content.Context

//缓存一些变经常需要展示的参数配置
object SpUtils {

    /**
     * Every method reads or writes this one file, so keys are shared across all callers.
     */
    private val PREFERENCE_NAME = "video_conf"

    val ANTHOLOGY_VIEW_AUTO_SWITCH = "anthology_view_auto_switch"

    val TAG_AUTO_SHOW = "tag_auto_show"


    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法

     */
    fun save(context: Context, key: String, value: Any?) {
        val sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // A type not listed here, such as Double, writes nothing, though apply still runs.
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
        }else if(value ==null){//情况缓存
            // Null stores an empty string instead of removing the key, so getString then returns
            // "" and not the caller's default.
            editor?.putString(key,"")
        }
        editor?.apply()

    }

    fun getString(context: Context, key: String, defaultValue: String?): String? {
        val sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        return sp?.getString(key, defaultValue)


    }


    fun getLong(context: Context, key: String): Long? {
        val sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        // A key that was never written reads as 0.
        return sp?.getLong(key, 0)


    }

    fun getBoolean(context: Context, key: String, def: Boolean): Boolean =
            context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, def)


    /**
     * 设置花絮 列表是否开启播放放
     *
     */
    fun setAnthologyViewAutoSwitch(context: Context, on: Boolean) {
        save(context, ANTHOLOGY_VIEW_AUTO_SWITCH, on)
    }

    /**
     * 获取花絮 列表是否开启播放
     *
     */
    fun getAnthologyViewAutoSwitch(context: Context): Boolean {
        return getBoolean(context, ANTHOLOGY_VIEW_AUTO_SWITCH, true)
    }

    /**
     * 设置是否自动显示标签
     *
     */
    fun setTagAutoShow(context: Context, on: Boolean) {
        save(context, TAG_AUTO_SHOW, on)
    }

    /**
     * 获取是否自动显示标签
     *
     */
    fun getTagAutoShow(context: Context): Boolean {
        return getBoolean(context, TAG_AUTO_SHOW, true)
    }

}

/*
 * Top-level helpers for density-based pixel conversion, tagged logging, login gating, regex
 * replacement, JSON-based object conversion, subject-name formatting and navigation to
 * MainActivity. The pixel and login helpers read MyApplication.context, so it must be set before
 * they are called.
 */
package com.sellatia.cpa

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.WindowManager

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.ui.MainActivity
import com.sellatia.cpa.util.LoginHelper
import com.sellatia.cpa.util.StringUtils

import java.util.regex.Pattern

/**
 * Scales by display density and adds 0.5 before truncating, so 3 dp at density 2.75 gives 8.75,
 * which becomes 8 px.
 */
fun Any.dp(dp: Int) :Int{
    val metrics = DisplayMetrics()
    (MyApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
    return (dp * metrics.density + 0.5f).toInt()
}

fun Any.LogV(log:String){
    LogUtils.vTag("luo",log)
}

/**
 * Returns false and starts the login check when the user is not logged in.
 */
fun checkLogin(context: Context): Boolean {
    if (!MyApplication.context.isLogin) {
        LoginHelper.newInstance(context).checkLogin()
        return false
    }
    return true
}

fun regReplace(content:String,pattern:String,newString:String):String{
    val m = Pattern.compile(pattern).matcher(content)
    return m.replaceAll(newString)
}

/**
 * Converts by serialising the receiver to JSON text and parsing that text as clazz.
 */
fun <T> Any?.parseObject(clazz:Class<T>):T?{
    return JSON.parseObject(JSON.toJSONString(this),clazz)
}

fun getSubjectBySubjectType(exam: ExamTypeBean,subjectType:Int):ExamTypeBean.Subject?{
    for(subject in exam.children){
        if(subject.dictCode == subjectType)
            return subject
    }
    return null
}


fun getSubjectString(exam: ExamTypeBean,subjects:String?):String{
    var str = ""
    if(StringUtils.isEmpty(subjects))
        return str
    val split = subjects?.split(",")
    try {
        for(i in split!!.indices){
            str += "+《${getSubjectBySubjectType(exam,Integer.parseInt(split[i]))?.dictCodeDescription}》"
        }
        // Drops the leading plus, so codes "1,2" give "《A》+《B》". A non-numeric code jumps to the
        // catch, which returns the partly built string unchanged.
        str = str.substring(1)
    }catch (e:Exception){
        e.printStackTrace()
    }
    return str
}

fun intentToMain(context: Context,type:String?){
    val intent = Intent(context, MainActivity::class.java)
    // An open MainActivity is reused and brought to the top; otherwise the task is cleared and
    // started anew.
    if (MainActivity.isOpen){
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }else{
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    if(!StringUtils.isEmpty(type))
        intent.putExtra("type",type)
    context.startActivity(intent)
}

/*
 * Runs queued Runnables one at a time in ascending priority order. add and next update completeMap
 * and then call noticeRunNext. noticeRunNext starts the lowest incomplete priority, but only while
 * it is still not run, so a running task holds back later ones until next reports it. Each
 * Runnable runs synchronously inside the add or next call that starts it.
 */
package com.sellatia.cpa.util

import com.blankj.utilcode.util.LogUtils
import kotlin.properties.Delegates

class RunHelper {
    var runMap: HashMap<Int,Runnable> by Delegates.notNull<HashMap<Int,Runnable>>()
    var completeMap: HashMap<Int,Int> by Delegates.notNull<HashMap<Int,Int>>()
    init {
        runMap = HashMap()
        completeMap = HashMap()
    }
    /**
     * Adding a priority again replaces its runnable and resets it to not run. For example, add(2)
     * then add(1) runs nothing at first, because key 1 is absent, and then runs task 1.
     */
    fun add(priority:Int, runnable: Runnable){
        showLog("add $priority")
        runMap!![priority] = runnable
        completeMap!![priority] = STATUS_NOT_RUN
        noticeRunNext()
    }

    fun showLog(str: String) {
        LogUtils.vTag("RunHelper",str)
    }

    fun next(complete:Int){
        showLog("next $complete")
        completeMap!![complete] = STATUS_COMPLETE
        noticeRunNext()
    }

    private fun noticeRunNext() {
        val lastWaiteIndex = getLastWaiteIndex()
        showLog("getLastWaiteIndex = $lastWaiteIndex")
        if (completeMap!![lastWaiteIndex] == STATUS_NOT_RUN) {
            completeMap!![lastWaiteIndex] = STATUS_RUNNING
            runMap!![lastWaiteIndex]?.run()
        }

    }

    //获取最后一单准备执行(序号靠后的未完成&并且在此之前全部完成)的未完成工作
    fun getLastWaiteIndex():Int{
        // Keys are scanned from 1 up to the map size, so they must be contiguous. With keys 1
        // (complete) and 3, the size of 2 makes the scan return 2, which has no status, so task 3
        // never starts.
        for (item in PRIORITY_1..completeMap!!.size){
            if (completeMap!![item] != STATUS_COMPLETE){
                return item
            }else{
                if (item == completeMap!!.size){
                    //已经退出尾端
                    return -1
                }
            }
        }
        return -1
    }

    //最后所有全部执行完毕
    fun lastAllComplete(index:Int):Boolean{
        if (index == 0){
            return true
        }
        return if (completeMap!![index] != STATUS_COMPLETE){
            false
        }else{
            lastAllComplete(index - 1)
        }
    }

    companion object {
        var PRIORITY_1 = 1
            private set
        var PRIORITY_2 = 2
            private set
        var PRIORITY_3 = 3
            private set
        var PRIORITY_4 = 4
            private set
        var PRIORITY_5 = 5
            private set
        var PRIORITY_6 = 6
            private set
        var PRIORITY_7 = 7
            private set
        var PRIORITY_8 = 8
            private set
        var STATUS_NOT_RUN = 1
            private set
        var STATUS_RUNNING = 2
            private set
        var STATUS_COMPLETE = 3
            private set
    }

}

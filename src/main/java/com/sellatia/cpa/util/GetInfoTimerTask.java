/*
 * Runs one TimerTask repeatedly on a java.util.Timer created in the constructor. Set the interval
 * and task through the constructor or setTime and setTimerTask, then call start; cancel stops both
 * the Timer and the task. A TimerTask can be scheduled only once, and a cancelled Timer rejects
 * new work, so restarting needs a new instance and a new task.
 */
package com.sellatia.cpa.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义TimerTask定时器
 */

public class GetInfoTimerTask {

    private TimerTask mTimerTask;
    private Timer mTimer;
    //定时器时间
    private long mTime;

    /**
     * 定时器执行计划
     * @param time 定时器的执行间隔
     * @param timerTask 定时器任务
     */
    public GetInfoTimerTask(long time, TimerTask timerTask){
        this.mTimerTask = timerTask;
        mTime = time;
        if(mTimer == null){
            mTimer = new Timer();
        }
    }

    /**
     * 创建定时器对象
     */
    public GetInfoTimerTask(){
        if(mTimer == null){
            mTimer = new Timer();
        }
    }

    /**
     * 设置定时器执行时间
     */
    public void setTime(long time){
        mTime = time;
    }

    /**
     * 定时器执行任务
     */
    public void setTimerTask(TimerTask task){
        mTimerTask = task;
    }


    /**
     * 启动定时器任务
     */
    public void start(){
        if(mTimer != null){
            // The first run is immediate (delay 0), and later runs follow every mTime
            // milliseconds. A period of 0 or less throws IllegalArgumentException, and scheduling
            // the same task twice throws IllegalStateException.
            mTimer.schedule(mTimerTask,0,mTime);
        }
    }


    /**
     * 取消定时器任务
     */
    public void cancel(){
        if(mTimer != null){
            mTimer.cancel();
            if(mTimerTask != null){
                mTimerTask.cancel();
            }
        }
    }

}

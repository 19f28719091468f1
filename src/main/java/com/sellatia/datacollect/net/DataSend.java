/*
 * Runs one background thread that pulls a batch of stored entries from the database, posts it
 * through NetUtil and writes the result back to the database, over and over. When nothing is left
 * to send, or after repeated network failures, the thread waits on a shared lock. It wakes when
 * sendUpload notifies it, or when a ten-minute timer task turns force-send on and calls
 * sendUpload. The flags mIsUpload and mIsForceSend tie the thread, the timer and outside callers
 * together, and a failure counter decides when retrying stops.
 */
package com.sellatia.datacollect.net;

import com.sellatia.datacollect.Log;
import com.sellatia.datacollect.entry.DataEntry;
import com.sellatia.datacollect.sql.DataCollectDBManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *上报
 */
public class DataSend {
    private static final String TAG = "DataSend";
    private static final int MAX_UPLOAD_NUM=5;
    /**
     * Starts at 1 and grows by one per failed send; reaching MAX_UPLOAD_NUM, after four failures
     * in a row (2, 3, 4, 5), pauses the thread. Static, so shared by all instances.
     */
    private static volatile int mCurTimeOutNum=1;
    /**
     * Passed to the database query; cleared each time the thread goes idle and set again by the
     * timer.
     */
    private volatile boolean mIsForceSend = true;
    private Object mUploadSyncObj = new Object();
    private UploadRunnable mUploadRun = new UploadRunnable();
    /**
     * False only while the thread is idle and waiting; the timer checks it so it wakes only an
     * idle thread.
     */
    public static volatile boolean mIsUpload=true;
    private Thread mUploadThread;
    public static volatile boolean mIsUploadError = false;
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static final long MAX_TIMER_TIME = 10 * 60 * 1000L;
    /**
     * 构造
     */
    public DataSend() {
        mIsForceSend = true;
        // The timer and task are created before start because the thread uses both on its first
        // pass.
        mUploadThread = new Thread(mUploadRun, "data_collect_thread");
        mTimer = new Timer();
        mSendTimerTask=new SendTimerTask();
        mUploadThread.start();
    }

    /**
     * 设置是否强制发送
     *
     * @param isForceSend true 强制发送
     */
    public void updateForceSend(boolean isForceSend) {
        mIsForceSend = isForceSend;
    }
    /**
     * Timer模拟任务类
     */
    private class SendTimerTask extends TimerTask{
        @Override
        public void run() {
            Log.d(TAG, "SendTimerTask");
            try {
                // 执行要定时执行的任务
                updateForceSend(true);
                if (mIsUpload == false) {
                    sendUpload();
                }
            } catch (Exception e) {

            }
        }
    }

    public void sendUpload() {
        // Raised before notifying so the timer does not fire another wake-up; a notify with no
        // thread waiting is lost, but the loop reads the database again on every pass.
        mIsUpload = true;
        synchronized (mUploadSyncObj) {
            mUploadSyncObj.notify();
        }
    }

    private Timer mTimer;//定时器
    private SendTimerTask mSendTimerTask;
    private void sendWait() {


    }
    /**
     * 上传线程
     */
    private class UploadRunnable implements Runnable {

        @Override
        public void run() {
            while (true) {
                mIsUpload = true;
                List<DataEntry> collectList = null;
                synchronized (mUploadSyncObj) {
                    try {
                        // The batch is read under the lock, so sendUpload cannot notify between
                        // this check and the wait below.
                        collectList = DataCollectDBManager.getInstance().getTopSizeEntry(mIsForceSend);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mSendTimerTask != null) {
                        // A cancelled TimerTask cannot be scheduled again, so a new one is created
                        // before each wait.
                        mSendTimerTask.cancel();
                    }
                    if (collectList == null || collectList.isEmpty()) {
                        Log.d("ttttttttt", "wait");
                        try {
                            mIsForceSend = false;
                            mIsUpload = false;
                            mSendTimerTask = new SendTimerTask();
                            mTimer.schedule(mSendTimerTask, MAX_TIMER_TIME);
                            mUploadSyncObj.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                // The network call runs outside the lock, so sendUpload callers are not blocked
                // during an upload.
                int code = NetUtil.getInstance().sendCollect(collectList);
                Log.d("tttttttttt", "code="+code);
                if (code == DataCollectDBManager.CODE_NET_FAIL) {
                    mCurTimeOutNum++;
                    mIsUploadError = true;
                    try {
                        // Three-second pause before the next attempt.
                        Thread.sleep(1000 * 3);
                    } catch (Exception e) {

                    }
                    if (mCurTimeOutNum >= MAX_UPLOAD_NUM) {
                        Log.d("ttttttttt", "wait");
                        mIsUploadError = false;
                        mCurTimeOutNum=1;
                        synchronized (mUploadSyncObj) {
                            try {
                                mIsForceSend = false;
                                mIsUpload = false;
                                mSendTimerTask = new SendTimerTask();
                                mTimer.schedule(mSendTimerTask, MAX_TIMER_TIME);
                                mUploadSyncObj.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    mIsUploadError = false;
                    mCurTimeOutNum=1;
                }
                // Runs for every result, including a failure that led to a pause, once the thread
                // wakes.
                DataCollectDBManager.getInstance().updateUploadState(code, collectList);
            }
        }
    }

}

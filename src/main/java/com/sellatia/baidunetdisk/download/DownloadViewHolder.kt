/*
 * Binds one list row's size text, status text and download button to a FileDownloader task
 * identified by a url and a local path. setUrlAndPath sets the starting state. It either
 * reattaches a listener to a task already in the downloader's list or creates and starts a new
 * task. From then on, listener callbacks drive updateStatus and updateProgress. The button's tag
 * names the holder that currently owns the views, and view writes check it first. checkProgress
 * runs a repeating five-second check that restarts a download whose progress has stalled, using
 * lastProgressTime, which updateProgress refreshes.
 */
package com.sellatia.baidunetdisk.download

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.utils.FileUtils
import com.sellatia.baidunetdisk.widget.DownloadButton
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloadList
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils

import java.io.File

class DownloadViewHolder(
    var tv_size: TextView,
    var tv_status: TextView,
    var download_button: DownloadButton
) {
    // The row's views belong to the holder bound to them last, so a holder whose row was recycled
    // for another file no longer writes into it.
    init {
        download_button.tag = this
    }

    var path: String? = null
    var url: String? = null
    /**
     * Caches the listener handed out by downloadListener; null until that getter is first read.
     */
    var listener: FileDownloadLargeFileListener? = null

    fun setViews(tv_size: TextView, tv_status: TextView, download_button: DownloadButton) {
        this.tv_size = tv_size
        this.tv_status = tv_status
        this.download_button = download_button
        download_button.tag = this
        // Re-reads the status for the stored url and path so the newly bound views match this
        // holder; with either still null, getStatus reports -3 and both views are hidden.
        updateStatus(getStatus(url, path))
    }

    fun setUrlAndPath(url: String, path: String) {
        this.url = url
        this.path = path
        var status = getStatus(url, path)
        // Looks up a task already registered under the id FileDownloader derives from the url and
        // path pair; null when none is listed.
        val task = FileDownloadList.getImpl().get(FileDownloadUtils.generateId(url, path))?.origin
        if (status == (-3).toByte()) {//文件已存在 显示文件的大小
            tv_size.text = DateUtils.getPrintSize(FileUtils.getFileSize(path))
        }
        updateStatus(status)
        if (task != null) {

            // A completed file leaves the found task alone; otherwise a fresh listener from
            // createListener is attached so its callbacks reach this holder.
            if (status != (-3).toByte()) {
                setDownloadListener(task)
            }

        } else {//没有正在运行的任务 重新创建下载
            LogUtils.iTag("download", "task!=null getDownloadListener ")
            // With no listed task, a new one is created and started with the cached
            // downloadListener, so repeated calls on one holder share a single listener object.
            FileDownloader.getImpl().create(url)
                .setPath(path)
                .setSyncCallback(false)
                .setListener(downloadListener)
                .start()
        }
    }

    // 文件已存在时视为下载完成(-3)，否则返回下载器中的状态
    private fun getStatus(url: String?, path: String?): Byte {
        url?.apply {
            path?.apply {
                val status = FileDownloader.getImpl().getStatus(url, path)
                val file = File(path)
                // An existing file at path counts as completed (-3) whatever the downloader
                // reports; a missing url or path also ends in -3 below.
                return if (file.exists()) {
                    (-3).toByte()
                } else {
                    status
                }
            }
        }
        return (-3).toByte()
    }

    /**
     * Time of the last progress callback in milliseconds; starting at 0 makes the first
     * checkProgress call treat progress as stalled.
     */
    var lastProgressTime = 0L
    fun checkProgress() {
        // Acts only after more than 5000 ms; e.g. last update at 10000 and now 16000 gives 6000,
        // so the status is queried.
        if (System.currentTimeMillis() - lastProgressTime > 5 * 1000) {
            val status = FileDownloader.getImpl().getStatus(
                url,
                path
            )
            // Status 3 with no recent callback means the downloader still reports the task as
            // running, so it is created again for the same url and path with the cached listener
            // and started.
            if (status == (3).toByte()) {//进度超过5s没有更新的话 重新绑定
                FileDownloader.getImpl().create(url)
                    .setPath(path)
                    .setSyncCallback(false)
                    .setListener(downloadListener)
                    .start()
            }
        }

        // Reschedules itself every five seconds regardless of the outcome, so each outside call
        // starts another such loop.
        download_button?.postDelayed({
            checkProgress()
        }, 5 * 1000L)
    }

    fun updateProgress(speed: Int?, soFarBytes: Long, totalBytes: Long) {
        // Recorded before the ownership check so the stall check sees activity even after the row
        // passed to another holder.
        lastProgressTime = System.currentTimeMillis()
        if (download_button.tag !== this) return
        LogUtils.vTag(
            "FileDownloader",
            "updateProgress speed= " + speed + " soFarBytes = " + soFarBytes + " totalBytes = " + totalBytes
        )
        if (speed != null) {
            // speed is multiplied by 1024 before formatting; e.g. 150 becomes 153600 bytes.
            tv_status?.text = DateUtils.getPrintSize(speed * 1024L) + "/s"
        }
        // Truncated integer percent: 512 of 2048 bytes gives 25. With totalBytes 0 the float
        // division gives NaN or Infinity, which toInt turns into 0 or Int.MAX_VALUE.
        val progress = (100 * (soFarBytes.toFloat() / totalBytes)).toInt()
        download_button.setProgress(progress)
        tv_size?.text = DateUtils.getPrintSize(totalBytes)

    }

    fun updateStatus(status: Byte) {
        if (download_button.tag !== this) return
        LogUtils.iTag("download", "updateStatus status=" + status)
        // Both views are made visible first so a row hidden for a completed file reappears for any
        // other status.
        download_button?.visibility = View.VISIBLE
        tv_status?.visibility = View.VISIBLE
        if (status == (-3).toByte()) {
            download_button?.visibility = View.GONE
            tv_status?.visibility = View.GONE

        } else if (status == (3).toByte()) {
            download_button?.showDownloadPause()
            tv_status?.text = "下载中..."
        } else if (status == (-2).toByte()) {
            download_button?.showDownload()
            tv_status?.text = "已暂停"
        } else if (status == (-1).toByte()) {
            download_button?.showDownload()
            tv_status?.text = "下载出错"
        } else {
            // Every other status code falls through to the pause button and waiting text.
            download_button?.showDownloadPause()
            tv_status?.text = "正在等待..."
        }
    }


    /**
     * Returns a new listener object on every read; each callback forwards the task's current
     * status to updateStatus.
     */
    private val createListener: FileDownloadLargeFileListener
        get() = object : FileDownloadLargeFileListener() {
            override fun warn(task: BaseDownloadTask) {
                updateStatus(task.status)
            }

            override fun completed(task: BaseDownloadTask) {
                updateStatus(task.status)
            }

            override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                updateStatus(task.status)
            }

            override fun error(task: BaseDownloadTask, e: Throwable?) {
                updateStatus(task.status)
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                LogUtils.iTag("download", "progress " + soFarBytes + " totalBytes =" + totalBytes)
                // updateStatus runs first because for status 3 it writes the downloading text,
                // which updateProgress then replaces with the speed.
                updateStatus(task.status)
                updateProgress(task.speed, soFarBytes, totalBytes)
            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                updateStatus(task.status)
            }

        }

    val  downloadListener: FileDownloadLargeFileListener
        get() {
            // Creates the listener on first read and returns the same instance afterwards.
            if (listener == null) {
                listener = createListener
            }
            return listener!!
        }


    fun setDownloadListener(task: BaseDownloadTask) {
        LogUtils.iTag("download", "setDownloadListener  task =" + task.id)
        // Attaches a freshly created listener rather than the cached one, with sync callbacks
        // switched off.
        task.setSyncCallback(false).setListener(createListener)
    }
}

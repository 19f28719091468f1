/*
 * Binds a row's size text, status text and download button to an M3U8Downloader task keyed by a
 * FileModel's url. setFileModel stores the model and shows its current state. On its first call
 * only, it also registers a listener with the downloader. The listener's callbacks post to the
 * status view's queue and call updateStatus with this class's integer codes: 3 done, 2
 * downloading, 5 and 0 paused, 4 error, 6 out of space, and anything else waiting. The button's
 * tag names the holder allowed to write to the views.
 */
package com.sellatia.baidunetdisk.download

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.widget.DownloadButton

import jaygoo.library.m3u8downloader.M3U8Downloader
import jaygoo.library.m3u8downloader.OnM3U8DownloadListener
import jaygoo.library.m3u8downloader.bean.M3U8Task

class QuickDownloadViewHolder(
    var tv_size: TextView,
    var tv_status: TextView,
    var download_button: DownloadButton
) {
    // The row's views belong to the holder bound to them last, so a holder whose row was recycled
    // for another file no longer writes into it.
    init {
        download_button.tag = this
    }

    /**
     * Null until setFileModel runs; until then getStatus reports 0 and the callbacks' url checks
     * compare against null.
     */
    private var fileModel: FileModel? = null


    fun setViews(tv_size: TextView, tv_status: TextView, download_button: DownloadButton) {
        this.tv_size = tv_size
        this.tv_status = tv_status
        this.download_button = download_button
        download_button.tag = this
        updateStatus(getStatus())
    }

    fun setFileModel(data: FileModel) {
        this.fileModel = data
        updateStatus(getStatus())

        // The listener is registered only on the first call, under that call's url; later calls
        // only replace fileModel, which the callbacks read when filtering tasks.
        if (listener==null){
            listener=createListener()
            M3U8Downloader.getInstance().addOnM3U8DownloadListener(data.url,listener)
        }
    }

    var listener:OnM3U8DownloadListener?=null

    // 已存在的m3u8视为下载完成(3)
    private fun getStatus():Int {
        if (fileModel==null){
            return 0
        }
        val status =
            M3U8Downloader.getInstance().getStatus(fileModel?.url)
        // An M3U8 already present for the url is reported as 3 whatever status the downloader
        // returns.
        return  if (M3U8Downloader.getInstance().checkM3U8IsExist(fileModel?.url)){
            3
        }else{
            status
        }
    }

    fun updateStatus(status: Int) {
        if (download_button.tag !== this) return
        LogUtils.iTag("download", "updateStatus status=" + status)
        download_button?.visibility = View.VISIBLE
        tv_status?.visibility = View.VISIBLE
        // Visibility is reset to visible before the checks, so only status 3 hides both views.
        if (status == 3) {
            download_button?.visibility = View.GONE
            tv_status?.visibility = View.GONE

        } else if (status == 2) {
            // Leaves tv_status text unchanged, so the speed text written by the progress callback
            // stays shown.
            download_button?.showDownloadPause()
        } else if (status == 5) {
            download_button?.showDownload()
            tv_status?.text = "已暂停"
        } else if (status == 4) {
            download_button?.showDownload()
            tv_status?.text = "下载出错"
        }else if (status == 6) {
            download_button?.showDownload()
            tv_status?.text = "空间不足"
        } else if (status == 0) {
            // Status 0, which getStatus returns when no model is set, shows the same paused state
            // as 5.
            download_button?.showDownload()
            tv_status?.text = "已暂停"
        }  else {
            // Any other code, including the 1 and -1 posted by prepare and pending, lands here.
            download_button?.showDownloadPause()
            tv_status?.text="正在等待..."
        }
    }


    private fun createListener(): OnM3U8DownloadListener {
        return object : OnM3U8DownloadListener(){
            override fun onDownloadProgress(task: M3U8Task) {
                super.onDownloadProgress(task)
                LogUtils.iTag("download","task.url = "+task.url)
                LogUtils.iTag("download","fileModel?.getUrl() = "+fileModel?.url)
                // Events for other urls are dropped; the check reads the current fileModel, so
                // after a rebind only the new url's events pass.
                if (task.url!=fileModel?.url){
                    return
                }
                // The ownership check runs inside the post because the row may be rebound between
                // the callback and the posted block.
                tv_status?.post {
                    if (download_button.tag !== this@QuickDownloadViewHolder) return@post
                    tv_status?.text =DateUtils.getPrintSize(task.speed)+"/s"
                    // task.progress is scaled by 100 and truncated; a progress of 0.375 becomes
                    // 37.
                    download_button?.setProgress((task.progress*100).toInt())
                    updateStatus(2)
                }
            }

            /**
             * Unlike the other callbacks, this one posts status 1 without comparing the task's
             * url.
             */
            override fun onDownloadPrepare(task: M3U8Task?) {
                super.onDownloadPrepare(task)
                tv_status?.post {
                    updateStatus(1)
                }
            }

            override fun onDownloadSuccess(task: M3U8Task?) {
                super.onDownloadSuccess(task)
                if (task?.url!=fileModel?.url){
                    return
                }
                tv_status?.post {
                    updateStatus(3)
                }
            }

            override fun onDownloadError(task: M3U8Task?, errorMsg:Throwable?) {
                super.onDownloadError(task, errorMsg)
                if (task?.url!=fileModel?.url){
                    return
                }
                tv_status?.post {
                    updateStatus(4)
                }
            }

            override fun onDownloadPause(task: M3U8Task?) {
                super.onDownloadPause(task)
                if (task?.url!=fileModel?.url){
                    return
                }
                tv_status?.post {
                    updateStatus(5)
                }
            }

            override fun onDownloadPending(task: M3U8Task?) {
                super.onDownloadPending(task)
                if (task?.url!=fileModel?.url){
                    return
                }
                tv_status?.post {
                    updateStatus(-1)
                }
            }






        }
    }

}

/*
 * Shows a dialog that downloads one course material link from `link.url` to `link.path`, records
 * the download action, and then opens the file through `FileUtils.openFile`. If `DownloadHelper`
 * already reports the link as downloaded, `show()` opens it directly and the dialog is never
 * displayed. Otherwise `onCreate` fills the name and size from `link` and starts the download on a
 * pool thread. The listener posts its UI updates through `tv_speed`. Dismissing before completion
 * pauses the task whose id comes from the same url and path.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.bean.course.CourseDataBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.util.DownloadHelper
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.ThreadPoolUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils

/**
 * 下载单文件的弹窗
 */
class DownloadSingleFileDialog(
        context: Context,
        var mCourse: CourseDetailBean,
        var link: CourseDataBean.Links
) : Dialog(context, R.style.Dialog) {

    /**
     * The views must exist before `doDownloadFile`, because the listener callbacks look them up on
     * this dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download_single_file)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_cancel_dialog).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_file_name).text = "" + link.fileName
        // The size comes from `link.fileSize` up front, so progress callbacks only update the
        // speed line.
        findViewById<TextView>(R.id.tv_size).text = "文件大小：" + DateUtils.getPrintSize(link.fileSize)
        // Pausing by the id from `link.url` and `link.path` matches the task created with that url
        // and path below.
        setOnDismissListener {
            if (!DownloadHelper.isDownloaded(link.url, link.path)) {
                FileDownloader.getImpl().pause(FileDownloadUtils.generateId(link.url, link.path))
            }
        }
        doDownloadFile(link)
    }


    /**
     * `onCreate` runs only on the first `super.show()`, so skipping it here also skips the
     * download and the collect record.
     */
    override fun show() {
        if (DownloadHelper.isDownloaded(link.url, link.path)) {
            //如果文件已下载，则直接打开
            openFile(link.path)
            return
        }
        super.show()
    }

    private fun doDownloadFile(fileInfo: CourseDataBean.Links) {
        // Checks again at creation time. `dismiss()` comes first so the opened file is not covered
        // by the dialog.
        if (DownloadHelper.isDownloaded(fileInfo.url, fileInfo.path)) {
            //如果文件已下载，则直接打开
            dismiss()
            openFile(fileInfo.path)
            return
        }
        //记录资料下载操作
        SellaTiaCollect.courseDetailOper(context, "资料下载", mCourse?.name, mCourse.id, fileInfo.name, mCourse?.subjectType)
        // `downloadLinkList` takes a list, so the single link is wrapped in a one-element list
        // before the dialog's own task is started for the same url and path.
        ThreadPoolUtils.getInstance().execute {
            val list = ArrayList<CourseDataBean.Links>()
            list.add(fileInfo)
            DownloadHelper(context).downloadLinkList(mCourse, list)
            FileDownloader.getImpl().create(fileInfo.url)
                    .setPath(fileInfo.path)
                    .setSyncCallback(false)
                    .setListener(object : FileDownloadListener() {
                        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            // A total of zero or less gives -1, which the check below skips. For
                            // example, `totalBytes` = 0 leaves the speed text unchanged. With 512
                            // of 2048 bytes, progress is 25.
                            val progress = if (totalBytes > 0) soFarBytes.toLong() * 100 / totalBytes else -1L
                            findViewById<TextView>(R.id.tv_speed)?.post {
                                if (progress >= 0)
                                    findViewById<TextView>(R.id.tv_speed)?.text =
                                            ("已下载$progress%   " + DateUtils.getPrintSize(task.speed * 1024L) + "/s")
                            }
                        }

                        // Dismisses the dialog, then opens the file at the task's target path.
                        override fun completed(task: BaseDownloadTask) {
                            findViewById<TextView>(R.id.tv_speed)?.post {
                                dismiss()
                                openFile(task.targetFilePath)
                            }
                        }

                        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        }

                        // Failure only changes the status text, and the dialog stays open.
                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                            findViewById<TextView>(R.id.tv_speed)?.post {
                                findViewById<TextView>(R.id.tv_speed)?.setText("下载失败")
                            }
                        }

                        override fun warn(task: BaseDownloadTask?) {
                        }


                    }).start()
        }

    }

    /**
     * `link.name` is passed along with the path to `FileUtils.openFile`. This method also
     * dismisses, so it is safe to call after `dismiss()` in `doDownloadFile`.
     */
    fun openFile(filePath: String) {
        FileUtils.openFile(context, filePath, link.name)
        dismiss()
    }


}

/*
 * Shows a non-cancellable-by-outside-touch dialog with a file's name and size, then downloads the
 * file through the manager's download model and shows percent and speed in the tv_speed text view.
 * If the file is already downloaded, show() opens it directly and the dialog never appears. When
 * the dialog closes, an unfinished transfer is paused. When the transfer completes, the dialog
 * closes and the file is opened through the manager.
 */
package com.sellatia.baidunetdisk.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.R
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.utils.DateUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils

/**
 * Description: 文件下载进度Dialog(用于文件的下载)
 */
class DownloadSingleFileDialog(
    context: Context,
    var fileInfo: FileModel
) : Dialog(context, R.style.Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download_single_file)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_cancel_dialog).setOnClickListener { dismiss() }

        // Prefixing with "" makes a null fileName display as the text "null" rather than failing.
        findViewById<TextView>(R.id.tv_file_name).text = "" + fileInfo.fileName
        LogUtils.vTag(
            "dialog",
            "iv_cancel_dialog = " + findViewById<ImageView>(R.id.iv_cancel_dialog) +
                    (findViewById<ImageView>(R.id.iv_cancel_dialog).visibility == View.VISIBLE)
        )
        LogUtils.vTag("dialog", "fileInfo.getFileName() = " + fileInfo.fileName)

        findViewById<TextView>(R.id.tv_size).text =
            "文件大小：" + DateUtils.getPrintSize(fileInfo.fileSize)
        // Pause the unfinished download when the dialog is closed
        setOnDismissListener {
            val manager = BaiduNetDiskManager.getInstance()
            // The pause is keyed by FileDownloadUtils.generateId over the same url and path pair
            // that isDownloaded checks, and it is skipped when the file is already complete.
            if (!manager.downLoadModel.isDownloaded(fileInfo.url, fileInfo.path)) {
                FileDownloader.getImpl().pause(
                    FileDownloadUtils.generateId(
                        fileInfo.url,
                        fileInfo.path
                    )
                )
            }
        }
        // The download starts here, so it only begins once super.show() creates the dialog. show()
        // never reaches this for an already-downloaded file.
        doDownloadFile(fileInfo)
    }

    /**
     * For an already-downloaded file this opens it without ever creating the dialog. openFile then
     * calls dismiss on a dialog that was never shown.
     */
    override fun show() {
        val manager = BaiduNetDiskManager.getInstance()
        if (manager.downLoadModel.isDownloaded(fileInfo.url, fileInfo.path)) {
            openFile(fileInfo)
        } else {
            super.show()
        }
    }

    private fun doDownloadFile(fileInfo: FileModel) {
        val manager = BaiduNetDiskManager.getInstance()
        val downLoadModel = manager.downLoadModel
        // This check repeats the one in show() at creation time. On a hit it opens the file and
        // returns before any listener is registered.
        if (downLoadModel.isDownloaded(fileInfo.url, fileInfo.path)) {
            openFile(fileInfo)
            dismiss()
            return
        }
        downLoadModel.downloadFile(fileInfo, object : FileDownloadListener() {
            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                // Widened to Long before multiplying by 100 so byte counts above about 21 MB don't
                // overflow Int; e.g. 5,000,000 of 20,000,000 bytes gives 25. A zero or unknown
                // totalBytes skips the update.
                if (totalBytes <= 0) return
                val progress = (soFarBytes.toLong() * 100 / totalBytes).toInt()
                // Callbacks post through the view to update the text on its UI thread. Speed is in
                // KB/s, so it is scaled to bytes for getPrintSize; for example, 512 becomes
                // 524,288 bytes.
                findViewById<TextView>(R.id.tv_speed)?.post {
                    findViewById<TextView>(R.id.tv_speed)?.setText(
                        "已下载" + progress + "%" + "   " + DateUtils.getPrintSize(
                            task.speed * 1024L
                        ) + "/s"
                    )
                }
            }

            // On failure the dialog stays open showing the failure text until the user taps the
            // cancel icon.
            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                LogUtils.eTag("dialog", "download error: " + e)
                findViewById<TextView>(R.id.tv_speed)?.post {
                    findViewById<TextView>(R.id.tv_speed)?.setText("下载失败")
                }
            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            }


            // dismiss runs before openFile, which dismisses again. That second call does nothing
            // on an already-dismissed Dialog.
            override fun completed(task: BaseDownloadTask) {
                findViewById<TextView>(R.id.tv_speed)?.post {
                    dismiss()
                    openFile(fileInfo)
                }
            }

            override fun warn(task: BaseDownloadTask?) {
            }

        })
    }


    /**
     * Hands the file to the manager to open, then closes this dialog.
     */
    fun openFile(filePath: FileModel) {
        BaiduNetDiskManager.getInstance().openFile(filePath)
        dismiss()
    }

}

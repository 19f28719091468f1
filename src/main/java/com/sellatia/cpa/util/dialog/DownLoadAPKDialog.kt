/*
 * Shows an update dialog that downloads the APK at `mUpdateBean.upgradeUrl` with FileDownloader
 * and then hands the file to the system package installer. Both `show()` and `onCreate` work out
 * the same target path inside an "APK" folder under the app's external files directory. If
 * `DownloadHelper` already reports that file as downloaded, `show()` installs it without showing
 * the dialog. Otherwise `onCreate` starts the download on a `ThreadPoolUtils` thread, and each
 * listener callback posts its UI work through the `tv_speed` view so it runs on the main thread.
 * Dismissing the dialog before the download finishes pauses the task.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.UpdateBean
import com.sellatia.cpa.util.DownloadHelper
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.ThreadPoolUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import java.io.File

/**
 * 文件下载弹出框
 *
 */
class DownLoadAPKDialog(context: Context, var mUpdateBean: UpdateBean) : Dialog(context, R.style.Dialog) {

    /**
     * The layout must be set before `doDownloadFile` runs, because every listener callback looks
     * up its views with `findViewById` on this dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download_single_file)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_cancel_dialog).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_file_name).text = "下载中"
        findViewById<TextView>(R.id.tv_size).text = ""
        val url = mUpdateBean.upgradeUrl
        val fileName = FileUtils.getFileNameByUrl(url)
        val downloadPath =
            FileUtils.getDownloadPath(MyApplication.context.getExternalFilesDir(null)?.absolutePath + "/APK", url, fileName)
        // The pause uses the id from `url` and `downloadPath`, which is the same pair the task was
        // created with in `doDownloadFile`.
        setOnDismissListener {
            if (!DownloadHelper.isDownloaded(mUpdateBean.upgradeUrl, FileUtils.getDownloadPath(downloadPath, url, fileName))) {
                FileDownloader.getImpl().pause(FileDownloadUtils.generateId(url, downloadPath))
            }
        }
        doDownloadFile(url, downloadPath)
    }


    /**
     * `onCreate` has not run before the first `super.show()`, so the path is computed again here.
     * An APK that is already downloaded goes straight to install, and the dialog never appears.
     */
    override fun show() {
        val url = mUpdateBean.upgradeUrl
        val fileName = FileUtils.getFileNameByUrl(url)
        val downloadPath =
            FileUtils.getDownloadPath(MyApplication.context.getExternalFilesDir(null)?.absolutePath + "/APK", url, fileName)
        if (DownloadHelper.isDownloaded(url, downloadPath)) {
            openFile(downloadPath)
            return
        }
        super.show()
    }

    private fun doDownloadFile(url: String, downloadPath: String) {
        // Checks again because `onCreate` can run even when `show()` did not short-circuit.
        // `dismiss()` comes before `openFile` so the dialog does not linger behind the installer.
        if (DownloadHelper.isDownloaded(url, downloadPath)) {
            //如果文件已下载，则直接打开
            dismiss()
            openFile(downloadPath)
            return
        }
        // The task is built and started on a pool thread. The listener is asynchronous
        // (`setSyncCallback(false)`), so the callbacks below must post their UI changes.
        ThreadPoolUtils.getInstance().execute {
            FileDownloader.getImpl().create(url)
                .setPath(downloadPath)
                .setSyncCallback(false)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        // Skips updates when the total size is unknown or zero, which would
                        // otherwise divide by zero.
                        if (totalBytes <= 0) return
                        // Widening to `Long` keeps the multiplication from overflowing `Int`. For
                        // example, 30,000,000 × 100 = 3,000,000,000, which is above
                        // `Int.MAX_VALUE`. As a `Long`, dividing by a total of 60,000,000 gives
                        // 50.
                        val progress = soFarBytes.toLong() * 100 / totalBytes
                        Log.v("progress", "soFarBytes = $soFarBytes")
                        Log.v("progress", "totalBytes = $totalBytes")
                        Log.v("progress", "progress = $progress")
                        // Posting through `tv_speed` moves the text updates onto the main thread.
                        // If that view is missing, no update is made.
                        findViewById<TextView>(R.id.tv_speed)?.post {
                            findViewById<TextView>(R.id.tv_size).text = "文件大小：" + DateUtils.getPrintSize(totalBytes.toLong())
                            if (progress >= 0)
                                // `task.speed` is scaled by 1024 before it is formatted with
                                // `getPrintSize`.
                                findViewById<TextView>(R.id.tv_speed)?.text =
                                    ("已下载$progress%   " + DateUtils.getPrintSize(task.speed * 1024L) + "/s")
                        }
                    }

                    // Dismisses the dialog, then installs from the task's own target path.
                    override fun completed(task: BaseDownloadTask) {
                        findViewById<TextView>(R.id.tv_speed)?.post {
                            dismiss()
                            openFile(task.targetFilePath)
                        }
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    // On failure only the status text changes. The dialog stays open until the
                    // user closes it.
                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        findViewById<TextView>(R.id.tv_speed)?.post {
                            findViewById<TextView>(R.id.tv_speed)?.setText("下载失败")
                        }
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }


                })
                .start()
        }

    }

    /**
     * Installs first, then dismisses. Dismissing an already dismissed dialog is harmless, which
     * matters because `doDownloadFile` dismisses before calling this.
     */
    fun openFile(filePath: String) {
        install(filePath)
        dismiss()
    }

    /**
     * 安装APK
     */
    private fun install(path: String?) {
        // A null or empty path returns silently, with no toast.
        if (TextUtils.isEmpty(path)) return
        val proFile = Intent(Intent.ACTION_VIEW)
        val file = File(path)
        if (file.exists()) {
            val uris: Uri
            val type = "application/vnd.android.package-archive"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uris = FileProvider.getUriForFile(context, AppUtils.getAppPackageName() + ".fileProvider", file)
                proFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                proFile.setDataAndType(uris, type)
            } else {
                // Below N a plain file URI is used, and `FLAG_ACTIVITY_NEW_TASK` replaces any
                // flags already set.
                proFile.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                proFile.setDataAndType(Uri.fromFile(file), type)
            }
            context.startActivity(proFile)
        } else {
            // This is reached when the checked path no longer exists, for example if the file was
            // deleted after the download.
            ToastUtils.showShort("文件不存在，请重新下载")
        }
    }


}

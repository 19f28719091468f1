/*
 * Keeps a list of download records (FileDB), loaded from the database at start-up and written back
 * to it, and starts the transfers those records describe. Plain files go to FileDownloader as
 * tasks, each with a custom id built from URL and path. Items flagged quickDownload are FileInfo
 * entries fetched through M3U8Downloader instead: it plays a saved M3U8 playlist, or first fetches
 * one through BaiduApiDataManager. Each new record is put at the head of fileDBList before its
 * transfer starts. Then notifyCreateDownloadTask saves the list (at most once per five seconds)
 * and sends an event.
 */
package com.sellatia.baidunetdisk.model

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.bean.VideoAdBean
import com.sellatia.baidunetdisk.database.FileDB
import com.sellatia.baidunetdisk.database.FileDataBase
import com.sellatia.baidunetdisk.utils.FileDownloadHelper
import com.sellatia.baidunetworkdisk.net.BaiduApiDataHelper
import com.sellatia.baidunetworkdisk.net.BaiduApiDataManager
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadLog
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.zhy.http.okhttp.callback.StringCallback
import jaygoo.library.m3u8downloader.M3U8Downloader
import jaygoo.library.m3u8downloader.utils.MUtils
import java.util.concurrent.CopyOnWriteArrayList

class DownLoadModelImp(var context: Application) : DownLoadModel {

    /**
     * A copy-on-write list, so the threads started by runThread can loop over it while other calls
     * add or remove records; each write copies the whole list.
     */
    var fileDBList: MutableList<FileDB> = CopyOnWriteArrayList()

    /**
     * Time in milliseconds of the last database write started by sysncDatabase; 0 until the first
     * one.
     */
    var lastSysnc = 0L

    init {
        // The id generator and logging are set here, in the constructor, before any download call
        // on this object uses FileDownloader.
        FileDownloader.setupOnApplicationOnCreate(context)
                .idGenerator(object : com.liulishuo.filedownloader.util.FileDownloadHelper.IdGenerator {
                    // Old ids are not mapped; a new id is worked out from the same URL and path.
                    override fun transOldId(oldId: Int, url: String, path: String, pathAsDirectory: Boolean): Int {
                        return generateId(url, path, pathAsDirectory)
                    }

                    override fun generateId(url: String, path: String, pathAsDirectory: Boolean): Int {
                        // The id is the hash code of the MD5 of URL, the letter p, then path, so
                        // pathAsDirectory does not change it.
                        return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s", url, path)).hashCode()
                    }
                })
                .commit()
        FileDownloadLog.NEED_LOG = true
        // Loading runs on its own thread, so fileDBList can still be empty right after
        // construction.
        runThread {
            val fileList = FileDataBase.getInstance(context).getFileDao()?.allFiles
            if (fileList != null && !fileList.isEmpty()) {
                fileDBList.addAll(fileList!!)
            }
        }


    }


    override fun downloadFileList(list: List<FileModel>) {
        // All callbacks are empty, so the queue reports nothing back; progress is read later by
        // id.
        val queueSet = FileDownloadQueueSet(object : FileDownloadListener() {
            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun completed(task: BaseDownloadTask) {
            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun error(task: BaseDownloadTask, e: Throwable) {
            }

            override fun warn(task: BaseDownloadTask) {
            }
        })
        val tasks = ArrayList<BaseDownloadTask>()
        for (file in list) {
            var fileUrl = file.url
            var filePath = file.path

            // For a quick download, the URL becomes the local M3U8 file kept for this fs_id, and
            // the path becomes its save folder from MUtils, so the record id is built from those.
            if (file.quickDownload && file is FileInfo) {
                val m3u8File = FileDownloadHelper.getDownloadM3u8File((file as FileInfo).fs_id)
                fileUrl = m3u8File.absolutePath
                filePath = MUtils.getSaveFileDir(fileUrl)
            }
            // An existing record with the same id is reused, so a second request adds no
            // duplicate.
            var fileDB: FileDB? = getSaveFileDB(FileDownloadUtils.generateId(fileUrl, filePath))

            if (fileDB == null) {
                fileDB = FileDB()
                fileDB.setStatus(0)
                fileDB.quickDownload = file.quickDownload
                fileDB.setPath(filePath)
                fileDB.setUrl(fileUrl)
                fileDB.download_id = FileDownloadUtils.generateId(fileUrl, filePath)
                //百度文件相关信息
                if (file is FileInfo) {
                    fileDB.setFid(file.fs_id)
                    fileDB.setCategory(file.category)
                }
                fileDB.setFileSize(file.fileSize)
                fileDB.setFileName(file.fileName)
                fileDB.setShowName(file.showName)

                fileDB.setCreateTime(System.currentTimeMillis())
                // New records go to index 0, so the list stays newest first.
                fileDBList.add(0, fileDB)
            }

            //操作实际业务
            if (file.quickDownload && file is FileInfo && file.fid != 0.toLong()) {
                if (M3U8Downloader.getInstance().checkM3U8IsExist(file.url)) {
                    continue
                } else if (FileDownloadHelper.getDownloadM3u8File((file as FileInfo).fs_id).exists() &&
                        System.currentTimeMillis() - fileDB.createTime < (8 * 60 * 60 * 1000).toLong()) {
                    M3U8Downloader.getInstance()
                            .download(fileDB.url)
                } else if ((file as FileInfo).category == 1) {//视频
                    // Category 1 takes two calls: an ad video lookup, then a second request whose
                    // response text is saved as a playlist and then downloaded.
                    BaiduApiDataManager.getInstance().getADVideoUrl(BaiduNetDiskManager.getAccessToken(), (file as FileInfo).baiduPath)
                            .subscribe(object : BaiduApiDataHelper.OnResultListener<VideoAdBean> {
                                override fun onSuccess(data: VideoAdBean) {
                                    BaiduApiDataManager.getInstance().getRealVideoUrl((file as FileInfo?)!!, data, object : StringCallback() {
                                        override fun onResponse(response: String, id: Int) {
                                            var path = FileDownloadHelper.saveDownloadM3u8(response, file as FileInfo)
                                            M3U8Downloader.getInstance().download(path)
                                        }

                                        override fun onError(call: okhttp3.Call, e: Exception, id: Int) {

                                        }
                                    })
                                }

                                override fun onFail(errCode: Int?, errorMsg: String?) {
                                }
                            })
                } else if ((file as FileInfo).category == 2) {//音频
                    // Category 2 needs one request; its response is saved as a playlist file, and
                    // that path is what M3U8Downloader downloads.
                    BaiduApiDataManager.getInstance().getRealAudioUrl(file as FileInfo, object : StringCallback() {
                        override fun onResponse(response: String, id: Int) {
                            var path = FileDownloadHelper.saveDownloadM3u8(response, file as FileInfo)
                            M3U8Downloader.getInstance().download(path)
                        }

                        override fun onError(call: okhttp3.Call, e: Exception, id: Int) {
                        }
                    })
                }
            } else if (FileDownloader.getImpl().getStatus(fileDB.url, fileDB.path) == FileDownloadStatus.completed) {
                continue
            } else {
                // The FileModel is set as the task tag, so it can be found from the task later.
                val task = FileDownloader.getImpl().create(file.url).addHeader("User-Agent", "pan.baidu.com").setPath(fileDB.path).setAutoRetryTimes(5).setTag(file)
                tasks.add(task)
            }
        }

        // All collected tasks start together, in parallel, under the one listener above.
        queueSet.setAutoRetryTimes(2).downloadTogether(tasks).start()
        // Runs even when no task was queued, for example when every file was already done.
        notifyCreateDownloadTask()
    }

    private fun notifyCreateDownloadTask(){
        sysncDatabase()
        BaiduNetDiskManager.getInstance().sendBaiduNetEvent("create_download_task",null)
    }

    override fun isDownloaded(url: String, path: String): Boolean {
        val status = FileDownloader.getImpl().getStatus(url, path)
        // A download counts as done when its status is blockComplete or completed.
        return status == FileDownloadStatus.blockComplete || status == FileDownloadStatus.completed
    }

    override fun downloadFile(item: FileModel, listener: FileDownloadListener?) {
        var saveFileDB: FileDB? = null
        saveFileDB = getSaveFileDB(FileDownloadUtils.generateId(item.url, item.path))
        if (saveFileDB == null) {
            saveFileDB = FileDB()
            saveFileDB.setPath(item.path)
            saveFileDB.setUrl(item.url)
            saveFileDB.download_id = FileDownloadUtils.generateId(saveFileDB.url, saveFileDB.path)
            saveFileDB.setStatus(0)
            if (item is FileInfo) {
                saveFileDB.setFid(item.fs_id)
                saveFileDB.setCategory((item as FileInfo).category)
            }
            saveFileDB.setFileSize(item.fileSize)
            saveFileDB.setFileName(item.fileName)
            saveFileDB.setShowName(item.showName)

            saveFileDB.setCreateTime(System.currentTimeMillis())
            fileDBList.add(0, saveFileDB)
        }
        // Here a completed download returns early, so no event is sent and no sync takes place.
        if (FileDownloader.getImpl().getStatus(saveFileDB.url, saveFileDB.path) == FileDownloadStatus.completed) {
            return
        }
        if (listener == null)
            // The two branches differ only in whether the caller's listener is attached to the
            // task.
            FileDownloader.getImpl().create(saveFileDB.url).addHeader("User-Agent", "pan.baidu.com").setPath(saveFileDB.path).start()
        else
            FileDownloader.getImpl().create(saveFileDB.url).addHeader("User-Agent", "pan.baidu.com").setPath(saveFileDB.path).setListener(listener).start()

        notifyCreateDownloadTask()


    }

    fun sysncDatabase(){
        // Calls within 5000 ms of the last sync are dropped. For example, syncs at t=0 and t=6000
        // run, but one at t=3000 does not; a change made then is written only by a later call.
        if(System.currentTimeMillis() - lastSysnc < 5000)
            return
        lastSysnc = System.currentTimeMillis()
        runThread {
            // Inside the lambda, this is the model, so these writes are serialized with the
            // deletes done in delFile.
            synchronized(this) { FileDataBase.getInstance(context).getFileDao()?.insertOrReplace(fileDBList) }
        }
    }

    fun isExist(data: FileModel): Boolean {
        for (fileDB in fileDBList) {
            // True when any record's download_id equals the id worked out from the item's URL and
            // path.
            if (fileDB.download_id == FileDownloadUtils.generateId(data.url, data.path))
                return true
        }
        return false
    }


    /**
     * A linear scan that returns the first record whose download_id matches, or null if none does.
     */
    fun getSaveFileDB(id: Int): FileDB? {
        for (fileDB in fileDBList) {
            if (fileDB.download_id == id)
                return fileDB
        }
        return null
    }

    override fun getAllFileList(): List<FileDB> {
        // Gives out the live list itself, so callers see every later add and remove.
        return fileDBList
    }

    override fun getFileDownloadSize(file: FileModel): Long {
        // The bytes received so far, as FileDownloader reports them for the id worked out from URL
        // and path.
        return FileDownloader.getImpl().getSoFar(FileDownloadUtils.generateId(file.url, file.path)).toLong()
    }

    override fun getFileDownloadProgress(file: FileModel): Float {
        val soFar = getFileDownloadSize(file).toFloat()
        val total = file.fileSize.toFloat()
        showLog("soFar = " + soFar + " total = " + total)
        // The result is a fraction, not a percentage. For example, 512 bytes of 2048 gives 0.25.
        return soFar / total
    }

    override fun delFile(list: List<FileModel>) {
        // Copied up front, so changes the caller makes to the list later do not affect the
        // background delete.
        val dblist = ArrayList<FileModel>()
        dblist.addAll(list)
        fileDBList.removeAll(list)
        runThread {
            val dao = FileDataBase.getInstance(context).getFileDao()
            for (fileDB in dblist) {
                // Only FileDB entries reach the database and disk clean-up; any other FileModel is
                // just dropped from the list.
                if (fileDB is FileDB) {
                    synchronized(this) { dao?.delete(fileDB) }

                    // Quick downloads remove the target file and cancel the M3U8 task. Other
                    // downloads are cleared in FileDownloader by their id and path.
                    if (fileDB.quickDownload) {
                        FileDownloadUtils.deleteTargetFile(fileDB.url)
                        M3U8Downloader.getInstance().cancelAndDelete(fileDB.url, null)
                    } else
                        FileDownloader.getImpl().clear(fileDB.download_id, fileDB.path)
                }
            }

        }
    }

    private fun runThread(run: () -> Unit) {
        // Every call starts a new thread with no pool, and errors are not caught here.
        Thread { run() }.start()
    }

    private fun showLog(log: String) {
        LogUtils.vTag("baidudownload", log)
    }
}

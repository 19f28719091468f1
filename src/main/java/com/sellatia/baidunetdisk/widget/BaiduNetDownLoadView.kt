/*
 * Shows the locally tracked download tasks as a list and lets the user select, delete, start,
 * pause or open them. Each constructor inflates the layout, registers this view with
 * BaiduNetDiskManager, builds the adapter and binds the FileDownloader service, whose bind
 * callback triggers the first refresh. A refresh reads the model's file list on a worker thread,
 * then refills listData on the UI thread. Row binding keeps one download holder per file path in
 * map, so a task's listener outlives recycled rows. Selection lives in selectList, and each change
 * sends a "select_file" event. release must be called to undo the listener registration.
 */
package com.sellatia.baidunetdisk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.R
import com.sellatia.baidunetdisk.download.DownloadViewHolder
import com.sellatia.baidunetdisk.download.QuickDownloadViewHolder
import com.sellatia.baidunetdisk.model.EventListener
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.utils.EmptyAdapter
import com.sellatia.baidunetdisk.utils.FileDownloadHelper
import com.sellatia.baidunetdisk.utils.FileUtils
import com.sellatia.baidunetdisk.utils.RecyclerViewNoBugLinearLayoutManager
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File
import java.util.HashMap
import java.util.Timer

import jaygoo.library.m3u8downloader.M3U8Downloader

class BaiduNetDownLoadView : FrameLayout, EventListener {

    /**
     * Not assigned inside this class; release cancels it only when it is non-null.
     */
    var timer: Timer?=null

    /**
     * All three constructors run the same setup. Each one registers this view with the manager, so
     * every instance needs a matching release call.
     */
    constructor(context: Context) : super(context) {
        removeAllViews()
        View.inflate(context, R.layout.view_baidu_net_disk, this)
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        listData = ArrayList()
        selectList = ArrayList()
        initRecyclerView()
        initDownloadService()
        // map is lateinit and is assigned after initRecyclerView. The convert callback reads it,
        // so it must be set before any row is bound.
        map = HashMap()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        removeAllViews()
        View.inflate(context, R.layout.view_baidu_net_disk, this)
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        listData = ArrayList()
        selectList = ArrayList()
        initRecyclerView()
        initDownloadService()
        map = HashMap()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        removeAllViews()
        View.inflate(context, R.layout.view_baidu_net_disk, this)
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        listData = ArrayList()
        selectList = ArrayList()
        initRecyclerView()
        initDownloadService()
        map = HashMap()
    }


    private var adapter: EmptyAdapter<FileModel>?=null
    private var listData: MutableList<FileModel>?=null

    /**
     * Holds the same FileModel objects that are in listData. contains and remove therefore match
     * rows by FileModel equality.
     */
    internal var selectList: MutableList<FileModel>?=null
    var showSelectFile: Boolean = false

    private fun initDownloadService() {
        FileDownloader.getImpl().bindService(Runnable { refresh() })
    }

    private fun initRecyclerView() {
        // The adapter is handed the listData reference itself. doRefresh refills that list in
        // place, so the adapter keeps seeing current data and listData must never be reassigned.
        adapter= object : EmptyAdapter<FileModel>(context, R.layout.item_file_download, listData) {
            override fun convert(holder: ViewHolder, data: FileModel, position: Int) {
                val ivFileType = holder.getView<ImageView>(R.id.iv_file_type)
                val tvFileName = holder.getView<TextView>(R.id.tv_file_name)
                val tvTime = holder.getView<TextView>(R.id.tv_time)
                val tvStatus = holder.getView<TextView>(R.id.tv_status)
                val tvSize = holder.getView<TextView>(R.id.tv_size)
                val ivSelect = holder.getView<ImageView>(R.id.iv_select)
                val downloadButton = holder.getView<DownloadButton>(R.id.download_button)

                tvTime.text = DateUtils.mill2CommentTime(data.createTime)
                tvSize.text = DateUtils.getPrintSize(data.fileSize)
                downloadButton.visibility=View.VISIBLE
                tvStatus.visibility=View.VISIBLE
                if (data.quickDownload) {
                    tvFileName.text = data.showName + "(快速)"
                } else {
                    tvFileName.text = data.showName
                }

                // A holder is created only the first time a path is seen and is reused after that.
                // setViews then points it at this row's views, because RecyclerView may hand the
                // same file a different recycled row.
                var downloadViewHolder:Any?=null
                if(map.containsKey(data.path)){
                    downloadViewHolder=map[data.path]
                }else{
                    if (data.quickDownload) {
                        downloadViewHolder=QuickDownloadViewHolder(tvSize,tvStatus,downloadButton)
                    }else{
                        downloadViewHolder=DownloadViewHolder(tvSize,tvStatus,downloadButton)
                    }
                }

                if(downloadViewHolder is DownloadViewHolder){
                    (downloadViewHolder as DownloadViewHolder?)?.setViews(tvSize,tvStatus,downloadButton)
                    (downloadViewHolder as DownloadViewHolder?)?.setUrlAndPath(data.url,data.path)
                }else if(downloadViewHolder is QuickDownloadViewHolder){
                    (downloadViewHolder as QuickDownloadViewHolder?)?.setViews(tvSize,tvStatus,downloadButton)
                    (downloadViewHolder as QuickDownloadViewHolder?)?.setFileModel(data)
                }
                // Newly created holders are also stored here, so the next bind for the same path
                // finds them.
                map[data.path]=downloadViewHolder

                // The default icon is set first, so category 3 with a status other than 1 keeps
                // it. For example, category 3 with status 0 shows ic_file_default and skips Glide.
                ivFileType.setImageResource(R.mipmap.ic_file_default)
                when (data.category) {
                    1 -> ivFileType.setImageResource(R.mipmap.ic_file_video)
                    2 -> ivFileType.setImageResource(R.mipmap.ic_file_audio)
                    3 -> {
                        if (data.status == 1) {
                            Glide.with(this@BaiduNetDownLoadView).load(data.path).into(ivFileType)
                        }
                    }
                    else -> ivFileType.setImageResource(FileUtils.getResIconIDByFileDownloadUrl(data.fileName))
                }

                if (selectList != null && selectList!!.contains(data)) {
                    ivSelect.setImageResource(R.mipmap.ic_file_selected)
                } else {
                    ivSelect.setImageResource(R.mipmap.ic_file_un_select)
                }

                if (showSelectFile) {
                    ivSelect.visibility = View.VISIBLE
                } else {
                    ivSelect.visibility = View.GONE
                }
                ivSelect.setOnClickListener {
                    onSelectClick(data)
                }

                // In selection mode a tap only toggles selection; otherwise it runs the download
                // action through the cached holder.
                holder.itemView.setOnClickListener { v ->
                    if (showSelectFile) {
                        onSelectClick(data)
                    } else {
                        onFileItemClick(downloadViewHolder!!,data)
                    }
                }
            }
        }

        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView { })

        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }
    lateinit var map: HashMap<String, Any?>


    /**
     * 展示选中状态
     */
    fun showSelectFile(show: Boolean) {
        // Returns when the mode is unchanged, which avoids rebinding every row for nothing.
        if (showSelectFile == show) {
            return
        }
        showSelectFile = show
        adapter?.notifyDataSetChanged()
    }

    /**
     * 全选
     */
    fun selectAll(showSelectAll: Boolean) {
        // Clearing before addAll keeps duplicates out of selectList. Both branches end by
        // rebinding rows and sending "select_file".
        if (showSelectAll) {
            if (selectList != null) {
                selectList!!.clear()
            }
            if (listData != null) {
                selectList?.addAll(listData!!)
            }
            adapter?.notifyDataSetChanged()
        } else {
            if (selectList != null) {
                selectList!!.clear()
            }
            adapter?.notifyDataSetChanged()
        }
        BaiduNetDiskManager.getInstance().sendBaiduNetEvent("select_file",null)
    }

    fun getSelectFileList(): List<FileModel>? {
        return selectList
    }

    /**
     * 选择文件点击事件
     */
    internal fun onSelectClick(data: FileModel?) {
        // Acts as a toggle: a selected item is removed, and any other item is added.
        if (selectList != null && selectList!!.contains(data)) {
            selectList?.remove(data)
        } else {
            selectList?.add(data!!)
        }
        adapter?.notifyDataSetChanged()
        BaiduNetDiskManager.getInstance().sendBaiduNetEvent("select_file",null)
    }

    /**
     * 删除全部选中
     */
    fun delAllSelectFile() {
        if (selectList != null) {
            // The model deletes the files first and the selection is then emptied. refresh reloads
            // the list from the model on a worker thread.
            BaiduNetDiskManager.getInstance().downLoadModel.delFile(selectList!!)
            if (selectList != null) {
                selectList!!.clear()
            }
        }
        refresh()
    }


    /**
     * 下载任务的操作
     */
    internal fun onFileItemClick(holder: Any?,data: FileModel?) {
        // Works through the cases in order. A downloaded file is opened, and a running task is
        // paused. Quick tasks pause by url, and others pause by an id built from url and path. Any
        // other task is started.
        if (isFileDownloaded(data)) {
            openFile(data)
        } else {
            if (FileDownloadHelper.isOnProgress(data!!)) {
                if(data!!.quickDownload) {
                    M3U8Downloader.getInstance().pause(data!!.url)
                }else{
                    FileDownloader.getImpl().pause(FileDownloadUtils.generateId(data!!.url, data!!.path))
                }
            } else {
                // The limit is 8*60*60*1000 = 28,800,000 ms. A task created nine hours ago
                // (32,400,000 ms) goes through downloadBaiduFile, which here requires auth,
                // instead of reusing the stored url.
                if (System.currentTimeMillis() - data!!.createTime > 8 * 60 * 60 * 1000) {
                    if (BaiduNetDiskManager.isAuth()) {
                        FileDownloadHelper.downloadBaiduFile(data,data.quickDownload)
                    } else {
                        showToast("请先登录百度网盘")
                        BaiduNetDiskManager.getInstance().requestAuthInfo()
                    }
                } else {
                    if(holder!=null && holder is DownloadViewHolder) {
                        // Restarts directly from the stored url and path. It uses the holder's own
                        // listener, so progress reaches the views that setViews last gave that
                        // holder.
                        FileDownloader.getImpl().create(data!!.url)
                                .addHeader("User-Agent", "pan.baidu.com")
                                .setPath(data!!.path)
                                .setCallbackProgressTimes(300)
                                .setMinIntervalUpdateSpeed(400)
                                .setAutoRetryTimes(5)
                                .setListener(holder.downloadListener as FileDownloadListener?)
                                .start()
                    }else {
                        // Reached for quick tasks, where the holder is a QuickDownloadViewHolder.
                        FileDownloadHelper.downloadBaiduFile(data, data.quickDownload)
                    }
                }
            }
        }
    }


    private fun openFile(data: FileModel?) {
        BaiduNetDiskManager.getInstance().openFile(data)
    }

    /**
     * For normal tasks, any file already at data.path counts as downloaded even when
     * FileDownloader reports another status. Null data returns false.
     */
    private fun isFileDownloaded(data: FileModel?): Boolean {
        if (data == null) return false
        if(data!!.quickDownload) {
            return M3U8Downloader.getInstance().checkM3U8IsExist(data!!.url)
        } else {
            return FileDownloader.getImpl().getStatus(data.url, data.path) ==  FileDownloadStatus.completed || File(data.path).exists()
        }
    }

    private fun refresh() {
        // Starts a new thread on every call. doRefresh is synchronized, so concurrent refreshes
        // run one after another.
        Thread(Runnable { doRefresh() }).start()
    }

    /**
     * Synchronized so that refreshes running at the same time, from the service bind and from
     * "create_download_task" events, do not interleave. The file list is read off the UI thread,
     * and the adapter's list is replaced on the UI thread just before notify runs.
     */
    @Synchronized
    private fun doRefresh() {
        // toList takes a copy, so the UI-thread block below works on a snapshot even if the
        // model's list changes afterwards.
        val files = BaiduNetDiskManager.getInstance().downLoadModel.allFileList.toList()

        // Runs on the UI thread, because the adapter's list may only change there, just before
        // notify runs.
        post {
            if (listData != null) {
                listData!!.clear()
            }
            if (listData != null) {
                listData!!.addAll(files)
            }
            adapter?.notifyDataSetChanged()
            BaiduNetDiskManager.getInstance().sendBaiduNetEvent("select_file",null)
        }
    }

    override fun onBaiduEvent(action: String, data: Any?) {
        // Only "create_download_task" is handled; any other action is ignored.
        when (action) {
            "create_download_task" -> {
                refresh()
            }
        }
    }

    private fun showToast(s: String) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * Syncs the download model to the database, cancels timer if one was set and unregisters the
     * event listener registered in the constructor.
     */
    fun release() {
        // Persists the download model before the timer is cancelled and the listener is
        // unregistered.
        BaiduNetDiskManager.getInstance().downLoadModel.sysncDatabase()
        timer?.cancel()
        BaiduNetDiskManager.getInstance().unregisterEventListener(this)
    }

    private fun showLog(log: String) {
        LogUtils.vTag("BaiduNetDownLoadView", log)
    }
}
